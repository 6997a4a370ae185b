/*
 * Shows a modal dialog that collects a consumer name and a starting offset for one partition.
 * Read-only fields beside them show the partition's topic, its id, and the first and last offsets
 * from the given OffsetInfo. The constructor builds the layout, packs it, applies stored dialog
 * settings and routes window closing to wantToExit. Add runs save, which checks both inputs and
 * disposes with cancelled cleared; Cancel, Escape and closing the window run wantToExit, which
 * sets cancelled, stores the dialog settings and disposes. Once the modal dialog returns, the
 * caller reads isCancelled, then getName and getOffset.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.OffsetInfo;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.common.LongValidator;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A dialog for adding a new consumer.
 *
 */
public class AddConsumerDialog extends JDialog
{
    /**
     * Key under which loadDialog and saveDialog keep this dialog's stored settings.
     */
    private static final String dialogKey = "add_consumer";
    /**
     * Consumer name read from the field in save; it stays null until Add is pressed and is
     * assigned before validation, so a rejected attempt followed by a cancel still leaves that
     * text here.
     */
    protected String name;
    private ValidatingField offsetField;
    private ValidatingField consumerField;
    /**
     * Starts false, wantToExit sets it and a successful save clears it, so callers must check it
     * before trusting getName or getOffset.
     */
    private boolean cancelled = false;

    private Partition partition;
    
    private OffsetInfo offsetInfo;
    
    public AddConsumerDialog(Frame parent, Partition partition, OffsetInfo offsetInfo)
    {
    	// The true argument makes the dialog modal, so setVisible blocks the caller until dispose
    	// runs.
    	super(parent, I18NHelper.getUIString("addconsumerpanel_title"), true);
        
    	
        // Any exception while building is only printed; the dialog object is still created,
        // possibly without its layout, stored settings or close listener.
        try
        {
        	// Both are assigned before init, which reads partition and offsetInfo to fill the
        	// read-only fields, so neither may be null.
        	this.partition = partition;
        	this.offsetInfo = offsetInfo;
        	
            init();
            pack();
            // Runs after pack, so the packed size already exists when the stored settings under
            // dialogKey are applied.
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.5, parent);
            
            // Closing from the title bar goes through wantToExit, so it counts as a cancel and
            // also stores the dialog settings.
            this.addWindowListener(new WindowAdapter() {
				@Override
                public void windowClosing(WindowEvent ev) {
                    wantToExit();
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void init()
    {
        JPanel topicPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        
        topicPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_properties")));
        
        // Consumer name entry, checked by a StringValidator built with bounds 1 and 255.
        consumerField = new ValidatingField(new StringValidator(1, 255, false));
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        topicPanel.add(new JLabel(I18NHelper.getUIString("commonui_consumer")), constraints);
        // A label with gridwidth 1 followed by a component with REMAINDER ends the grid row,
        // giving one label-and-field row per entry; every row below repeats this pattern.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        topicPanel.add(consumerField, constraints);
        
        JTextField topicField = new JTextField();
        // The constraints object is shared by all rows, so each block resets every property;
        // without the reset, the weighty of 1.0 set for a filler would carry into the next row.
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        topicPanel.add(new JLabel(I18NHelper.getUIString("commonui_topic")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        topicPanel.add(topicField, constraints);
        // The topic name is for display only; it comes from the partition and cannot be edited.
        topicField.setText(partition.getTopic().getName());
        topicField.setEditable(false);
        
        // An empty label with weighty 1.0 takes all spare height, keeping the rows above pinned to
        // the top when the dialog grows.
        constraints.weighty = 1.0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        topicPanel.add(new JLabel("  "), constraints);
        
        JPanel offsetPanel = new JPanel(new GridBagLayout());
        
        offsetPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offset")));
        
        JTextField partitionField = new JTextField();
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_partition")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(partitionField, constraints);
        // String concatenation turns the partition id into text, so id 3 shows as 3.
        partitionField.setText(partition.getId() + "");
        partitionField.setEditable(false);
        
        JTextField startField = new JTextField();
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_start")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(startField, constraints);
        // First and last offsets are shown read-only for reference; nothing in this dialog
        // compares the entered offset against them.
        startField.setText(offsetInfo.getFirst() + "");
        startField.setEditable(false);
        
        JTextField endField = new JTextField();
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_end")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(endField, constraints);
        endField.setText(offsetInfo.getLast() + "");
        endField.setEditable(false);
       
        // The offset entry's LongValidator is given bounds 0 and Long.MAX_VALUE, so 42 lies in
        // range while -1 falls outside.
        offsetField = new ValidatingField(new LongValidator(0L, Long.MAX_VALUE, false));
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridwidth = 1;
        offsetPanel.add(new JLabel(I18NHelper.getUIString("commonui_offset")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(offsetField, constraints);
        
        
        constraints.weighty = 1.0;
        // Unlike the filler in the topic panel, this one fills in both directions.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        offsetPanel.add(new JLabel("  "), constraints);
        
       
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton okButton = new JButton(I18NHelper.getUIString("commonui_add"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        okButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> wantToExit());
        // The Escape binding fires on key release, set by the true argument, whenever any
        // component in the window has focus, and cancels just as the Cancel button does.
        this.getRootPane().registerKeyboardAction(Event -> wantToExit(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // JDialog's content pane uses BorderLayout by default, so topic fields sit on top, offsets
        // in the middle and buttons at the bottom.
        this.add(topicPanel, BorderLayout.NORTH);
        this.add(offsetPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    private void wantToExit()
    {
        cancelled = true;
        // Dialog settings are stored only when the key is not blank.
        if (!StringUtils.allWhitespace(dialogKey))
        {
            Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        }
        this.dispose();
    }

    /**
     * Package-private, so only code in this package reads the cancel state.
     */
    boolean isCancelled()
    {
        return cancelled;
    }
    
    /**
     * Overrides Component.getName to return the entered consumer name instead of a component name;
     * null before any save.
     */
    @Override
    public String getName()
    {
        return name;
    }
    
    /**
     * Parses the trimmed offset text on every call; text that is not a long, such as an empty
     * field, throws NumberFormatException, so call it only after a close that was not cancelled.
     */
    public Long getOffset() {
    	return Long.parseLong(offsetField.getText().trim());
    }

    private void save()
    {
        // The name is stored before the checks, so getName reflects the latest attempt.
        name = consumerField.getText();
        // A blank or whitespace-only name shows an error and returns, keeping the dialog open.
        if (StringUtils.allWhitespace(name))
        {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addconsumerpanel_noname"), "commonui_error");
            return;
        }
        
        // The offset check runs only once the name has passed; either failure leaves cancelled
        // unchanged and the dialog open.
        if (offsetField.isValid() == false)
        {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("addconsumerpanel_nooffset"), "commonui_error");
            return;
        }
        // cancelled is cleared before dispose, so the caller, resumed from the modal wait, sees a
        // confirmed result.
        cancelled = false;
        this.dispose();
    }
}
