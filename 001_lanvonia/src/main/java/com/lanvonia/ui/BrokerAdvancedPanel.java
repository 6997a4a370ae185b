package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edit advanced settings for ServerConnection
 */
public class BrokerAdvancedPanel extends JPanel {

    protected JTextField            serversField;
    protected JTextField            saslField;
    protected ServerConnection      serverConnection;
    protected boolean               addMode;

    public BrokerAdvancedPanel(boolean addMode){

        // layout
        GridBagConstraints constraints = new GridBagConstraints();
        this.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_advanced")));
        this.setLayout(new GridBagLayout());
        this.addMode = addMode;

        constraints.weightx = 1;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2,2,2,2);

        // bootstrap servers
        constraints.gridwidth=1;
        serversField = new JTextField();
        this.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers")),constraints);
        constraints.gridwidth= GridBagConstraints.REMAINDER;
        this.add(serversField,constraints);
        this.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers_desc")),constraints);
        this.add(new JLabel(" "),constraints);

        // SASL mechanism
        constraints.gridwidth=1;
        saslField = new JTextField();
        this.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism")),constraints);
        constraints.gridwidth= GridBagConstraints.REMAINDER;
        this.add(saslField,constraints);
        this.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism_desc","GSSAPI")),constraints);

    }

    //section: getters -------------------------------------------------------------------------------------------------

    public String getBootstrapServers(){
        return serversField.getText();
    }

    public String getSaslMechanism(){
        return saslField.getText();
    }

    //section: init/save -----------------------------------------------------------------------------------------------

    /**
     * Initialize based on ServerConnection
     */
    public void load(ServerConnection serverConnection){

        this.serverConnection = serverConnection;

        serversField.setText(serverConnection == null ? "" : serverConnection.getBootstrapServers());
        saslField.setText(serverConnection == null ? "" : serverConnection.getSaslMechanism());
    }

    /**
     * Save to ServerConnection
     */
    public void save(ServerConnection serverConnection){
        serverConnection.setBootstrapServers(getBootstrapServers());
        serverConnection.setSaslMechanism(getSaslMechanism());
    }

    //section: control state -------------------------------------------------------------------------------------------

    /**
     * When connected; Disable bootstrap servers field
     */
    protected void setControls(){

        // determine editable state. Changeable in add mode; Or if existing connection is not connected
        boolean editable;
        if ( addMode ) {
            editable = true;
        } else {
            editable = (serverConnection != null && ! serverConnection.isConnected() );
        }

        serversField.setEnabled(editable);

    }
}
