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
import javax.swing.border.TitledBorder;

/**
 * Displays and allows editing of the properties for a single server.
 */
public class ServerContentPanel extends JPanel {

    private ServerConnection serverConnection = null;

    protected Frame parentFrame;

    protected ValidatingField nameField;
    protected ValidatingField hostField;
    protected ValidatingField portField;
    protected ValidatingField chrootField;
    protected VersionCombo versionCombo;
    protected BrokerSecurityPanel brokerSecurityPanel;
    protected BrokerAdvancedPanel brokerAdvancedPanel;
    protected JPanel securityPanel;
    protected JPanel advancedPanel;
    protected ACLContentPanel aclPanel;
    protected SoloTabbedPane tabbedPane;
    private BrowserPanel browserPanel;

    protected JButton pingButton;
    protected JButton updateButton;
    protected JButton reconnectButton;
    protected JButton connectButton;

    private static final String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
    private static final String SECURITY = I18NHelper.getUIString("servercontentpanel_security_tab");
    private static final String ADVANCED= I18NHelper.getUIString("commonui_advanced");
    private static final String ACL = I18NHelper.getUIString("commonui_acl");

    public ServerContentPanel(Frame parent, BrowserPanel browserPanel) {
        parentFrame = parent;
        this.browserPanel = browserPanel;
        try {
            Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {
                public void serverConnectionConnected(final ServerConnection temp) {
                    if (temp == serverConnection) {
                        updateButtons();
                        delayedTabChanged();
                    }
                }

                public void serverConnectionDisconnected(final ServerConnection temp) {
                    if (temp == serverConnection) {
                        updateButtons();
                        delayedTabChanged();
                    }
                }
            });

            init();
        } catch (Exception ex) {
            ex.printStackTrace(); // Ignore
        }
    }

    private void delayedTabChanged() {
        SwingUtilities.invokeLater(this::tabChanged);
    }

    protected void init() {
        GridBagConstraints constraints = new GridBagConstraints();

        JPanel generalPanel = new JPanel(new GridBagLayout());
        TitledBorder border = BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general"));
        generalPanel.setBorder(border);

        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        nameField = new ValidatingField(new StringValidator(1, 255, false));
        nameField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_name_field_tooltip"));
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_name_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, constraints);

        versionCombo = new VersionCombo();
        versionCombo.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_version_combo_tooltip"));
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_version_combo_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(versionCombo, constraints);

        pingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        pingButton.addActionListener((e) -> ping());

        hostField = new ValidatingField(new StringValidator(1, 255, false));
        hostField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_host_field_tooltip"));
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_host_field")), constraints);
        generalPanel.add(hostField, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.1;
        generalPanel.add(pingButton, constraints);

        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        portField = new ValidatingField(new IntegerValidator(1, 999999, false));
        portField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_port_field_tooltip"));
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_port_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(portField, constraints);

        chrootField = new ValidatingField(new StringValidator(1, 255, false));
        chrootField.setToolTipText(I18NHelper.getUIString("addserverconnectiondialog_chroot_field_tooltip"));
        chrootField.setText("/");
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_chroot_field")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(chrootField, constraints);

        brokerSecurityPanel = new BrokerSecurityPanel(false);
        brokerAdvancedPanel = new BrokerAdvancedPanel(false);
        aclPanel = new ACLContentPanel(browserPanel);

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

        versionCombo.addActionListener(evt -> versionChanged());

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

        tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(SECURITY, securityPanel);
        tabbedPane.add(ADVANCED, advancedPanel);
        tabbedPane.add(ACL, aclPanel);
        tabbedPane.addChangeListener(e -> tabChanged());


        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void versionChanged() {
        boolean show = useSecurity();
        int index = tabbedPane.indexOfComponent(securityPanel);

        if (index < 0) {
            if (show) {
                tabbedPane.add(SECURITY, securityPanel);
            }
        } else {
            if (false == show) {
                tabbedPane.remove(index);
            }
        }
    }

    protected boolean useSecurity() {
        return true;
    }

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

    protected void ping() {
        String host = hostField.getText();
        String port = StringUtils.trim(portField.getText());

        if (StringUtils.allWhitespace(host) || false == hostField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host"), "addserverconnectiondialog_fill_all_fields");
            return;
        }
        if (StringUtils.allWhitespace(port) || false == portField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_port"), "addserverconnectiondialog_fill_all_fields");
            return;
        }

        PingDialog d = new PingDialog(parentFrame, host, Integer.parseInt(port));
        d.ping();
        if (false == d.isUserCancel()) {
            Exception e = d.getException();
            if (e instanceof UnknownHostException) {
                MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_unknown_host", host), "addserverconnectiondialog_ping_failed");
            } else if (e != null) {
                MessageDialog.showExceptionDialog(this, e, "addserverconnectiondialog_ping_failed");
            } else {
                MessageDialog.showMessageDialog(this, "addserverconnectiondialog_ping_success", "commonui_success");
            }
        }
    }

    private boolean isUpdated() {
        if (null == serverConnection) {
            return false;
        }

        if (serverConnection.getVersion() != versionCombo.getSelectedValue()) {
            return true;
        }

        if (false == StringUtils.safeEquals(nameField.getText(), serverConnection.getName())) {
            return true;
        }

        if (portField.isVisible() && false == StringUtils.safeEquals(portField.getText(), serverConnection.getPort().toString())) {
            return true;
        }

        if (chrootField.isVisible() && false == StringUtils.safeEquals(chrootField.getText(), serverConnection.getChroot())) {
            return true;
        }

        if (hostField.isVisible() && false == StringUtils.safeEquals(hostField.getText(), serverConnection.getHost())) {
            return true;
        }

        if (useSecurity()) {
            if (false == StringUtils.safeEquals(brokerSecurityPanel.getTrustStoreLocation(), serverConnection.getTrustStoreLocation())) {
                return true;
            }

            if (false == StringUtils.safeEquals(brokerSecurityPanel.getTrustStorePassword(), serverConnection.getTrustStorePassword())) {
                return true;
            }

            if (false == StringUtils.safeEquals(brokerSecurityPanel.getKeyStoreLocation(), serverConnection.getKeyStoreLocation())) {
                return true;
            }

            if (false == StringUtils.safeEquals(brokerSecurityPanel.getKeyStorePassword(), serverConnection.getKeyStorePassword())) {
                return true;
            }

            if (false == StringUtils.safeEquals(brokerSecurityPanel.getKeyStorePrivatekey(), serverConnection.getKeyStorePrivatekey())) {
                return true;
            }

            if (brokerSecurityPanel.getBrokerSecurityType() != serverConnection.getBrokerSecurityType()) {
                return true;
            }
        }

        if (false == StringUtils.safeEquals(brokerAdvancedPanel.getBootstrapServers(), serverConnection.getBootstrapServers())) {
            return true;
        }

        if (false == StringUtils.safeEquals(brokerAdvancedPanel.getSaslMechanism(), serverConnection.getSaslMechanism())) {
            return true;
        }

        return false;
    }

    protected void tabChanged() {
        Component panel = tabbedPane.getSelectedComponent();

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (panel == aclPanel) {
                loadAcl();
            }
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    protected void loadAcl() {
        aclPanel.load();
    }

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

        if (serverConnection != null) {
            brokerSecurityPanel.setControls(serverConnection.getBrokerSecurityType());
        }
        brokerAdvancedPanel.setControls();

        aclPanel.setServerConnection(serverConnection);

        if (serverConnection != null) {
            if (!serverConnection.isConnected()) {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_connectbutton"));
            } else {
                connectButton.setText(I18NHelper.getUIString("serverscontentpanel_disconnectbutton"));
            }
        }
    }

    public void connect() {
        if (null == serverConnection) {
            return;
        }

        if (false == serverConnection.isConnected() && isUpdated()) {
            int iSelection = JOptionPane.showConfirmDialog(this, I18NHelper.getUIString("serverscontentpanel_updated_question"),
                    I18NHelper.getUIString("serverscontentpanel_updated_question_title"),
                    JOptionPane.YES_NO_CANCEL_OPTION
            );

            if (iSelection == JOptionPane.CANCEL_OPTION) {
                return;
            }

            if (iSelection == JOptionPane.YES_OPTION) {
                if (false == updateServer(false)) {
                    return;
                }
            }
        }

        try {
            if (serverConnection.isConnected()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                serverConnection.disconnect();
            } else {
                AsyncConnectionDialog dialog = new AsyncConnectionDialog(MainFrame.getInstance());
                dialog.show(serverConnection);
                if (dialog.getException() != null) {
                    throw dialog.getException();
                }
            }
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "serverscontentpanel_error_connecting");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void setServer(ServerConnection server) {
        serverConnection = server;

        nameField.setEditable(server != null);
        portField.setEditable(server != null);
        chrootField.setEditable(server != null);
        hostField.setEditable(server != null);

        nameField.setText(server == null ? "" : server.getName());
        portField.setText(server == null ? "" : server.getPort() + "");
        hostField.setText(server == null ? "" : server.getHost());
        chrootField.setText(server == null ? "" : server.getChroot());

        if (null != server) {
            versionCombo.setSelectedItem(server.getVersion());
        }

        if (useSecurity()) {
            brokerSecurityPanel.load(server);
        }

        brokerAdvancedPanel.load(server);

        aclPanel.setServerConnection(server);

        updateButtons();

        versionChanged();

        revalidate();
        repaint();
    }

    public boolean updateServer(boolean showSuccessMessage) {
        String name = nameField.getText();
        String host = hostField.getText();
        String port = portField.getText();
        String chroot = chrootField.getText();

        if (name == null || name.trim().length() < 1 || false == nameField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_name"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        if (host == null || host.trim().length() < 1 || false == hostField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_host"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        if (port == null || port.trim().length() < 1 || false == portField.isValid()) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_port"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        if (StringUtils.allWhitespace(chroot)) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_missing_chroot"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }
        if (false== chroot.startsWith("/")) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addserverconnectiondialog_invalid_chroot"), "addserverconnectiondialog_fill_all_fields");
            return false;
        }

        try {
            brokerSecurityPanel.check();
        } catch (Exception e) {
            MessageDialog.showExceptionDialog(this, e, "commonui_error");
            return false;
        }

        serverConnection.setName(name);
        serverConnection.setHost(host);
        serverConnection.setChroot(chroot);
        serverConnection.setPort(Long.parseLong(port));
        serverConnection.setVersion(versionCombo.getSelectedValue());

        brokerSecurityPanel.save(serverConnection);
        brokerAdvancedPanel.save(serverConnection);

        if (showSuccessMessage) {
            MessageDialog.showMessageDialog(this, "servercontenetpanel_server_updated", "servercontenetpanel_server_updated_title");
        }

        return true;
    }
}
