/*
 * Builds a titled form for choosing a broker security type and moves its values to and from a
 * ServerConnection. For SSL types the form also takes truststore and keystore paths and passwords,
 * a private key and a hostname-validation flag. The type combo drives setControls, which shows the
 * SSL inputs and description only for SSL types and a SASL help text only for SASL types, and
 * enables inputs from addMode and the loaded connection's connected state. load fills the widgets
 * and reapplies setControls, and save blanks the SSL inputs for non-SSL types before copying
 * everything into the given connection. check validates the store files only when the selected
 * type is SSL.
 */
package com.lanvonia.ui;

import com.lanvonia.common.FileUtils;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.BrokerSecurityTypeCombo;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.UIUtils;
import com.lanvonia.ui.common.ValidatingField;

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

public class BrokerSecurityPanel extends JPanel {

    protected ValidatingField trustStoreLocationField;

    protected JPasswordField trustStorePasswordField;

    /**
     * Labels are kept in fields so that setControls can hide them together with their inputs for
     * non-SSL types.
     */
    protected JLabel trustStoreLocationLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_location"));

    protected JLabel trustStorePasswordLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_trust_store_password"));

    protected ValidatingField keyStoreLocationField;

    protected JPasswordField keyStorePasswordField;

    protected JPasswordField keyStorePrivatekeyField;

    protected JCheckBox validateSslEndpointHostnameCheck;

    protected JLabel keyStoreLocationLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_location"));

    protected JLabel keyStorePasswordLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_password"));

    protected JLabel keyStorePrivatekeyLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_key_store_privatekey"));

    protected JLabel validateSslEndpointHostnameLabel = new JLabel(I18NHelper.getUIString("addserverconnectiondialog_validate_ssl_hostname"));

    protected BrokerSecurityTypeCombo securityTypeCombo;

    /**
     * Connection from the latest load; it stays null until load runs, and setControls reads it to
     * decide editability.
     */
    protected ServerConnection serverConnection;

    /**
     * Fixed at construction; true makes every input editable whatever the connection state.
     */
    protected boolean addMode;

    /**
     * Starts empty; setControls fills it from UIUtils.getSASLError whenever a SASL type is
     * applied.
     */
    protected JLabel saslDescriptionLabel = new JLabel();

    protected JLabel sslDescriptionLabel = new JLabel(I18NHelper.getUIString("broker_security_panel_ssl_description"));

