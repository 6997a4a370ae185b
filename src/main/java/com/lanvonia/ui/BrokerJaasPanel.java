/*
 * Panel with a label above a scrollable text area that shows and edits a connection's JAAS
 * configuration; setServerConnection fills the area, getConfig reads the edited text back, and
 * setControls switches between read-only and editable.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;

/**
 * The JAAS configuration (sasl.jaas.config) of a connection.
 */
public class BrokerJaasPanel extends JPanel {

	private final JTextArea configArea = new JTextArea(8, 40);

	public BrokerJaasPanel() {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(new JLabel(I18NHelper.getUIString("brokerjaaspanel_config")), BorderLayout.NORTH);
		add(new JScrollPane(configArea), BorderLayout.CENTER);
	}

	public String getConfig() {
		return configArea.getText();
	}

	public void setServerConnection(ServerConnection serverConnection) {
		// A null connection or a null config both show an empty area, so getConfig then gives an
		// empty string rather than null.
		configArea.setText(null == serverConnection || null == serverConnection.getJaasConfig() ? ""
				: serverConnection.getJaasConfig());
	}

	public void setControls(boolean editable) {
		configArea.setEditable(editable);
	}
}
