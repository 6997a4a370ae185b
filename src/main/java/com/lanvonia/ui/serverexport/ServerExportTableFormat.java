/*
 * Table format for the export dialog's two columns: the connection name, read-only, and an
 * editable export flag written straight into the ServerConnectionExportWrapper row.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.SoloWritableTableFormat;

class ServerExportTableFormat implements SoloWritableTableFormat {

	static final int NAME_COL 					= 0;
	static final int EXPORT_COL 				= 1;

	public ServerExportTableFormat() {

	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	public boolean isEditable(Object baseObject, int x) {
		
		boolean isNodeEditable = false;
		
		// Any index from EXPORT_COL up counts as editable; with two columns that is only the
		// export column.
		if (x >= EXPORT_COL) {
			isNodeEditable = true;
		}

		return isNodeEditable;
	}
	
	public Object setColumnValue(Object baseObject, Object newValue, int column) {
		
		// Non-wrapper rows yield null; for the name column the value is ignored and the row
		// returned unchanged.
		if (baseObject == null || !(baseObject instanceof ServerConnectionExportWrapper)) {
			return null;
		}
		
		ServerConnectionExportWrapper wrapper = (ServerConnectionExportWrapper) baseObject;
		
		switch (column) {
		case EXPORT_COL:
			wrapper.setExport((Boolean) newValue);
		}
		
		return baseObject;
	}

	public Object getColumnValue(Object baseObject, int column) {
		
		if (baseObject == null || !(baseObject instanceof ServerConnectionExportWrapper)) {
			return null;
		}
		
		ServerConnectionExportWrapper wrapper = (ServerConnectionExportWrapper) baseObject;
		
		switch (column) {
		
			case NAME_COL:
				return wrapper.getName();
			case EXPORT_COL:
				return wrapper.isExport();
	
		}

		// Unknown columns give an empty string rather than null.
		return "";		
	}

	
	public String getColumnName(int iColumn) {
		
		switch (iColumn) {
		
			case NAME_COL:
				return I18NHelper.getUIString("commonui_name");
			case EXPORT_COL:
				return I18NHelper.getUIString("commonui_export");
			
		}

		return "";
		
	}

}
