/*
 * Swing panel that uses a card layout to show either the ACL list or an error label. The
 * constructor builds both cards. setServerConnection only stores the connection; load later
 * decides which card to show, and hands the connection to the list panel when it is connected.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ServerConnection;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.kafka.common.errors.SecurityDisabledException;

public class ACLContentPanel extends JPanel {
	protected static final String PANEL_ERROR = "Error";
	protected static final String PANEL_ACL = "ACL";

	protected ACLListPanel aclListPanel;
	protected ServerConnection serverConnection;
	protected CardLayout card;
	protected JLabel errorLabel;

	public ACLContentPanel(BrowserPanel browserPanel) {
		ImageIcon refreshIcon = IconHelper.getRefresh();
		ImageIcon printIcon = IconHelper.getPrint();
		ImageIcon createIcon = IconHelper.getAdd();
		ImageIcon deleteIcon = IconHelper.getDelete();

		this.aclListPanel = new ACLListPanel(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);

		errorLabel = new JLabel(I18NHelper.getUIString("commonui_not_connected"), SwingConstants.CENTER);
		card = new CardLayout(0, 0);
		setLayout(card);
		add(PANEL_ERROR, errorLabel);
		add(PANEL_ACL, aclListPanel);
	}

	public void setServerConnection(ServerConnection serverConnection) {
		this.serverConnection = serverConnection;
	}

	public void load() {
		try {
			// The label is reset first so a message left by an earlier failed load does not
			// linger.
			errorLabel.setText(I18NHelper.getUIString("commonui_not_connected"));
			if (null != this.serverConnection && this.serverConnection.isConnected()) {
				this.aclListPanel.setServerConnection(this.serverConnection);
				card.show(this, PANEL_ACL);
			} else {
				card.show(this, PANEL_ERROR);
			}
		} catch (Exception ex) {
			// Failures from handing over the connection, such as the list panel fetching ACLs,
			// land here. A SecurityDisabledException cause shows its own message. Otherwise the
			// generic error text is shown, with the exception message appended only when it is not
			// all whitespace.
			if (ex.getCause() instanceof SecurityDisabledException) {
				errorLabel.setText(ex.getCause().getMessage());
			} else if (!StringUtils.allWhitespace(ex.getMessage())) {
				errorLabel.setText(I18NHelper.getUIString("commonui_error_getting_acls") + ":" + ex.getMessage());
			} else {
				errorLabel.setText(I18NHelper.getUIString("commonui_error_getting_acls"));
			}
			card.show(this, PANEL_ERROR);
			ex.printStackTrace();
		}
	}
}
