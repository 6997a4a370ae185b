/*
 * Maps AclBindingWrapper rows onto six table columns, giving each column a localized header and
 * each cell the value of the matching getter.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.AclBindingWrapper;
import com.lanvonia.ui.common.SoloTableFormat;

class ACLTableFormat implements SoloTableFormat {
	/**
	 * Column indexes 0 to 5 are shared by getColumnValue and getColumnName, and getColumnCount
	 * must stay in step with them.
	 */
	static final int RESOURCE_TYPE_COL = 0;
	static final int RESOURCE_NAME_COL = 1;
	static final int PRINCIPAL_COL = 2;
	static final int HOST_COL = 3;
	static final int OPERATION_COL = 4;
	static final int PERMISSION_TYPE_COL = 5;

	@Override
	public int getColumnCount() {
		return 6;
	}

	public Object getColumnValue(Object baseObject, int column) {
		if (baseObject == null || !(baseObject instanceof AclBindingWrapper)) {
			// Null or non-wrapper rows yield null, whereas a column index outside 0 to 5 falls
			// through to an empty string.
			return null;
		}
		AclBindingWrapper temp = (AclBindingWrapper) baseObject;

		switch (column) {
		case RESOURCE_TYPE_COL:
			return temp.getResourceType();
		case RESOURCE_NAME_COL:
			return temp.getResourceName();
		case PRINCIPAL_COL:
			return temp.getPrincipal();
		case HOST_COL:
			return temp.getHost();
		case OPERATION_COL:
			return temp.getOperation();
		case PERMISSION_TYPE_COL:
			return temp.getPermissionType();
		}

		return "";
	}

	public String getColumnName(int column) {
		switch (column) {
		case RESOURCE_TYPE_COL:
			return I18NHelper.getUIString("commonui_resource_type");
		case RESOURCE_NAME_COL:
			return I18NHelper.getUIString("commonui_resource_name");
		case PRINCIPAL_COL:
			return I18NHelper.getUIString("commonui_principal");
		case HOST_COL:
			return I18NHelper.getUIString("commonui_host");
		case OPERATION_COL:
			return I18NHelper.getUIString("commonui_operation");
		case PERMISSION_TYPE_COL:
			return I18NHelper.getUIString("commonui_permission_type");
		}

		// Unknown column indexes get an empty header.
		return "";
	}
}
