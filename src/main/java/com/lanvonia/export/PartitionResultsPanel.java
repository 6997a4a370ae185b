/*
 * Shows partition results in a titled, scrollable table formatted by PartitionResultTableFormat,
 * where one contiguous range of rows can be selected.
 */
package com.lanvonia.export;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class PartitionResultsPanel extends JPanel {
	
	private SoloTable<PartitionResult> table;

	public PartitionResultsPanel() {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_partitions")));
		table = new SoloTable<PartitionResult>(new PartitionResultTableFormat(), true, null, null);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		this.add(new JScrollPane(table), BorderLayout.CENTER);
	}
	
	/**
	 * Replaces rather than appends: the table is cleared before the new results are added.
	 */
	public void setPartitionResults(List<PartitionResult> partitionResults) {
		table.clear();
		table.addAll(partitionResults);
	}

}
