/*
 * Forms the results page of the find wizard: a read-only summary showing the start, time taken,
 * messages searched and messages found, placed above the per-partition matches panel. setResults
 * fills both from one FindResults, and saveDivider passes through to the matches panel.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.I18NHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FindMessagesResultsPanel extends JPanel {

    protected JDialog parentDialog;
    protected FindMessagesSettings settings;
    protected JTextField startField;
    protected JTextField timeTakenField;
    protected JTextField messagesSearchedField;
    protected JTextField messagesFoundField;
    protected FindMessagesPartitionResultsPanel partitionsPanel;

    public FindMessagesResultsPanel(JDialog parentDialog, FindMessagesSettings settings) {
        this.parentDialog = parentDialog;
        this.settings = settings;
        JPanel summaryPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        summaryPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_summary")));
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 0.1D;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.weightx = 1.0D;
        summaryPanel.add(new JLabel(I18NHelper.getUIString("finddialog_start_date")), constraints);
        startField = new JTextField();
        startField.setEditable(false);
        // REMAINDER ends the grid row, so each label and field pair takes one row; gridwidth is
        // set back to 1 before the next label.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        summaryPanel.add(startField, constraints);
        constraints.gridwidth = 1;
        summaryPanel.add(new JLabel(I18NHelper.getUIString("finddialog_time_taken")), constraints);
        timeTakenField = new JTextField();
        timeTakenField.setEditable(false);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        summaryPanel.add(timeTakenField, constraints);
        constraints.gridwidth = 1;
        summaryPanel.add(new JLabel(I18NHelper.getUIString("finddialog_messages_searched")), constraints);
        messagesSearchedField = new JTextField();
        messagesSearchedField.setEditable(false);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        summaryPanel.add(messagesSearchedField, constraints);
        constraints.gridwidth = 1;
        summaryPanel.add(new JLabel(I18NHelper.getUIString("finddialog_messages_found")), constraints);
        messagesFoundField = new JTextField();
        messagesFoundField.setEditable(false);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        summaryPanel.add(messagesFoundField, constraints);
        // PARTITIONS PANEL
        partitionsPanel = new FindMessagesPartitionResultsPanel(settings);

        // The summary fills only horizontally with a small vertical weight, so almost all extra
        // height goes to the matches panel below, which has a weight of 1.0 and fills both ways.
        setLayout(new GridBagLayout());
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0.01d;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(summaryPanel, constraints);
        constraints.weighty = 1.0d;
        constraints.fill = GridBagConstraints.BOTH;
        add(partitionsPanel, constraints);
    }

    /**
     * Called by the dialog on close so the matches splitter position is saved.
     */
    void saveDivider() {
        partitionsPanel.saveDivider();
    }

    /**
     * The summary values are turned into text with toString or string concatenation, with no unit
     * or number formatting. The partition results are then handed down, which rebuilds the matches
     * table.
     */
    public void setResults(FindResults results) {
        startField.setText(results.getStart().toString());
        timeTakenField.setText(results.getTimeTaken()+"");
        messagesSearchedField.setText(results.getTotalMessagesSearched()+"");
        messagesFoundField.setText(results.getTotalMessagesFound()+"");
        partitionsPanel.setPartitionResults(results.getPartitionResults());
    }
}
