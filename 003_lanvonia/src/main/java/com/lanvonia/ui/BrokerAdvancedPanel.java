package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BrokerAdvancedPanel extends JPanel {
    protected JTextField serversField;
    protected JTextField saslField;
    protected ServerConnection serverConnection;
    protected JCheckBox pollerCheck;
    protected boolean addMode;
    
    public BrokerAdvancedPanel(boolean addMode) {
        super();
        
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel advancedPanel = new JPanel(new GridBagLayout());
        advancedPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_advanced")));
        advancedPanel.setLayout(new GridBagLayout());        

        this.addMode = addMode;
        
        constraints.weightx = 1;
        constraints.weighty = .01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2,2,2,2);        
        constraints.gridwidth = 1;        
        
        serversField = new JTextField();
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;         
        advancedPanel.add(serversField, constraints);        
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_bootstrap_servers_desc")), constraints);        
        //This empty label is a gap between servers and sasl
        advancedPanel.add(new JLabel(" "), constraints);        
        
        constraints.gridwidth = 1;
        saslField = new JTextField();
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism")), constraints);        
        constraints.gridwidth = GridBagConstraints.REMAINDER;         
        advancedPanel.add(saslField, constraints);        
        advancedPanel.add(new JLabel(I18NHelper.getUIString("commonui_sasl_mechanism_desc", "GSSAPI")), constraints);        

        JPanel offsetPanel = new JPanel(new GridBagLayout());
        offsetPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offset_topic")));
        pollerCheck = new JCheckBox(I18NHelper.getUIString("server_advanced_panel_enable_poller"));
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(pollerCheck, constraints); 
        offsetPanel.add(new JLabel(I18NHelper.getUIString("server_advanced_panel_enable_poller_desc")), constraints);        
        
        setLayout(new GridBagLayout());
        
        add(advancedPanel, constraints);
        add(offsetPanel, constraints);        
    }

    public String getBootstrapServers() {
        return serversField.getText();
    }

    public String getSaslMechanism() {
        return saslField.getText();
    }
    
    public void load(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        
        serversField.setText(serverConnection == null ? "" : serverConnection.getBootstrapServers());        
        saslField.setText(serverConnection == null ? "" : serverConnection.getSaslMechanism());        
        pollerCheck.setSelected(serverConnection == null || serverConnection.isEnablePoller());
    }    

    public void save(ServerConnection serverConnection) {
        serverConnection.setBootstrapServers(getBootstrapServers());        
        serverConnection.setSaslMechanism(getSaslMechanism());
        serverConnection.setEnablePoller(pollerCheck.isSelected());
    }
    
    // Properties can't be edited once connected, unless adding a new connection
    protected void setControls() {
        boolean editable;
        
        if (addMode) {
            editable = true;
            
        } else {
            editable = serverConnection != null &&
                      !serverConnection.isConnected();
        }
        
        serversField.setEnabled(editable);
        saslField.setEnabled(editable);
        pollerCheck.setEnabled(editable);
    }
}
