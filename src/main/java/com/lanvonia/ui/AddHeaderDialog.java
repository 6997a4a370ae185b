/*
 * Shows a modal dialog that collects a header name and value, and requires both. The constructor
 * builds two validated text fields plus OK and Cancel buttons, then fixes the size and centers the
 * dialog over its parent. OK runs save, which disposes only when both fields hold non-blank text;
 * Cancel and closing the window run exit, which sets cancelled. Once the dialog closes, the caller
 * reads isCancelled, getName and getValue.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AddHeaderDialog extends JDialog
{
    protected String name;
    protected String value;

    private ValidatingField nameField;
    private ValidatingField valueField;

    /**
     * Stays false unless exit runs, so a dialog closed by a successful save reports that it was
     * not cancelled.
     */
    private boolean cancelled = false;

    /**
     * Constructor
     * @param parent Parent window
     */
    AddHeaderDialog(Dialog parent)
    {
        // Modal, so the caller blocks until dispose.
        super(parent, I18NHelper.getUIString("addmessagedialog_add_header"), true);

        // Errors while building are only printed, and the dialog is still constructed.
        try
        {
            init();
            pack();
            // The fixed 270 by 160 size replaces the packed size, and the dialog is then centered
            // on the parent.
            setSize(270, 160);
            setLocationRelativeTo(parent);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent ev) {
                    exit();
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void init()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel propertiesPanel = new JPanel(new BorderLayout());

        propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_header")));

        // The BorderLayout given to the panel is replaced before any child is added, so the
        // GridBagConstraints below take effect.
        propertiesPanel.setLayout(new GridBagLayout());

        nameField = new ValidatingField(new StringValidator(1, 255, false));
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_name")), constraints);
        // REMAINDER ends the row after the field, giving a grid of label-and-field rows.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(nameField, constraints);

        valueField = new ValidatingField(new StringValidator(1, 255, false));
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_value")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(valueField, constraints);

        // A filler label takes the spare height, so the two rows stay at the top.
        constraints.weighty = 1.0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        propertiesPanel.add(new JLabel("  "), constraints);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        okButton.addActionListener(e -> save());

        cancelButton.addActionListener(e -> exit());

        // Add the sub-panels to the panel.
        add(propertiesPanel, BorderLayout.CENTER);
        // Both panels go to the content pane, whose default BorderLayout places the fields in the
        // center and the buttons at the bottom.
        add(buttonPanel, BorderLayout.SOUTH);
    }

    boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Overrides Component.getName to return the entered header name; null until OK is pressed.
     */
    @Override
    public String getName()
    {
        return name;
    }


    public String getValue()
    {
        return value;
    }

    private void exit()
    {
        cancelled = true;
        dispose();
    }

    private void save()
    {
        // Both values are read before validation, so getName and getValue hold the latest attempt
        // even when it is rejected.
        name = nameField.getText();
        value = valueField.getText();

        // The name is checked first and the value only after it passes; each failure shows an
        // error and keeps the dialog open.
        if (StringUtils.allWhitespace(name))
        {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addmessagedialog_no_header_name"), "commonui_error");
            return;
        }

        if (StringUtils.allWhitespace(value))
        {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addmessagedialog_no_header_value"), "commonui_error");
            return;
        }
        
        // cancelled is left false, so the caller treats this close as confirmed.
        dispose();
    }
    
}
