package com.lanvonia.ui;

import com.lanvonia.common.DataRow;

import ca.odell.glazedlists.gui.TableFormat;

/**
 * The format of a data table before any row is read: no columns.
 */
public class EmptyTableFormat implements TableFormat<DataRow> {

	public int getColumnCount() {
		return 0;
	}

	public String getColumnName(int column) {
		return "";
	}

	public Object getColumnValue(DataRow row, int column) {
		return null;
	}
}
