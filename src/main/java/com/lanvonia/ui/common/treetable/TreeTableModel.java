package com.lanvonia.ui.common.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes have values in columns. The column whose class is TreeTableModel.class shows the tree.
 */
public interface TreeTableModel extends TreeModel {

	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);
}
