/*
 * A Swing panel offering setDataRows, which takes a list of data rows with their columns.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Column;
import com.lanvonia.common.DataRow;

import java.util.List;

import javax.swing.JPanel;

class SelectionSummaryPanel extends JPanel
{
	/**
	 * Create the panel.
	 */
	public SelectionSummaryPanel()
	{
		
	}
	
	public void setDataRows(List<DataRow> rows, List<Column> cols)
	{
	}
}
