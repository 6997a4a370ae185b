/*
 * Builds a form with three titled sections stacked vertically and moves their values to and from a
 * ServerConnection. The first section holds the bootstrap servers and SASL settings, the second an
 * offset-topic poller switch, and the third the schema registry endpoint, basic auth and SSL store
 * settings. load copies a connection's values into the widgets, or fills defaults when given null,
 * and remembers that connection. save writes the widget values into whatever connection the caller
 * passes. check validates the registry SSL inputs against the file system and throws a localized
 * exception at the first problem, and setControls enables or disables every input from addMode and
 * the remembered connection's connected state.
 */
package com.lanvonia.ui;

import com.lanvonia.common.FileUtils;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ServerConnection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class BrokerAdvancedPanel extends JPanel {

    protected JTextField serversField;
    protected JTextField saslMechanismField;
    protected JTextField saslCallbackField;
    protected JTextField registryField;
    protected JTextField registryBasicAuthField;
    protected JTextField registrySSLTruststoreLocationField;
    protected JPasswordField registrySSLTruststorePasswordField;
    protected JTextField registrySSLKeystoreLocationField;
    protected JPasswordField registrySSLKeystorePasswordField;
    /**
     * The private key sits in a password field, so its value is read through getPassword rather
     * than getText.
     */
    protected JPasswordField registrySSLKeystorePrivateKeyField;
    /**
     * Connection given to the most recent load, possibly null; setControls reads it to judge
     * editability, while save writes to its own argument instead.
     */
    protected ServerConnection serverConnection;
    /**
     * load ticks this box when it is given a null connection, and save copies its state into the
     * enable-poller setting.
     */
    protected JCheckBox pollerCheck;
    /**
     * Fixed at construction; when true, setControls enables every input whatever the connection
     * state.
     */
    protected boolean addMode;

    public BrokerAdvancedPanel(boolean addMode) {
        // One constraints object is reused for every add; GridBagLayout keeps its own copy at each
        // add, so later changes to gridwidth only affect components added afterwards.
        GridBagConstraints constraints = new GridBagConstraints();

        JPanel advancedPanel = new JPanel(new GridBagLayout());

        advancedPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_advanced")));
        advancedPanel.setLayout(new GridBagLayout());

        this.addMode = addMode;

        // Full horizontal weight and BOTH fill let inputs stretch with the panel, while the small
        // nonzero weighty and NORTH anchor keep rows packed toward the top.
        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        // Each row adds a label with gridwidth 1 and then switches to REMAINDER so the next
        // component closes the row; without resetting gridwidth to 1 before the next label, that
        // label would take a whole row.
        this.serversField = new JTextField();
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        advancedPanel.add(this.serversField, constraints);

        // gridwidth is still REMAINDER here, so this description and the blank spacer label below
        // each occupy a full row.
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers_desc")), constraints);

        advancedPanel.add(new JLabel(" "), constraints);

        constraints.gridwidth = 1;

        this.saslCallbackField = new JTextField();
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_callback")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        advancedPanel.add(this.saslCallbackField, constraints);

        constraints.gridwidth = 1;

        this.saslMechanismField = new JTextField();
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        advancedPanel.add(this.saslMechanismField, constraints);


        // The description string receives "GSSAPI" as an argument and, like the field above it,
        // spans a full row.
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism_desc", "GSSAPI")), constraints);

        JPanel offsetPanel = new JPanel(new GridBagLayout());
        offsetPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offset_topic")));

        // The poller checkbox and its description each take a full row of their own titled
        // section.
        this.pollerCheck = new JCheckBox(I18NHelper.getUIString("server_advanced_panel_enable_poller"));
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(this.pollerCheck, constraints);

        offsetPanel.add(new JLabel(I18NHelper.getUIString("server_advanced_panel_enable_poller_desc")), constraints);

        JPanel registryPanel = new JPanel(new GridBagLayout());
        registryPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_schema_registry")));

        constraints.gridwidth = 1;

        this.registryField = new JTextField();
        registryPanel.add(new JLabel(I18NHelper.getUIString("commonui_endpoint")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        registryPanel.add(this.registryField, constraints);

        constraints.gridwidth = 1;

        this.registryBasicAuthField = new JTextField();
        registryPanel.add(new JLabel(I18NHelper.getUIString("commonui_schema_registry_basic_auth")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        registryPanel.add(this.registryBasicAuthField, constraints);

        constraints.gridwidth = 1;

        // The truststore and keystore rows below are the inputs that check tests against the file
        // system.
        this.registrySSLTruststoreLocationField = new JTextField();
        registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_location")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        registryPanel.add(this.registrySSLTruststoreLocationField, constraints);

        constraints.gridwidth = 1;

        this.registrySSLTruststorePasswordField = new JPasswordField();
        registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_password")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        registryPanel.add(this.registrySSLTruststorePasswordField, constraints);

        constraints.gridwidth = 1;

        this.registrySSLKeystoreLocationField = new JTextField();
        registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_location")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        registryPanel.add(this.registrySSLKeystoreLocationField, constraints);

        constraints.gridwidth = 1;

        this.registrySSLKeystorePasswordField = new JPasswordField();
        registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_password")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        registryPanel.add(this.registrySSLKeystorePasswordField, constraints);

        constraints.gridwidth = 1;

        this.registrySSLKeystorePrivateKeyField = new JPasswordField();
        registryPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        registryPanel.add(this.registrySSLKeystorePrivateKeyField, constraints);

        // constraints still carries gridwidth REMAINDER from the last registry row, so the three
        // sections stack in one column, each filling the width.
        this.setLayout(new GridBagLayout());
        this.add(advancedPanel, constraints);
        this.add(offsetPanel, constraints);
        this.add(registryPanel, constraints);
    }

    /**
     * Returns the field text as typed, including any surrounding spaces; an empty field gives an
     * empty string.
     */
    public String getBootstrapServers() {
        return this.serversField.getText();
    }

    public String getSaslMechanism() {
        return this.saslMechanismField.getText();
    }

    public String getSaslCallback() {
        return this.saslCallbackField.getText();
    }

    /**
     * Accepts null: every text and password field is set to an empty string and the poller box is
     * ticked. The connection is stored so that setControls can later judge editability.
     */
    public void load(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        this.serversField.setText(serverConnection == null ? "" : serverConnection.getBootstrapServers());
        this.saslMechanismField.setText(serverConnection == null ? "" : serverConnection.getSaslMechanism());
        this.saslCallbackField.setText(serverConnection == null ? "" : serverConnection.getSaslCallback());
        this.pollerCheck.setSelected(serverConnection == null ? true : serverConnection.isEnablePoller());
        this.registryField.setText(serverConnection == null ? "" : serverConnection.getSchemaRegistryEndpoint());
        this.registryBasicAuthField.setText(serverConnection == null ? "" : serverConnection.getSchemaRegistryBasicAuth());
        this.registrySSLTruststoreLocationField.setText(serverConnection == null ? "" : serverConnection.getSchemaRegistrySSLTruststoreLocation());
        this.registrySSLTruststorePasswordField.setText(serverConnection == null ? "" : serverConnection.getSchemaRegistrySSLTruststorePassword());
        this.registrySSLKeystoreLocationField.setText(serverConnection == null ? "" : serverConnection.getSchemaRegistrySSLKeystoreLocation());
        this.registrySSLKeystorePasswordField.setText(serverConnection == null ? "" : serverConnection.getSchemaRegistrySSLKeystorePassword());
        this.registrySSLKeystorePrivateKeyField.setText(serverConnection == null ? "" : serverConnection.getSchemaRegistrySSLKeystorePrivateKey());
    }

    public String getRegistryEndpoint() {
        return this.registryField.getText();
    }

    public String getRegistryBasicAuth() {
        return this.registryBasicAuthField.getText();
    }

    public String getSSLTruststoreLocation() {
        return this.registrySSLTruststoreLocationField.getText();
    }

    /**
     * Password fields expose a char array, so a new String is built from it; an empty field yields
     * an empty string.
     */
    public String getSSLTruststorePassword() {
        return new String(this.registrySSLTruststorePasswordField.getPassword());
    }

    public String getSSLKeystoreLocation() {
        return this.registrySSLKeystoreLocationField.getText();
    }

    public String getSSLKeystorePassword() {
        return new String(this.registrySSLKeystorePasswordField.getPassword());
    }

    public String getSSLKeystorePrivateKey() {
        return new String(this.registrySSLKeystorePrivateKeyField.getPassword());
    }

    /**
     * Copies every input, blank ones included, into the given connection, which must not be null
     * because the first setter call dereferences it; no validation happens here, that is the job
     * of check.
     */
    public void save(ServerConnection serverConnection) {
        serverConnection.setBootstrapServers(this.getBootstrapServers());
        serverConnection.setSaslMechanism(this.getSaslMechanism());
        serverConnection.setSaslCallback(this.getSaslCallback());
        serverConnection.setEnablePoller(this.pollerCheck.isSelected());
        serverConnection.setSchemaRegistryEndpoint(this.getRegistryEndpoint());
        serverConnection.setSchemaRegistryBasicAuth(this.getRegistryBasicAuth());
        serverConnection.setSchemaRegistrySSLTruststoreLocation(getSSLTruststoreLocation());
        serverConnection.setSchemaRegistrySSLTruststorePassword(this.getSSLTruststorePassword());
        serverConnection.setSchemaRegistrySSLKeystoreLocation(getSSLKeystoreLocation());
        serverConnection.setSchemaRegistrySSLKeystorePassword(this.getSSLKeystorePassword());
        serverConnection.setSchemaRegistrySSLKeystorePrivateKey(this.getSSLKeystorePrivateKey());
    }

    /**
     * Runs its rules in a fixed order and throws at the first failure, so only one message is
     * reported per call. Example: a blank truststore location with password "secret" throws
     * no_truststore before any keystore rule runs.
     */
    public void check() throws Exception {
        if (StringUtils.allWhitespace(this.registrySSLTruststoreLocationField.getText())
                && !StringUtils.allWhitespace(this.registrySSLTruststorePasswordField.getText())) {
            throw I18NHelper.createException("broker_advanced_panel_no_truststore");
        }

        if (!StringUtils.allWhitespace(this.registrySSLTruststoreLocationField.getText())) {
            // The raw text is used as the path without trimming; an invalid path string makes
            // Paths.get throw InvalidPathException, which propagates out of check.
            Path path = Paths.get(this.registrySSLTruststoreLocationField.getText());
            // Existence is tested before the open attempt, so a missing file gets its own message
            // rather than the cant_open one.
            if (!Files.exists(path)) {
                throw I18NHelper.createException("broker_advanced_panel_truststore_not_present");
            }

            // The entered password is passed as the field's char array; an empty password field
            // passes an empty array.
            if (!FileUtils.canOpen(path, this.registrySSLTruststorePasswordField.getPassword())) {
                throw I18NHelper.createException("broker_advanced_panel_truststore_cant_open");
            }
        }

        // The keystore rules mirror the truststore ones, plus one more that rejects a private key
        // given without a keystore location.
        if (StringUtils.allWhitespace(this.registrySSLKeystoreLocationField.getText())
                && !StringUtils.allWhitespace(this.registrySSLKeystorePasswordField.getText())) {
            throw I18NHelper.createException("broker_advanced_panel_no_keystore");
        }

        if (StringUtils.allWhitespace(this.registrySSLKeystoreLocationField.getText())
                && !StringUtils.allWhitespace(this.registrySSLKeystorePrivateKeyField.getText())) {
            throw I18NHelper.createException("broker_advanced_panel_no_keystore2");
        }

        if (!StringUtils.allWhitespace(this.registrySSLKeystoreLocationField.getText())) {
            Path path = Paths.get(this.registrySSLKeystoreLocationField.getText());
            if (!Files.exists(path)) {
                throw I18NHelper.createException("broker_advanced_panel_keystore_not_present");
            }

            // Only the keystore password is used when opening the file; the private key field
            // plays no part in this test.
            if (!FileUtils.canOpen(path, this.registrySSLKeystorePasswordField.getPassword())) {
                throw I18NHelper.createException("broker_advanced_panel_keystore_cant_open");
            }
        }
    }

    /**
     * Add mode makes everything editable. Otherwise inputs are enabled only when a connection has
     * been loaded and is not connected, so an edit-mode panel stays locked before load and while
     * its connection is live.
     */
    protected void setControls() {
        boolean editable;
        if (this.addMode) {
            editable = true;

        } else {
            // Example: in edit mode, a loaded connection whose isConnected is false gives true; a
            // null or connected one gives false.
            editable = this.serverConnection == null || this.serverConnection.isConnected() ? false : true;
        }

        this.serversField.setEnabled(editable);
        this.saslMechanismField.setEnabled(editable);
        this.saslCallbackField.setEnabled(editable);
        this.pollerCheck.setEnabled(editable);
        this.registryField.setEnabled(editable);
        this.registryBasicAuthField.setEnabled(editable);
        this.registrySSLTruststoreLocationField.setEnabled(editable);
        this.registrySSLTruststorePasswordField.setEnabled(editable);
        this.registrySSLKeystoreLocationField.setEnabled(editable);
        this.registrySSLKeystorePasswordField.setEnabled(editable);
        this.registrySSLKeystorePrivateKeyField.setEnabled(editable);
    }
}