    public BrokerSecurityPanel(boolean addMode) {
        // The constraints are reset before every row; each label uses gridwidth 1 and its input
        // REMAINDER to close the row, and GridBagLayout copies the constraints at each add.
        GridBagConstraints constraints = new GridBagConstraints();
        this.addMode = addMode;
        this.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_broker_security")));
        this.setLayout(new GridBagLayout());

        this.securityTypeCombo = new BrokerSecurityTypeCombo();

        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        this.add(new JLabel(I18NHelper.getUIString("commonui_type")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(this.securityTypeCombo, constraints);

        this.trustStoreLocationField = new ValidatingField(new StringValidator(1, 255, true));

        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        this.add(this.trustStoreLocationLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(this.trustStoreLocationField, constraints);

        this.trustStorePasswordField = new JPasswordField();

        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        this.add(this.trustStorePasswordLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(this.trustStorePasswordField, constraints);

        this.keyStoreLocationField = new ValidatingField(new StringValidator(1, 255, true));

        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        this.add(this.keyStoreLocationLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(this.keyStoreLocationField, constraints);

        this.keyStorePasswordField = new JPasswordField();

        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        this.add(this.keyStorePasswordLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(this.keyStorePasswordField, constraints);

        this.keyStorePrivatekeyField = new JPasswordField();

        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        this.add(this.keyStorePrivatekeyLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(this.keyStorePrivatekeyField, constraints);

        this.validateSslEndpointHostnameCheck = new JCheckBox();

        constraints.weightx = 1;
        constraints.weighty = (0.01);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;

        this.add(this.validateSslEndpointHostnameLabel, constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(this.validateSslEndpointHostnameCheck, constraints);

        // A blank spacer row comes first, then the SSL and SASL descriptions each take a full row;
        // setControls decides which of them is visible.
        this.add(new JLabel(" "), constraints);

        this.add(this.sslDescriptionLabel, constraints);
        this.add(this.saslDescriptionLabel, constraints);

        // Every selection change reruns setControls with the newly selected type, so visibility
        // follows the combo at once.
        this.securityTypeCombo.addActionListener(evt -> setControls(this.securityTypeCombo.getSelectedValue()));

        // The initial layout assumes PLAINTEXT, which hides the SSL inputs. In edit mode
        // serverConnection is still null here, so every input starts disabled until load.
        this.setControls(BrokerSecurityType.PLAINTEXT);
    }

    /**
     * serverConnection must not be null, since every line dereferences it. It is stored first so
     * that any setControls run fired by the combo selection already sees the new connection.
     */
    public void load(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        this.securityTypeCombo.setSelectedItem(serverConnection.getBrokerSecurityType());
        this.trustStoreLocationField.setText(serverConnection.getTrustStoreLocation());
        this.trustStorePasswordField.setText(serverConnection.getTrustStorePassword());
        this.keyStoreLocationField.setText(serverConnection.getKeyStoreLocation());
        this.keyStorePasswordField.setText(serverConnection.getKeyStorePassword());
        this.keyStorePrivatekeyField.setText(serverConnection.getKeyStorePrivatekey());
        this.validateSslEndpointHostnameCheck.setSelected(serverConnection.getValidateSslEndpointHostname());
        // Applies visibility and editability for the loaded type and connection directly, without
        // depending on the combo listener.
        this.setControls(serverConnection.getBrokerSecurityType());
    }

    /**
     * For a non-SSL type the SSL inputs are cleared in the widgets first, so the getters below
     * return empty strings and false. Example: switching an SSL connection to PLAINTEXT and saving
     * stores blank store paths and passwords with hostname validation off. The connection must not
     * be null.
     */
    public void save(ServerConnection serverConnection) {
        BrokerSecurityType type = this.getBrokerSecurityType();
        if (!type.isSSL()) {
            this.trustStoreLocationField.setText("");
            this.trustStorePasswordField.setText("");
            this.keyStoreLocationField.setText("");
            this.keyStorePasswordField.setText("");
            this.keyStorePrivatekeyField.setText("");
            this.validateSslEndpointHostnameCheck.setSelected(false);
        }

        serverConnection.setBrokerSecurityType(type);
        serverConnection.setTrustStoreLocation(this.getTrustStoreLocation());
        serverConnection.setTrustStorePassword(this.getTrustStorePassword());
        serverConnection.setKeyStoreLocation(this.getKeyStoreLocation());
        serverConnection.setKeyStorePassword(this.getKeyStorePassword());
        serverConnection.setKeyStorePrivatekey(this.getKeyStorePrivatekey());
        serverConnection.setValidateSslEndpointHostname(this.getValidateSslEndpointHostname());
    }

    public BrokerSecurityType getBrokerSecurityType() {
        return this.securityTypeCombo.getSelectedValue();
    }

    public String getTrustStoreLocation() {
        return this.trustStoreLocationField.getText();
    }

    /**
     * Built from the password field's char array; empty input gives an empty string.
     */
    public String getTrustStorePassword() {
        return new String(this.trustStorePasswordField.getPassword());
    }

    public String getKeyStoreLocation() {
        return this.keyStoreLocationField.getText();
    }

    public String getKeyStorePassword() {
        return new String(this.keyStorePasswordField.getPassword());
    }

    public boolean getValidateSslEndpointHostname() {
        return this.validateSslEndpointHostnameCheck.isSelected();
    }

    public String getKeyStorePrivatekey() {
        return new String(this.keyStorePrivatekeyField.getPassword());
    }

    /**
     * Nothing is validated unless the selected type is SSL. Truststore rules run before keystore
     * rules, and a localized exception is thrown at the first failure: a password or private key
     * with no location, a location naming no existing file, or a file that FileUtils.canOpen
     * rejects with the entered password.
     */
    public void check() throws Exception {
        BrokerSecurityType type = this.securityTypeCombo.getSelectedValue();
        if (type.isSSL()) {
            if (StringUtils.allWhitespace(this.trustStoreLocationField.getText())
                    && !StringUtils.allWhitespace(this.trustStorePasswordField.getText())) {
                throw I18NHelper.createException("broker_security_panel_no_truststore");
            }

            if (!StringUtils.allWhitespace(this.trustStoreLocationField.getText())) {
                // The raw text is used as the path; an invalid path string makes Paths.get throw
                // InvalidPathException out of check.
                Path path = Paths.get(this.trustStoreLocationField.getText());
                // Existence is tested first, so a missing file gets its own message before any
                // open attempt.
                if (!Files.exists(path)) {
                    throw I18NHelper.createException("broker_security_panel_truststore_not_present");
                }

                if (!FileUtils.canOpen(path, this.trustStorePasswordField.getPassword())) {
                    throw I18NHelper.createException("broker_security_panel_truststore_cant_open");
                }
            }

            if (StringUtils.allWhitespace(this.keyStoreLocationField.getText())
                    && !StringUtils.allWhitespace(this.keyStorePasswordField.getText())) {
                throw I18NHelper.createException("broker_security_panel_no_keystore");
            }

            if (StringUtils.allWhitespace(this.keyStoreLocationField.getText())
                    && !StringUtils.allWhitespace(this.keyStorePrivatekeyField.getText())) {
                throw I18NHelper.createException("broker_security_panel_no_keystore2");
            }

            if (!StringUtils.allWhitespace(this.keyStoreLocationField.getText())) {
                Path path = Paths.get(this.keyStoreLocationField.getText());
                if (!Files.exists(path)) {
                    throw I18NHelper.createException("broker_security_panel_keystore_not_present");
                }

                // Only the keystore password is used to open the file; the private key field is
                // not consulted here.
                if (!FileUtils.canOpen(path, this.keyStorePasswordField.getPassword())) {
                    throw I18NHelper.createException("broker_security_panel_keystore_cant_open");
                }
            }

        }
    }

    /**
     * Visibility depends only on the type, while the enabled state depends only on addMode and the
     * loaded connection; both are recomputed on every call.
     */
    protected void setControls(BrokerSecurityType type) {
        this.saslDescriptionLabel.setVisible(type.isSASL());

        if (type.isSASL()) {
            // The help text is fetched again on each call with a SASL type and left untouched
            // otherwise, since the label is then hidden.
            String help = UIUtils.getSASLError();
            this.saslDescriptionLabel.setText(help);
         }

        this.sslDescriptionLabel.setVisible(type.isSSL());

        boolean editable;
        if (this.addMode) {
            editable = true;

        } else {
            // Outside add mode, inputs, the type combo included, are editable only when a
            // connection is loaded and not connected; a null or connected one gives false.
            editable = this.serverConnection == null || this.serverConnection.isConnected() ? false : true;
        }

        this.securityTypeCombo.setEnabled(editable);
        this.trustStoreLocationField.setEnabled(editable);
        this.trustStorePasswordField.setEnabled(editable);
        this.keyStoreLocationField.setEnabled(editable);
        this.keyStorePasswordField.setEnabled(editable);
        this.keyStorePrivatekeyField.setEnabled(editable);
        this.validateSslEndpointHostnameCheck.setEnabled(editable);

        // Each SSL label is hidden together with its input so no label is left alone for non-SSL
        // types; hidden inputs keep their text until save clears it.
        boolean showSSL = type.isSSL();
        this.trustStoreLocationLabel.setVisible(showSSL);
        this.trustStorePasswordLabel.setVisible(showSSL);
        this.trustStoreLocationField.setVisible(showSSL);
        this.trustStorePasswordField.setVisible(showSSL);
        this.keyStoreLocationLabel.setVisible(showSSL);
        this.keyStoreLocationField.setVisible(showSSL);
        this.keyStorePasswordLabel.setVisible(showSSL);
        this.keyStorePasswordField.setVisible(showSSL);
        this.keyStorePrivatekeyLabel.setVisible(showSSL);
        this.keyStorePrivatekeyField.setVisible(showSSL);
        this.validateSslEndpointHostnameCheck.setVisible(showSSL);
        this.validateSslEndpointHostnameLabel.setVisible(showSSL);
    }
}
