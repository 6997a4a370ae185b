/*
 * Table format with two columns, a property's name and its value, for SystemProperty rows.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.SoloTableFormat;

class SystemPropertiesTableFormat implements SoloTableFormat {

    static final int NAME_COL = 0;
    static final int VALUE_COL = 1;

    @Override
    public int getColumnCount() {
        return 2;
    }

    public Object getColumnValue(Object baseObject, int column) {
        // A row that is null or not a SystemProperty shows empty cells.
        if ((null == baseObject) || !(baseObject instanceof SystemProperty)) {
            return null;
        }
        SystemProperty temp = (SystemProperty) baseObject;
        // Any column other than NAME_COL gives the value, so only columns 0 and 1 are meant.
        return column == NAME_COL ? temp.getName() : temp.getValue();
    }

    public String getColumnName(int column) {
        // The same test as in getColumnValue: any column but 0 is titled as the value.
        return I18NHelper.getUIString(column == NAME_COL ? "commonui_name" : "commonui_value");
    }
}
