/*
 * Maps Consumer objects onto a two-column table with a name column and an active column. It
 * supplies each cell's value and a localized header to the table code that uses it through
 * SoloTableFormat.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Consumer;
import com.lanvonia.ui.common.SoloTableFormat;

class ConsumerTableFormat implements SoloTableFormat {

	/**
	 * Column indices are 0 and 1, matching the count of 2 returned by getColumnCount.
	 */
	static final int NAME_COL =			 0;
	static final int ACTIVE_COL =		 1;
	
	public int getColumnCount() {
		return 2;
	}

		
	/**
	 * Returns null for a null or non-Consumer row, and an empty string for any column index other
	 * than the two defined.
	 */
	public Object getColumnValue(Object baseObject, int column) {
		Consumer temp = null;
		
		if (baseObject != null && baseObject instanceof Consumer) {
			temp = (Consumer)baseObject;
		} else {
			return null;
		}
		switch (column) {
		case NAME_COL:
			return temp.getName();
		case ACTIVE_COL:
			return temp.isActive();
		default:
			return "";
		}
	}

	public String getColumnName(int column) {
		switch (column) {
		case NAME_COL:
			return I18NHelper.getUIString("commonui_name");			
		case ACTIVE_COL:
			return I18NHelper.getUIString("commonui_active");
		default:
			return "";
		}
	}

}
