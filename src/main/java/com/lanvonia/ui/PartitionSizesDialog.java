/*
 * Lists partition sizes in a table inside a dialog centered on its parent, with a close button
 * that disposes it.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.PartitionSize;
import com.lanvonia.ui.common.SoloTable;

/**
 * The number of messages on each partition of a topic.
 */
public class PartitionSizesDialog extends JDialog {

	protected SoloTable<PartitionSize> table;

	/**
	 * The caller chooses through modal whether showing the dialog blocks until it is closed.
	 */
	public PartitionSizesDialog(Frame parent, boolean modal, List<PartitionSize> partitionSizes) {
		super(parent, I18NHelper.getUIString("partitionsizesdialog_title"), modal);
		table = new SoloTable<>(new PartitionSizesTableFormat(), true);
		// The table is filled once from the given list and is not refreshed while the dialog is
		// open.
		table.addAll(partitionSizes);
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		closeButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// A fixed 400 by 300 size rather than pack, so long lists scroll inside the table.
		setSize(400, 300);
		setLocationRelativeTo(parent);
	}
}
