/*
 * Renders row numbers for a row header column, with one label reused for every cell and styled
 * once from the table's header.
 */
package com.lanvonia.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the row number, looking like the table's header.
 */
public class RowHeaderRenderer extends JLabel implements TableCellRenderer {

	public RowHeaderRenderer(JTable table) {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.RIGHT);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setBackground(table.getTableHeader().getBackground());
		setForeground(table.getTableHeader().getForeground());
		// Colors and font are read only here, so later changes to the header are not picked up.
		setFont(table.getTableHeader().getFont());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Swing rows are zero-based, so row 0 shows as '1 ', and the trailing space keeps the
		// number off the right border.
		setText((row + 1) + " ");
		return this;
	}
}
