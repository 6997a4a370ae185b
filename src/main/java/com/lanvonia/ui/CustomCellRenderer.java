package com.lanvonia.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell's text on one line, the whole text (up to a limit) as its tool tip.
 */
public class CustomCellRenderer extends DefaultTableCellRenderer {

	private static final int MAX_TOOLTIP = 500;

	@Override
	protected void setValue(Object value) {
		String text = null == value ? "" : value.toString();
		setText(text.replace('\n', ' ').replace('\r', ' '));
		setToolTipText(text.isEmpty() ? null : text.length() > MAX_TOOLTIP ? text.substring(0, MAX_TOOLTIP) + "..." : text);
	}
}
