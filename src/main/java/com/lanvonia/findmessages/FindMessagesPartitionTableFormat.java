/*
 * Gives the partition picker table two columns: a read-only partition id and an editable
 * "included" flag, which is written straight back to the PartitionWrapper.
 */
package com.lanvonia.findmessages;

import ca.odell.glazedlists.gui.WritableTableFormat;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.export.PartitionWrapper;

public class FindMessagesPartitionTableFormat implements WritableTableFormat {

    static final int ID_COL = 0;
    static final int INCLUDED_COL = 1;

    public int getColumnCount() {
        return 2;
    }

    /**
     * Only the included column can be edited, so the id column stays fixed.
     */
    public boolean isEditable(Object baseObject, int x) {
        return x == INCLUDED_COL;
    }

    /**
     * Returns null for a null or non-wrapper object, and an empty string for a column number other
     * than the two defined ones.
     */
    public Object getColumnValue(Object baseObject, int column) {
        if (baseObject != null && baseObject instanceof PartitionWrapper) {
            PartitionWrapper temp = (PartitionWrapper) baseObject;
            switch (column) {
                case ID_COL:
                    return temp.getId();
                case INCLUDED_COL:
                    return temp.getIncluded();
            }
            return "";
        }
        return null;
    }

    /**
     * An edit to the included column casts the new value to Boolean and stores it on the wrapper.
     * Any other column changes nothing, but the same wrapper is still returned.
     */
    public Object setColumnValue(Object baseObject, Object newValue, int column) {
        if (baseObject != null && baseObject instanceof PartitionWrapper) {
            PartitionWrapper temp = (PartitionWrapper) baseObject;
            switch (column) {
                case INCLUDED_COL:
                    temp.setIncluded((Boolean) newValue);
            }
            return temp;
        }
        return null;
    }

    public String getColumnName(int column) {
        switch (column) {
            case ID_COL:
                return I18NHelper.getUIString("commonui_partition_id");
            case INCLUDED_COL:
                return I18NHelper.getUIString("commonui_search");
            default:
                return "";
        }
    }
}
