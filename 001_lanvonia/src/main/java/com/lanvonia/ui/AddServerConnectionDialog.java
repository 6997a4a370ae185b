package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.PingDialog;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;
import com.lanvonia.ui.common.VersionCombo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddServerConnectionDialog extends JDialog {

	private static Logger LOG = LoggerFactory.getLogger(AddServerConnectionDialog.class);

	private final static String dialogKey = "add_server_connection";

	protected ServerConnection conn = null;

	protected Frame parentFrame = null;
	protected ServerGroup parentGroup = null;
	protected ValidatingField nameField = null;
	protected ValidatingField hostField = null;
	protected ValidatingField portField = null;
	protected ValidatingField chrootField = null;
	protected VersionCombo versionCombo = null;
	protected JButton pingButton = null;

	protected BrokerSecurityPanel brokerSecurityPanel = null;

	protected BrokerAdvancedPanel brokerAdvancedPanel = null;

	public AddServerConnectionDialog(Frame parent, boolean modal, ServerGroup parentGroup) {

		super(parent, I18NHelper.getUIString("addserverconnectiondialog_title"), modal);

		this.parentFrame = parent;
		this.parentGroup = parentGroup;

		try {

			init();
			pack();

			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.7, parent);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected void init() {

		JPanel propertiesPanel = new JPanel();
		GridBagConstraints constraints = new GridBagConstraints();

		propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		propertiesPanel.setLayout(new GridBagLayout());
		this.nameField = new ValidatingField(new StringValidator(1, 255, false));

		constraints.weightx = 1;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = 1;

		propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_name_field")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		propertiesPanel.add(this.nameField, constraints);

		this.versionCombo = new VersionCombo();

		versionCombo.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_version_combo_tooltip"));

		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_version_combo_field")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		propertiesPanel.add(this.versionCombo, constraints);

		this.pingButton = new JButton(I18NHelper.getUIString("commonui_ping"));

		pingButton.addActionListener(e -> ping());

		this.hostField = new ValidatingField(new StringValidator(1, 255, false));

		hostField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_host_field_tooltip"));
		hostField.setText("localhost");

		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_host_field")), constraints);
		propertiesPanel.add(hostField, constraints);

		constraints.gridwidth = GridBagConstraints.REMAINDER;

		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.1;
		propertiesPanel.add(pingButton, constraints);

		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;

		this.portField = new ValidatingField(new IntegerValidator(1, 999999, false));

		portField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_port_field_tooltip"));
		portField.setText("2181");

		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_port_field")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		propertiesPanel.add(portField, constraints);


		this.chrootField = new ValidatingField(new StringValidator(1, 255, false));

		chrootField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_chroot_field_tooltip"));
		chrootField.setText("/");

		constraints.gridwidth = 1;
		propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_chroot_field")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		propertiesPanel.add(this.chrootField, constraints);

		brokerSecurityPanel = new BrokerSecurityPanel(true);
		brokerAdvancedPanel = new BrokerAdvancedPanel(true);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
		JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
		JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));

		buttonPanel.add(testButton);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		testButton.addActionListener(e -> test());
		okButton.addActionListener(e -> save());
		cancelButton.addActionListener(e -> {
			conn = null;
			wantToExit();
		});

		this.getRootPane().registerKeyboardAction(
				event -> wantToExit(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW
		);

		JPanel upperPanel = new JPanel(new GridBagLayout());

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0.01;
		upperPanel.add(propertiesPanel, constraints);
		upperPanel.add(brokerSecurityPanel, constraints);
		upperPanel.add(brokerAdvancedPanel, constraints);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;

		// to push other components to the top
		upperPanel.add(new JLabel(" "), constraints);

		this.setLayout(new BorderLayout());
		this.add(upperPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);

		versionCombo.addActionListener(evt -> {
			versionChanged();
		});


		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				wantToExit();
			}
		});

		versionChanged();
	}


	protected void versionChanged() {
		brokerSecurityPanel.setVisible(useSecurity());
	}

	private void wantToExit() {

		if (!StringUtils.allWhitespace(dialogKey)) {
			Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		}

		this.dispose();
	}

	protected boolean useSecurity() {

			return true;
	}

	protected ServerConnection getConnection(long groupId) {

		String name = nameField.getText();
		String host = hostField.getText();
		String port = portField.getText();
		String chroot = chrootField.getText();

		if (StringUtils.allWhitespace(name) || !nameField.isValid()) {
			MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
				"addserverconnectiondialog_missing_name"),
				"addserverconnectiondialog_fill_all_fields");
			return null;
		} else if (StringUtils.allWhitespace(host) || !hostField.isValid()) {
			MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
					"addserverconnectiondialog_missing_host"),
					"addserverconnectiondialog_fill_all_fields");
			return null;
		} else if (StringUtils.allWhitespace(port) || !portField.isValid()) {
			MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
					"addserverconnectiondialog_missing_port"),
					"addserverconnectiondialog_fill_all_fields");
			return null;
		} else if (StringUtils.allWhitespace(chroot)) {
			MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
					"addserverconnectiondialog_missing_chroot"),
					"addserverconnectiondialog_fill_all_fields");
			return null;
		} else if (!chroot.startsWith("/")) {
			MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
					"addserverconnectiondialog_invalid_chroot"),
					"addserverconnectiondialog_fill_all_fields");
			return null;
		}

		try {
			if(useSecurity()){
				brokerSecurityPanel.check();
			}
		} catch (Exception e) {
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
			return null;
		}

		BrokerSecurityType brokerSecurityType = useSecurity() ? brokerSecurityPanel.getBrokerSecurityType() : BrokerSecurityType.PLAINTEXT;

		final String trustStoreLocation = useSecurity() ? brokerSecurityPanel.getTrustStoreLocation() : "";
		final String trustStorePassword = useSecurity() ? brokerSecurityPanel.getTrustStorePassword() : "";

		final String keyStoreLocation = useSecurity() ? brokerSecurityPanel.getKeyStoreLocation() : "";
		final String keyStorePassword = useSecurity() ? brokerSecurityPanel.getKeyStorePassword() : "";
		final String keyStorePrivatekey = useSecurity() ? brokerSecurityPanel.getKeyStorePrivatekey() : "";
		final String bootstrapServers = useSecurity() ? brokerAdvancedPanel.getBootstrapServers() : "";
		final String saslMechanism = useSecurity() ? brokerAdvancedPanel.getSaslMechanism() : "";

		return new ServerConnection(this.versionCombo.getSelectedValue(), null, groupId, StringUtils.trim(name), StringUtils.trim(host),
				Long.parseLong(port.trim()), chroot, brokerSecurityType, trustStoreLocation, trustStorePassword,
				keyStoreLocation, keyStorePassword, keyStorePrivatekey, bootstrapServers, saslMechanism);
	}


	protected void ping() {

		String host = hostField.getText();
		String p = StringUtils.trim(portField.getText());

		if (StringUtils.allWhitespace(host) || !hostField.isValid()) {
			MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
					"addserverconnectiondialog_missing_host"),
					"addserverconnectiondialog_fill_all_fields");
			return;
		} else if (StringUtils.allWhitespace(p) || !portField.isValid()) {
			MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
					"addserverconnectiondialog_missing_port"),
					"addserverconnectiondialog_fill_all_fields");
			return;
		}

		PingDialog d = new PingDialog(parentFrame, host, Integer.parseInt(p));

		d.ping();

		if (!d.isUserCancel()) {

			Exception e = d.getException();

			if (e instanceof UnknownHostException) {
				MessageDialog.showErrorDialog(this,I18NHelper.getUIString(
						"commonui_unknown_host", host),
						"addserverconnectiondialog_ping_failed");
			} else if (e != null) {
				MessageDialog.showExceptionDialog(this, e, "addserverconnectiondialog_ping_failed");
			} else {
				MessageDialog.showMessageDialog(this,"addserverconnectiondialog_ping_success",
						"commonui_success");
			}
		}
	}


	/**
	 * Test if we can connect.
	 */
	protected void test() {
		try {
			ServerConnection temp = getConnection(-1);
			if (null == temp) {
				return;
			}

			AsyncConnectionDialog dialog = new AsyncConnectionDialog(this.parentFrame);

			dialog.show(temp);

			if (dialog.getException() != null) {
				throw dialog.getException();
			}

			try {
				if (temp.isConnected()) {
					temp.disconnect();
				}
			} catch (Exception ex) { ; }

			if (dialog.connected()) {

				int iSelection = MessageDialog.showConfirmDialog(this,"addserverconnectiondialog_testsuccess_want_to_add",
						"addserverconnectiondialog_test_successful", JOptionPane.YES_NO_OPTION);

				if(iSelection == JOptionPane.YES_OPTION){
					save();
				}
			}

		} catch (Exception ex) {
			LOG.info("Error testing connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Create a new ServerConnection based on the entered data and save it.
	 */
	protected void save() {
		try {
			conn = getConnection(this.parentGroup.getId());

			if (null != conn){
				Environment.getEnv().getServerConnectionSettings().addConnection(conn);
				wantToExit();
			}
		} catch (Exception ex) {
			LOG.info("Error saving connection", ex);
			MessageDialog.showExceptionDialog(this, ex, "addserverconnectiondialog_error_adding_connection");
		}
	}
}
