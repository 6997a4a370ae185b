/*
 * Shows a broker's id, host and port as read-only fields on a single properties tab, with a button
 * that pings the shown address. The constructor builds the layout once through init, and setBroker
 * later fills or clears the fields and refreshes the panel. Ping reads the host and port text back
 * from those fields, so it tests whichever broker was last set. Results are reported through
 * MessageDialog as unknown host, other error or success.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.Broker;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.PingDialog;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * TabbedPanel for Broker
 */
@SuppressWarnings("Duplicates")
public class BrokerContentPanel extends JPanel {

    protected Frame                     parentFrame;
    protected ValidatingField           idField;
    protected ValidatingField           hostField;
    protected ValidatingField           portField;
    protected JButton                   pingButton;

    /**
     * The tab caption is looked up once per instance, before the constructor body runs init.
     */
    private String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");

    public BrokerContentPanel(Frame parent) {
        parentFrame = parent;

        try {
            init();
        } catch (Exception ex) {
            // Any failure while building the GUI is only printed, which leaves the panel as far as
            // init got.
            ex.printStackTrace();
        }
    }

    /**
     * Build GUI.
     */
    protected void init() {

        // One constraints object is reused for every cell, so gridwidth is set to 1 before each
        // label and to REMAINDER before each field; this puts each label and field on one row and
        // starts a new row after it.
        GridBagConstraints constraints = new GridBagConstraints();

        // general panel
        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString( "commonui_general")));

        constraints.weightx = 1;
        // A small vertical weight keeps the field rows compact, while the filler added last takes
        // most of the spare height.
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // id
        idField = new ValidatingField(new StringValidator(1, 255, false));
        // The fields are disabled, so they only display values pushed in by setBroker.
        idField.setEnabled(false);
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_id")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(idField, constraints);

        // host
        hostField = new ValidatingField(new StringValidator(1, 255, false));
        hostField.setEnabled(false);
        constraints.gridwidth=1;
        generalPanel.add(new JLabel(I18NHelper.getUIString( "commonui_host")),constraints);
        constraints.gridwidth= GridBagConstraints.REMAINDER;
        generalPanel.add(hostField, constraints);

        // port
        portField = new ValidatingField(new IntegerValidator(1,999999,false));
        portField.setEnabled(false);
        constraints.gridwidth=1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_port")),constraints);
        constraints.gridwidth= GridBagConstraints.REMAINDER;
        generalPanel.add(portField,constraints);

        pingButton = new JButton(I18NHelper.getUIString("commonui_ping"));
        pingButton.addActionListener((ActionEvent e) ->ping());

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        // A blank filler with weighty 1 absorbs the leftover height and pushes the field rows to
        // the top.
        generalPanel.add(new JLabel(" "), constraints);

        // ping button panel
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        helpButtonPanel.add(pingButton);

        JPanel propertiesPanel = new JPanel(new BorderLayout());
        propertiesPanel.add(generalPanel, BorderLayout.CENTER);
        propertiesPanel.add(helpButtonPanel, BorderLayout.SOUTH);

        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);

        // add it all to this screen
        setLayout(new BorderLayout());
        add(tabbedPane);
    }

    //section: button handlers  ----------------------------------------------------------------------------------------

    /**
     * Handle ping button
     */
    protected void ping() {

        // create dialog
        String host = hostField.getText();
        // Only the port text is trimmed; if it is empty, as after setBroker(null), parseInt throws
        // NumberFormatException before any dialog opens.
        String portText = StringUtils.trim(portField.getText());

        PingDialog pingDialog = new PingDialog(parentFrame, host, Integer.parseInt(portText));
        pingDialog.ping();

        // Nothing is shown when the user cancels; otherwise an unknown host gets a message naming
        // the host, any other exception gets its own dialog, and no exception means success.
        if (!pingDialog.isUserCancel()) {
            Exception error = pingDialog.getException();
            if ( error instanceof UnknownHostException) {
                MessageDialog.showErrorDialog(this, I18NHelper.getUIString("commonui_unknown_host",host), "addserverconnectiondialog_ping_failed");
            }
            else if ( error != null ){
                MessageDialog.showExceptionDialog(this, error, "addserverconnectiondialog_ping_failed");
            }
            else{
                MessageDialog.showMessageDialog(this, "addserverconnectiondialog_ping_success", "commonui_success");
            }
        }
    }

    //section: panel state ---------------------------------------------------------------------------------------------

    /**
     * button state
     */
    protected void updateButtons() {
    }

    /**
     * set broker
     */
    public void setBroker( Broker broker ){

        // A null broker clears all three fields; otherwise the id and port are turned into text by
        // string concatenation.
        idField.setText(broker == null ? "" : broker.getId() + "" );
        portField.setText(broker == null ? "" : broker.getPort() + "" );
        hostField.setText(broker == null ? "" : broker.getHost() );
        updateButtons();
        revalidate();
        repaint();
    }
}
