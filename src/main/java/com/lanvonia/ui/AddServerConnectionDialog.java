/*
 * Dialog, modal if requested, that gathers connection settings (name, version, host, port, chroot,
 * security, advanced and JAAS options), validates them and adds the resulting ServerConnection to
 * the user's connection settings under parentGroup. getConnection is the single path from fields
 * to a ServerConnection. save calls it with the group's id and stores the result. test calls it
 * with -1, opens the connection through AsyncConnectionDialog, disconnects, and on success offers
 * to call save. ping only probes host and port through PingDialog. useSecurity is a protected
 * hook: a subclass returning false hides the security panel and gets plaintext with empty security
 * values.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.PingDialog;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;
import com.lanvonia.ui.common.VersionCombo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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

    private static final String dialogKey = "add_server_connection";

    /**
     * Holds the connection built by the last save; null until then, and reset to null by Cancel.
     */
    protected ServerConnection conn = null;

    /**
     * Owner for the ping and test dialogs opened from here.
     */
    protected Frame parentFrame;
    /**
     * Its id becomes the group id of the saved connection.
     */
    protected ServerGroup parentGroup;

    protected ValidatingField nameField;
    protected ValidatingField hostField;
    protected ValidatingField portField;
    protected ValidatingField chrootField;

    protected VersionCombo versionCombo;

    protected JButton pingButton;
    protected BrokerSecurityPanel brokerSecurityPanel;
    protected BrokerAdvancedPanel brokerAdvancedPanel;
    protected BrokerJaasPanel jaasPanel;


    /**
     * Used for creating a dialog that will ask for connection settings
     */
    public AddServerConnectionDialog(Frame parent, boolean modal, ServerGroup parentGroup) {
        super(parent, I18NHelper.getUIString("addserverconnectiondialog_title"), modal);
        this.parentFrame = parent;
        this.parentGroup = parentGroup;
        try {
            // Order matters: init creates the components, pack sizes them, then the stored user
            // settings for this dialog key are applied.
            init();
            pack();
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.7, parent);
        } catch (Exception ex) {
            // Construction errors are only printed, so the dialog can be shown partly built.
            ex.printStackTrace();
        }
    }

    protected void init() {
        // general panel
        JPanel generalPanel = new JPanel();
        GridBagConstraints c = new GridBagConstraints();
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
        generalPanel.setLayout(new GridBagLayout());
        this.nameField = new ValidatingField(new StringValidator(1, 255, false));
        c.weightx = 1d;
        c.weighty = .01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 2, 2); // top left bottom right
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_name_field")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(this.nameField, c);

        versionCombo = new VersionCombo();
        versionCombo.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_version_combo_tooltip"));
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_version_combo_field")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(versionCombo, c);

        pingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        pingButton.addActionListener((java.awt.event.ActionEvent evt) -> ping());
        this.hostField = new ValidatingField(new StringValidator(0, 255, true));
        hostField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_host_field_tooltip"));
        this.hostField.setText("localhost"); // default host
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_host_field")), c);
        generalPanel.add(this.hostField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The ping button ends the host row without stretching: fill NONE and a small weightx
        // leave the width to the host field, and both are reset to the row defaults right after.
        c.fill = GridBagConstraints.NONE;
        c.weightx = .1;
        generalPanel.add(pingButton, c);

        c.weightx = 1d;
        c.fill = GridBagConstraints.BOTH;


        // Once the port passes its validator, getConnection parses it with Long.parseLong and ping
        // parses it with Integer.parseInt.
        this.portField = new ValidatingField(new IntegerValidator(1, 65535, true));
        portField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_port_field_tooltip"));
        this.portField.setText("2181"); // default port
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_port_field")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(this.portField, c);

        this.chrootField = new ValidatingField(new StringValidator(1, 255, false));
        chrootField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_chroot_field_tooltip"));
        // Chroot defaults to the root path; getConnection rejects any value that is blank or does
        // not start with a slash.
        this.chrootField.setText("/");
        c.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_chroot_field")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(this.chrootField, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 1d;
        c.fill = GridBagConstraints.BOTH;
        // The blank label takes weighty 1, soaking up extra height so the field rows stay packed
        // at the top.
        generalPanel.add(new JLabel(" "), c);

        JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(generalPanel, BorderLayout.CENTER);

        JPanel securityPanel = new JPanel(new BorderLayout());
        brokerSecurityPanel = new BrokerSecurityPanel(true);
        securityPanel.add(brokerSecurityPanel, BorderLayout.NORTH);

        brokerAdvancedPanel = new BrokerAdvancedPanel(true);
        brokerAdvancedPanel.load(null);
        JPanel advancedPanel = new JPanel(new BorderLayout());
        advancedPanel.add(brokerAdvancedPanel, BorderLayout.NORTH);

        jaasPanel = new BrokerJaasPanel();

        // button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton testButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_testbutton"));
        JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
        buttonPanel.add(testButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        testButton.addActionListener((java.awt.event.ActionEvent evt) -> test());
        okButton.addActionListener((java.awt.event.ActionEvent evt) -> save());
        // Clearing conn before closing means a cancelled dialog reports no connection, even if an
        // earlier save attempt left one set.
        cancelButton.addActionListener((java.awt.event.ActionEvent evt) -> {
            this.conn = null;
            wantToExit();
        });

        // escape key
        this.getRootPane().registerKeyboardAction((ActionEvent e) -> wantToExit(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(ServerContentPanel.PROPERTIES, propertiesPanel);
        tabbedPane.add(ServerContentPanel.SECURITY, securityPanel);
        tabbedPane.add(ServerContentPanel.ADVANCED, advancedPanel);
        tabbedPane.add(ServerContentPanel.JAAS, jaasPanel);

        this.setLayout(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // versionChanged is also called once at the end of init to set the initial visibility.
        versionCombo.addActionListener((java.awt.event.ActionEvent evt) -> versionChanged());

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                wantToExit();
            }
        });

        versionChanged();
    }

    protected void versionChanged() {
        // useSecurity is true here, so the security panel is shown for every version unless a
        // subclass overrides it.
        brokerSecurityPanel.setVisible(useSecurity());
    }

    private void wantToExit() {
        if (!StringUtils.allWhitespace(dialogKey))
            Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        this.dispose();
    }

    protected boolean useSecurity() {
        // Hook for subclasses: when it returns false, getConnection skips the security check and
        // fills in plaintext and empty strings instead of panel values.
        return true;
    }

    /**
     * After showing an error it returns null whenever validation fails, so callers must check for
     * null; the checks run in order and only the first failure is reported.
     */
    protected ServerConnection getConnection(long groupId) {
        String name = nameField.getText();
        String host = hostField.getText();
        String port = portField.getText();
        String chroot = chrootField.getText();
        String bootstrapServers = brokerAdvancedPanel.getBootstrapServers();
        BrokerSecurityType brokerSecurityType;
        String trustStoreLocation;
        String trustStorePassword;
        String keyStoreLocation;
        String keyStorePassword;
        String keyStorePrivatekey;
        String saslMechanism;
        String jaas;
        Boolean validateSslEndpointHostname;
        if (StringUtils.allWhitespace(name) || !nameField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_name"), "addserverconnectiondialog_fill_all_fields");
        } else if (StringUtils.allWhitespace(host) && StringUtils.allWhitespace(bootstrapServers)) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host_and_bootstrap"),
                    "addserverconnectiondialog_fill_all_fields");
        } else if (!StringUtils.allWhitespace(host) && !hostField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host"), "addserverconnectiondialog_fill_all_fields");
        } else if ((!StringUtils.allWhitespace(host) && StringUtils.allWhitespace(port)) || !portField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_port"), "addserverconnectiondialog_fill_all_fields");
        } else if (StringUtils.allWhitespace(chroot)) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_chroot"), "addserverconnectiondialog_fill_all_fields");
        } else if (!chroot.startsWith("/")) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_invalid_chroot"), "addserverconnectiondialog_fill_all_fields");
        } else {
            try {
                if (useSecurity()) {
                    // check throws on inconsistent security input; the exception is shown and null
                    // is returned without building a connection.
                    brokerSecurityPanel.check();
                }
            } catch (Exception e) {
                MessageDialog.showExceptionDialog(this, e, "commonui_error");
                return null;
            }

            brokerSecurityType = useSecurity() ? brokerSecurityPanel.getBrokerSecurityType() : BrokerSecurityType.PLAINTEXT;
            trustStoreLocation = useSecurity() ? brokerSecurityPanel.getTrustStoreLocation() : "";
            trustStorePassword = useSecurity() ? brokerSecurityPanel.getTrustStorePassword() : "";
            keyStoreLocation = useSecurity() ? brokerSecurityPanel.getKeyStoreLocation() : "";
            keyStorePassword = useSecurity() ? brokerSecurityPanel.getKeyStorePassword() : "";
            keyStorePrivatekey = useSecurity() ? brokerSecurityPanel.getKeyStorePrivatekey() : "";
            saslMechanism = useSecurity() ? brokerAdvancedPanel.getSaslMechanism() : "";
            jaas = useSecurity() ? jaasPanel.getConfig() : "";
            // This value is read from the security panel even when useSecurity is false.
            validateSslEndpointHostname = brokerSecurityPanel.getValidateSslEndpointHostname();
            Long p = null;
            // A blank port leaves p null, for example on a bootstrap-only connection; otherwise "
            // 9092 " is trimmed and parsed to 9092.
            if (!StringUtils.allWhitespace(port))
                p = Long.parseLong(port.trim());
            ServerConnection connection = new ServerConnection(versionCombo.getSelectedValue(), null, groupId
                    , StringUtils.trim(name), StringUtils.trim(host), p, chroot, brokerSecurityType
                    , trustStoreLocation, trustStorePassword, keyStoreLocation, keyStorePassword
                    , keyStorePrivatekey, bootstrapServers, validateSslEndpointHostname
                    , saslMechanism, jaas
                    , true);
            // The advanced panel writes its own settings into the new connection before it is
            // returned.
            brokerAdvancedPanel.save(connection);
            return connection;
        }
        return null;
    }

    protected void ping() {
        String host = hostField.getText();
        String p = StringUtils.trim(portField.getText());
        // Unlike getConnection, ping needs a non-blank host and port, because it probes that
        // address directly.
        if (StringUtils.allWhitespace(host) || !hostField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host"), "addserverconnectiondialog_fill_all_fields");
        } else if (StringUtils.allWhitespace(p) || !portField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_port"), "addserverconnectiondialog_fill_all_fields");
        } else {
            PingDialog d = new PingDialog(parentFrame, host, Integer.parseInt(p));
            d.ping();
            // A ping the user cancelled shows nothing. Otherwise an UnknownHostException gets a
            // dedicated message, any other exception gets the generic failure dialog, and no
            // exception means success.
            if (!d.isUserCancel()) {
                Exception e = d.getException();
                if (e instanceof UnknownHostException)
                    MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_unknown_host", host), "addserverconnectiondialog_ping_failed");
                else if (e != null)
                    MessageDialog.showExceptionDialog(this, e, "addserverconnectiondialog_ping_failed");
                else
                    MessageDialog.showMessageDialog(this, "addserverconnectiondialog_ping_success", "commonui_success");
            }
        }
    }

    protected void test() {
        try {
            // The -1 group id is used only for this throwaway connection, which is opened and
            // closed here and never added to the settings.
            ServerConnection temp = getConnection(-1L);
            if (null == temp)
                return;
            AsyncConnectionDialog dialog = new AsyncConnectionDialog(this.parentFrame);
            dialog.show(temp);
            // A connection error captured by the async dialog is rethrown so the outer catch
            // reports it.
            if (null != dialog.getException())
                throw dialog.getException();
            // Disconnect failures are ignored, because the test result is already known from the
            // dialog.
            try {
                if (temp.isConnected())
                    temp.disconnect();
            } catch (Exception e) {
            }
            if (dialog.connected()) {
                int iSelection = MessageDialog.showConfirmDialog(this, "addserverconnectiondialog_testsuccess_want_to_add", "addserverconnectiondialog_test_successful",
                        JOptionPane.YES_NO_OPTION);
                // Yes calls save, which rebuilds the connection from the fields with the real
                // group id rather than reusing temp.
                if (iSelection == JOptionPane.YES_OPTION)
                    this.save();
            }
        } catch (Exception ex) {
            LOG.info("Error testing connection", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    protected void save() {
        try {
            // conn is assigned before storage, so if addConnection throws, conn stays set while
            // the dialog remains open with the error shown.
            this.conn = getConnection(this.parentGroup.getId());
            if (null != this.conn) {
                Environment.getEnv().getServerConnectionSettings().addConnection(this.conn);
                this.wantToExit();
            }
        } catch (Exception ex) {
            LOG.info("Error saving connection", ex);
            MessageDialog.showExceptionDialog(this, ex, "addserverconnectiondialog_error_adding_connection");
        }
    }


}
