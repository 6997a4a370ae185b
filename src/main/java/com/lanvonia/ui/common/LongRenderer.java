/*
 * Table cell renderer that right-aligns numbers and formats them through I18NHelper.formatLong.
 */
package com.lanvonia.ui.common;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.lanvonia.common.I18NHelper;

/**
 * Shows whole numbers right aligned, with digit grouping.
 */
public class LongRenderer extends DefaultTableCellRenderer {

	public LongRenderer() {
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		// Any Number is cut to a long first; null shows as empty, and any other value shows its
		// toString.
		setText(value instanceof Number ? I18NHelper.formatLong(((Number) value).longValue()) : null == value ? "" : value.toString());
	}
}
