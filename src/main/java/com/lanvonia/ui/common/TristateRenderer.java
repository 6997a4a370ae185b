package com.lanvonia.ui.common;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A check box for a Boolean cell; a null value shows as a disabled box.
 */
public class TristateRenderer extends JCheckBox implements TableCellRenderer {

	public TristateRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setSelected(Boolean.TRUE.equals(value));
		setEnabled(null != value);
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
