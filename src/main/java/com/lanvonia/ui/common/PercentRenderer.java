/*
 * Table cell renderer that right-aligns a number as a percentage in the default locale.
 */
package com.lanvonia.ui.common;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a fraction (0 to 1) as a percentage.
 */
public class PercentRenderer extends DefaultTableCellRenderer {

	public PercentRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		// A non-number, including null, shows as empty; 0.25 formats as 25% in an English locale.
		setText(value instanceof Number ? NumberFormat.getPercentInstance().format(((Number) value).doubleValue()) : "");
	}
}
