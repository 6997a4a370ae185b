/*
 * Formats match rows into four columns for results that show no key: partition id, offset, value
 * and timestamp. The value bytes are shown either as a String built from the bytes or as hex,
 * depending on the flag passed in.
 */
package com.lanvonia.findmessages;

import ca.odell.glazedlists.gui.TableFormat;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.Environment;
import com.lanvonia.common.HexString;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.ui.BaseDataRowFormat;

public class FindMessagesResultNoKeyTableFormat extends BaseDataRowFormat implements TableFormat {
    /**
     * The column positions fix the order shown in the table; getColumnValue and getColumnName must
     * use the same constants.
     */
    static final int PARTITION_COL = 0;
    static final int OFFSET_COL = 1;
    static final int VALUE_COL = 2;
    static final int TIMESTAMP_COL = 3;
    private final boolean valueString;
    private final boolean showMs;

    public FindMessagesResultNoKeyTableFormat(boolean valueString) {
        this.valueString = valueString;
        // Read once at construction, so a change to the milliseconds setting affects only formats
        // created later; the results panel creates a new format for each results set.
        this.showMs = Environment.getEnv().getUserSettings().getBooleanSetting(UserSettings.KEY_MSG_SHOW_TIMESTAMP_MS);
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Anything that is not a DataRow, including null, gives null instead of a cell value.
     */
    public Object getColumnValue(Object baseObject, int column) {
        if (!(baseObject instanceof DataRow)) {
            return null;
        }

        DataRow temp = (DataRow) baseObject;
        switch (column) {
            case PARTITION_COL:
                return temp.getPartition().getId();
            case OFFSET_COL:
                return temp.getOffset();
            case VALUE_COL:
                // A null message, null bytes or a zero-length array shows as an empty string
                // rather than empty text or empty hex.
                if (temp.getMessage() != null && temp.getMessage().getMessage() != null && temp.getMessage().getMessage().length >= 1) {
                    if (valueString) {
                        // new String(byte[]) decodes with the platform default charset, so bytes
                        // outside that charset show as replacement characters.
                        return new String(temp.getMessage().getMessage());
                    } else {
                        return HexString.bufferToHex(temp.getMessage().getMessage());
                    }
                }
                return "";

            case TIMESTAMP_COL:
                // The date is formatted by the inherited format method, with milliseconds shown or
                // hidden according to showMs.
                return format(temp.getTimestampAsDate(), showMs);
            default:
                return "";
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case PARTITION_COL:
                return I18NHelper.getUIString("commonui_partition");
            case OFFSET_COL:
                return I18NHelper.getUIString("commonui_offset");
            case VALUE_COL:
                return I18NHelper.getUIString("commonui_value");
            case TIMESTAMP_COL:
                return I18NHelper.getUIString("commonui_timestamp");
            default:
                return "";
        }
    }
}
