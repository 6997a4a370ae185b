/*
 * Shows and edits one server connection's settings on five tabs (general properties, security,
 * advanced, JAAS config and ACL), with connect, reconnect and update buttons below them. setServer
 * copies a connection into the fields and then calls updateButtons, which allows editing only
 * while a connection is set and disconnected. An environment listener repeats that refresh
 * whenever the same connection connects or disconnects, and later reruns tabChanged on the event
 * thread. updateServer validates the fields and writes them back into the connection, while
 * connect first asks whether to save when isUpdated finds the fields differ from the stored
 * values.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.EnvironmentChangeAdapter;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.PingDialog;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;
import com.lanvonia.ui.common.VersionCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ServerContentPanel extends JPanel {

    /**
     * The connection being edited, or null until setServer supplies one; connect and reconnect
     * return at once while it is null, and the listener compares incoming events against it.
     */
    private ServerConnection serverConnection = null;
    /**
     * Owner frame for the PingDialog opened by ping.
     */
    protected Frame parentFrame;

    protected ValidatingField nameField;
    protected ValidatingField hostField;
    protected ValidatingField portField;
    protected ValidatingField chrootField;
    protected VersionCombo versionCombo;
    protected BrokerSecurityPanel brokerSecurityPanel;
    protected BrokerAdvancedPanel brokerAdvancedPanel;
    protected BrokerJaasPanel jaasPanel;
    protected JPanel securityPanel;
    protected JPanel advancedPanel;

    protected ACLContentPanel aclPanel;
    protected SoloTabbedPane tabbedPane;
    private BrowserPanel browserPanel;

    protected JButton pingButton;
    protected JButton updateButton;
    protected JButton reconnectButton;
    protected JButton connectButton;


    /**
     * Tab titles that are also the keys used when adding tabs; versionChanged re-adds the security
     * tab under SECURITY.
     */
    public static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    public static final String SECURITY = I18NHelper.getUIString("servercontentpanel_security_tab");
    public static final String ADVANCED = I18NHelper.getUIString("commonui_advanced");
    public static final String JAAS = I18NHelper.getUIString("commonui_jaas_config");

    private static final String ACL = I18NHelper.getUIString("commonui_acl");


    /**
     * The listener is registered before init builds the components. Any exception while
     * registering or building is printed and not rethrown.
     */
    public ServerContentPanel(Frame parent, BrowserPanel browserPanel) {
        this.parentFrame = parent;
        this.browserPanel = browserPanel;

        try {
            Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {
                @Override
                public void serverConnectionConnected(ServerConnection temp) {
                    // Identity comparison, so events for other connections are ignored;
                    // serverConnection is read when the event arrives, so it follows the latest
                    // setServer.
                    if (temp == serverConnection) {
                        updateButtons();
                        delayedTabChanged();
                    }
                }

                @Override
                public void serverConnectionDisconnected(ServerConnection temp) {
                    if (temp == serverConnection) {
                        updateButtons();
                        delayedTabChanged();
                    }
                }

            });

            init();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Queues tabChanged behind the events already pending, so the ACL reload runs after the button
     * state has been refreshed.
     */
    private void delayedTabChanged() {
        SwingUtilities.invokeLater(this::tabChanged);
    }

    protected void init() {

        // One constraints object is reused for every add call, since GridBagLayout copies it on
        // add; each row sets gridwidth to 1 for its label and to REMAINDER for its last cell,
        // which ends the row.
        GridBagConstraints constraints = new GridBagConstraints();

        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
        constraints.weightx = 1.0;
        // Rows get a tiny vertical weight, so nearly all spare height goes to the filler label
        // added at the end.
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // name field
        nameField = new ValidatingField(new StringValidator(1, 255, false));
        nameField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_name_field_tooltip"));

        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_name_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, constraints);

        // the controls for the version of the broker

        versionCombo = new VersionCombo();
        versionCombo.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_version_combo_tooltip"));
        // add them  to our panel
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_version_combo_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(versionCombo, constraints);

        // host fields
        pingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        pingButton.addActionListener((e) -> ping());
        hostField = new ValidatingField(new StringValidator(0, 255, true));
        hostField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_host_field_tooltip"));
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_host_field")), constraints);
        generalPanel.add(hostField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The ping button keeps its preferred size and takes little extra width; fill and weightx
        // are restored afterwards so the following rows stretch again.
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.1;
        generalPanel.add(pingButton, constraints);
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;

        // port
        portField = new ValidatingField(new IntegerValidator(0, 65535, true));
        portField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_port_field_tooltip"));
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_port_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(portField, constraints);

        // chroot
        chrootField = new ValidatingField(new StringValidator(1, 255, false));
        chrootField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_chroot_field_tooltip"));
        // Starts at "/", the prefix updateServer requires; setServer replaces it with the
        // connection's value.
        chrootField.setText("/");
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_chroot_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(chrootField, constraints);

        // broker security panel
        brokerSecurityPanel = new BrokerSecurityPanel(false);
        // broker advanced config
        brokerAdvancedPanel = new BrokerAdvancedPanel(false);

        // ACL Panel
        aclPanel = new ACLContentPanel(browserPanel);

        // buttons for all
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        reconnectButton = new JButton(I18NHelper.getUIString("servercontentpanel_reconnectbutton"));
        connectButton = new JButton(I18NHelper.getUIString("servercontentpanel_connectbutton"));
        updateButton = new JButton(I18NHelper.getUIString("servercontentpanel_updatebutton"));
        buttonPanel.add(reconnectButton);
        buttonPanel.add(connectButton);
        buttonPanel.add(updateButton);

        updateButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent Event) {
                updateServer(true);
            }
        });

        connectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent Event) {
                connect();
            }
        });

        reconnectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent Event) {
                reconnect();
            }
        });


        // Each version selection re-runs versionChanged to show or hide the security tab.
        versionCombo.addActionListener((evt) -> versionChanged());


        // An empty label with full vertical weight soaks up the remaining height so the field rows
        // stay at the top.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        generalPanel.add(new JLabel(" "), constraints);

        JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(generalPanel, BorderLayout.CENTER);

        securityPanel = new JPanel(new BorderLayout());
        securityPanel.add(brokerSecurityPanel, BorderLayout.NORTH);

        advancedPanel = new JPanel(new BorderLayout());
        advancedPanel.add(brokerAdvancedPanel, BorderLayout.NORTH);

        // jaas panel
        jaasPanel = new BrokerJaasPanel();

        // now build the tabbed pane
        tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(SECURITY, securityPanel);
        tabbedPane.add(ADVANCED, advancedPanel);
        tabbedPane.add(JAAS, jaasPanel);
        tabbedPane.add(ACL, aclPanel);

        // Fires on every tab selection; only the ACL tab does work in tabChanged.
        tabbedPane.addChangeListener((e) -> tabChanged());

        // tabs in the center, buttons below
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Adds the security tab when useSecurity is true and it is missing, and removes it when false
     * and present. A re-added tab is appended after the ACL tab rather than returning to its old
     * position.
     */
    protected void versionChanged() {
        boolean show = useSecurity();
        int index = tabbedPane.indexOfComponent(securityPanel);
        if (index < 0) {
            if (show) {
                tabbedPane.add(SECURITY, securityPanel);
            }
        } else if (false == show) {
            tabbedPane.remove(index);
        }
    }

    /**
     * Hook for subclasses; returning true here keeps the security tab and the security checks in
     * isUpdated and setServer active.
     */
    protected boolean useSecurity() {
        return true;
    }

    /**
     * Disconnects and then runs connect, which now sees a disconnected connection and so goes
     * through the unsaved-changes prompt and the connection dialog; failures from either step
     * share one error dialog.
     */
    public void reconnect() {
        if (null == serverConnection) {
            return;
        }

        try {

            serverConnection.disconnect();
            connect();

        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
        }

    }


    /**
     * Checks host and port, then opens a PingDialog. The port text is trimmed and parsed only
     * after portField has reported itself valid.
     */
    protected void ping() {


        String host = hostField.getText();
        String p = StringUtils.trim(portField.getText());
        if (StringUtils.allWhitespace(host) || hostField.isValid() == false) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host"), "addserverconnectiondialog_fill_all_fields");
            return;
        }

        if (StringUtils.allWhitespace(p) || portField.isValid() == false) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_port"), "addserverconnectiondialog_fill_all_fields");
            return;
        }

        PingDialog d = new PingDialog(parentFrame, host, Integer.parseInt(p));
        d.ping();

        // A user cancel ends silently, with no result dialog.
        if (d.isUserCancel())
            return;

        Exception e = d.getException();
        // An unknown host gets a message naming the host; any other exception is shown in full; no
        // exception means success.
        if (e instanceof UnknownHostException) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_unknown_host", host), "addserverconnectiondialog_ping_failed");
        } else if (e != null) {
            MessageDialog.showExceptionDialog(this, e, "addserverconnectiondialog_ping_failed");
        } else {
            MessageDialog.showMessageDialog(this, "addserverconnectiondialog_ping_success", "commonui_success");
        }

    }


    /**
     * Compares each editable value with the stored connection and returns true at the first
     * difference; with no connection it reports false.
     */
    private boolean isUpdated() {


        if (null == serverConnection)
            return false;

        // Versions are compared by identity, not with equals.
        if (serverConnection.getVersion() != versionCombo.getSelectedValue())
            return true;

        if (false == StringUtils.safeEquals(nameField.getText(), serverConnection.getName()))
            return true;


        // A null stored port becomes "", so an empty port field counts as unchanged; stored 9092
        // compares against "9092", and " 9092" counts as changed because the field text is not
        // trimmed.
        String portStr = "";
        if (null != serverConnection.getPort()) {
            portStr = serverConnection.getPort().toString();
        }

        // Hidden host, port and chroot fields are skipped, so they never count as edits.
        if (portField.isVisible() && false == StringUtils.safeEquals(portField.getText(), portStr))
            return true;


        if (chrootField.isVisible() && false == StringUtils.safeEquals(chrootField.getText(), serverConnection.getChroot()))
            return true;

        if (hostField.isVisible() && false == StringUtils.safeEquals(hostField.getText(), serverConnection.getHost()))
            return true;

        //security settings
        if (useSecurity()) {

            if (false == StringUtils.safeEquals(brokerSecurityPanel.getTrustStoreLocation(), serverConnection.getTrustStoreLocation()))
                return true;

            if (false == StringUtils.safeEqualsIgnoreNulls(brokerSecurityPanel.getTrustStorePassword(), serverConnection.getTrustStorePassword()))
                return true;

            if (false == StringUtils.safeEquals(brokerSecurityPanel.getKeyStoreLocation(), serverConnection.getKeyStoreLocation()))
                return true;

            if (false == StringUtils.safeEqualsIgnoreNulls(brokerSecurityPanel.getKeyStorePassword(), serverConnection.getKeyStorePassword()))
                return true;

            if (false == StringUtils.safeEqualsIgnoreNulls(brokerSecurityPanel.getKeyStorePrivatekey(), serverConnection.getKeyStorePrivatekey()))
                return true;

            if (brokerSecurityPanel.getBrokerSecurityType() != serverConnection.getBrokerSecurityType())
                return true;

            if (false == StringUtils.safeEquals(jaasPanel.getConfig(), serverConnection.getJaasConfig()))
                return true;

        }

        // Advanced settings are always compared, whatever useSecurity returns.
        if (false == StringUtils.safeEquals(brokerAdvancedPanel.getBootstrapServers(), serverConnection.getBootstrapServers()))
            return true;

        if (false == StringUtils.safeEquals(brokerAdvancedPanel.getRegistryEndpoint(), serverConnection.getSchemaRegistryEndpoint()))
            return true;

        if (false == StringUtils.safeEquals(brokerAdvancedPanel.getSaslMechanism(), serverConnection.getSaslMechanism()))
            return true;

        return false == StringUtils.safeEquals(brokerAdvancedPanel.getSaslCallback(), serverConnection.getSaslCallback());

    }

    /**
     * Shows the wait cursor while the selected tab loads; only the ACL tab loads anything. The
     * finally block restores the default cursor even when the catch block returns.
     */
    protected void tabChanged() {
        Component panel = tabbedPane.getSelectedComponent();
        try {
            // always update cursor
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (panel == aclPanel) {
                loadAcl();
            }
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            return;
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * Hook so subclasses can change how the ACL tab is filled.
     */
    protected void loadAcl() {
        aclPanel.load();
    }

    /**
     * Editable means a connection is set and not connected. Disconnected: fields, ping and update
     * are enabled, reconnect is disabled and the connect button reads connect. Connected: fields
     * are locked, reconnect is enabled and the button reads disconnect.
     */
    protected void updateButtons() {
        boolean editable = serverConnection != null && !serverConnection.isConnected();
        pingButton.setEnabled(editable);
        nameField.setEditable(editable);
        portField.setEditable(editable);
        chrootField.setEditable(editable);
        hostField.setEditable(editable);
        reconnectButton.setEnabled(serverConnection != null && serverConnection.isConnected());
        connectButton.setEnabled(serverConnection != null);
        updateButton.setEnabled(editable);
        versionCombo.setEnabled(editable);
        // Each sub-panel refreshes its controls here, and the ACL panel is handed the current
        // connection again.
        brokerSecurityPanel.setControls(serverConnection.getBrokerSecurityType());
        brokerAdvancedPanel.setControls();
        jaasPanel.setControls(editable);
        aclPanel.setServerConnection(serverConnection);

        // The connect button's label changes only when a connection is set; with none it keeps its
        // previous text.
        if (serverConnection != null) {
            if (!serverConnection.isConnected()) {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
            } else {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_disconnectbutton"));
            }
        }

    }

    /**
     * Toggles the connection. If disconnected and the fields differ from the stored values, the
     * user is asked whether to save first.
     */
    public void connect() {

        if (null == serverConnection) {
            return;
        }

        if (false == serverConnection.isConnected().booleanValue()) {

            if (isUpdated()) {
                int iSelection = JOptionPane.
                        showConfirmDialog(this,
                                /* 1: message */ I18NHelper.getUIString("serverscontentpanel_updated_question"),
                                /* 2: title */ I18NHelper.getUIString("serverscontentpanel_updated_question_title"),
                                /* 3: option type */ JOptionPane.YES_NO_CANCEL_OPTION);

                // Cancel aborts; Yes saves without a success message and aborts if validation
                // fails; No connects with the stored settings and leaves the edits in the fields.
                // Closing the prompt returns CLOSED_OPTION, which matches neither branch, so the
                // connection goes ahead.
                if (iSelection == JOptionPane.CANCEL_OPTION) {
                    return;
                } else if (iSelection == JOptionPane.YES_OPTION) {
                    if (false == updateServer(false)) {
                        return;
                    }
                }
            }

        }


        try {

            // The state is read again after the prompt, and this branch decides between
            // disconnecting and connecting.
            if (serverConnection.isConnected()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                serverConnection.disconnect();
            } else {
                // The dialog performs the connection and keeps any failure, which is rethrown so
                // it reaches the same error dialog as a failed disconnect.
                AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
                dialog.show(serverConnection);
                if (null != dialog.getException()) {
                    throw dialog.getException();
                }
            }

        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Loads a connection, or clears the fields for null, into every tab. With null the version
     * combo keeps its current choice and the security panel is loaded only when useSecurity is
     * true.
     */
    public void setServer(ServerConnection server) {
        serverConnection = server;
        nameField.setEditable(server != null);
        portField.setEditable(server != null);
        chrootField.setEditable(server != null);
        hostField.setEditable(server != null);
        nameField.setText(server == null ? "" : server.getName());

        // A missing port or host becomes an empty field instead of the text "null".
        portField.setText(server != null && server.getPort() != null ? server.getPort() + "" : "");
        hostField.setText(server != null && server.getHost() != null ? server.getHost() : "");
        chrootField.setText(server == null ? "" : server.getChroot());

        if (null != server) {
            versionCombo.setSelectedItem(server.getVersion());
        }


        if (useSecurity()) {
            brokerSecurityPanel.load(server);
        }

        brokerAdvancedPanel.load(server);

        aclPanel.setServerConnection(server);
        // The ACL tab is loaded on every setServer, whichever tab is selected.
        aclPanel.load();

        jaasPanel.setServerConnection(server);

        // Runs after the fields are filled and overrides the setEditable calls above, so a
        // connected server's fields end up read-only.
        updateButtons();

        // Re-applies the security tab's visibility for the loaded connection.
        versionChanged();

        revalidate();
        repaint();
    }

    /**
     * Validates in order and stops at the first failure, showing an error and returning false;
     * nothing is written to the connection until every check and the security check pass.
     */
    public boolean updateServer(boolean showSuccessMessage) {
        // validate
        String name = nameField.getText();
        String host = hostField.getText();
        String port = portField.getText();
        String chroot = chrootField.getText();
        String bootstrapServers = brokerAdvancedPanel.getBootstrapServers();


        if (name == null || name.trim().length() < 1 || nameField.isValid() == false) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_name"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        // Either a host or bootstrap servers must be given. For example, an empty host with
        // bootstrap servers "b1:9092" and an empty port passes, and the port is stored as null.
        if (StringUtils.allWhitespace(host) && StringUtils.allWhitespace(bootstrapServers)) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host_and_bootstrap"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        if (StringUtils.allWhitespace(host) == false && hostField.isValid() == false) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        // A port is required only when a host is given, but the port field must report itself
        // valid even when the host is blank.
        if ((StringUtils.allWhitespace(host) == false && StringUtils.allWhitespace(port)) || portField.isValid() == false) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_port"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        if (StringUtils.allWhitespace(chroot)) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_chroot"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        // The chroot must be an absolute path: "/app" passes, "app" is rejected.
        if (!chroot.startsWith("/")) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_invalid_chroot"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        // The security panel signals invalid input by throwing; it runs before any setter, so a
        // rejected form leaves the connection unchanged.
        try {

            brokerSecurityPanel.check();

        } catch (Exception e) {
            MessageDialog.showExceptionDialog(this, e, "commonui_error");
            return false;
        }

        // all good

        serverConnection.setName(name);
        serverConnection.setHost(host);
        serverConnection.setChroot(chroot);
        // Whitespace-only port text is stored as null; otherwise the untrimmed text is parsed, so
        // "9092" becomes 9092.
        serverConnection.setPort(StringUtils.allWhitespace(port) ? null : Long.parseLong(port));
        serverConnection.setVersion(versionCombo.getSelectedValue());

        //security
        brokerSecurityPanel.save(serverConnection);
        brokerAdvancedPanel.save(serverConnection);

        serverConnection.setJaasConfig(jaasPanel.getConfig());


        // The update button passes true; connect passes false so the user is not shown a success
        // dialog just before connecting.
        if (showSuccessMessage) {
            MessageDialog.showMessageDialog(this, "servercontenetpanel_server_updated",
                    "servercontenetpanel_server_updated_title");
        }
        return true;
    }

}
