package com.lanvonia.ui.common;

import javax.swing.JTable;

/**
 * Helpers for the program's tables.
 */
public class TableUtils {

	/** Ends an edit in progress so that its value reaches the table's objects. */
	public static void stopCellEditing(JTable table) {
		if (table.isEditing() && null != table.getCellEditor())
			table.getCellEditor().stopCellEditing();
	}
}
