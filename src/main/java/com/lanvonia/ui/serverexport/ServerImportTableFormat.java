/*
 * Maps ServerConnectionImportWrapper rows onto a two-column table of name and import flag, reading
 * and writing cells through the wrapper and taking headers from localized UI strings.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.SoloWritableTableFormat;

class ServerImportTableFormat implements SoloWritableTableFormat {
	
	static final int NAME_COL = 0;
	static final int IMPORT_COL = 1;
	
	public ServerImportTableFormat() {
		super();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public boolean isEditable(Object baseObject, int x) {
		// Any non-negative column counts as editable, so both name and import can change.
		return x >= 0 ? true : false;
	}

	@Override
	public Object setColumnValue(Object baseObject, Object newValue, int column) {
		// Objects of other types, like null, are left untouched and yield null.
		if (baseObject != null && baseObject instanceof ServerConnectionImportWrapper) {
			ServerConnectionImportWrapper temp = (ServerConnectionImportWrapper) baseObject;
			switch (column) {
				case NAME_COL:
					temp.setName((String)newValue);
					break;
				case IMPORT_COL:
					// newValue must be a Boolean here, or the cast throws ClassCastException.
					temp.setImport((Boolean)newValue);
					break;
			}
			
			return baseObject;
		}
		
		return null;
	}

	@Override
	public Object getColumnValue(Object baseObject, int column) {
		if (baseObject != null && baseObject instanceof ServerConnectionImportWrapper) {
			ServerConnectionImportWrapper temp = (ServerConnectionImportWrapper) baseObject;
			switch (column) {
				case NAME_COL:
					return temp.getName();
				case IMPORT_COL:
					return temp.isImport();
			}
			// An unknown column of a wrapper yields an empty string, unlike a non-wrapper's null.
			return "";
		}
		else {
			return null;
		}
	}
	
	public String getColumnName(int iColumn) {
		switch (iColumn) {
		case NAME_COL:
			return I18NHelper.getUIString("commonui_name");
		case IMPORT_COL:
			return I18NHelper.getUIString("commonui_import");
		}
		// Unknown column indices get a blank header instead of an exception.
		return "";
	}
}
