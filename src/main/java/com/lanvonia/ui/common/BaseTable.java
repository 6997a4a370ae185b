package com.lanvonia.ui.common;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The program's tables: rows as high as their font.
 */
public class BaseTable extends JTable {

	/**
	 * Both constructors only delegate to JTable.
	 */
	public BaseTable() {
		super();
	}

	public BaseTable(TableModel model) {
		super(model);
	}
}
