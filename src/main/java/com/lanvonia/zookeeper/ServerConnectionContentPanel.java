/*
 * Read-only display of a server connection's name, host and port as labelled rows in a titled box.
 * Every field is disabled, so the panel only shows values. setConnection copies the connection's
 * three properties into the fields. Each field carries its own validator, but nothing in this
 * panel edits them.
 */
package com.lanvonia.zookeeper;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ServerConnectionContentPanel extends JPanel {
    protected ValidatingField nameField;
    protected ValidatingField hostField;
    protected ValidatingField portField;

    public ServerConnectionContentPanel() {
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel propertiesPanel = new JPanel();

        propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
        propertiesPanel.setLayout(new GridBagLayout());

        nameField = new ValidatingField(new StringValidator(1, 255, false));
        // Disabled so the user cannot type into it; the field only displays.
        nameField.setEnabled(false);

        // One constraints object is reused for every row. This works because GridBagLayout copies
        // the constraints on each add, so changing gridwidth or weighty afterwards does not affect
        // components already added.
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        // Each label takes one cell. The field after it uses REMAINDER to finish the row, giving a
        // two-column grid.
        constraints.gridwidth = 1;
        propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_name_field")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(nameField, constraints);

        hostField = new ValidatingField(new StringValidator(0, 255, true));
        hostField.setEnabled(false);

        constraints.gridwidth = 1;
        propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_host_field")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(hostField, constraints);


        portField = new ValidatingField(new IntegerValidator(1, 999999, false));
        portField.setEnabled(false);

        constraints.gridwidth = 1;
        propertiesPanel.add(new JLabel(I18NHelper.getUIString("addserverconnectiondialog_port_field")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(portField, constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // This empty filler label gets all the spare height (weight 1.0 against 0.01 elsewhere),
        // which keeps the three rows at the top of the box.
        constraints.weighty = 1.0;
        propertiesPanel.add(new JLabel(" "), constraints);

        setLayout(new BorderLayout());
        add(propertiesPanel, BorderLayout.CENTER);
    }

    public void setConnection(ServerConnection serverConnection) {
        // No null check is done: a null serverConnection throws NullPointerException at this first
        // getter.
        nameField.setText(serverConnection.getName());
        hostField.setText(serverConnection.getHost());
        // Concatenating with the empty string turns whatever getPort returns into text; for
        // example, a port of 2181 becomes "2181".
        portField.setText(serverConnection.getPort() + "");
    }
}
