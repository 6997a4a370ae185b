/*
 * Maps header rows onto a two-column Glazed Lists table of key and value. Rows that are not
 * HeaderWrapper give null, and unknown column indexes give an empty string.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.lanvonia.common.I18NHelper;

/**
 * Table format for the list of headers.
 *
 */
class AddHeaderTableFormat implements TableFormat {

    private static final int KEY_COL     = 0;
    private static final int VALUE_COL   = 1;

    @Override
    public int getColumnCount() {
        // Must stay in step with the two column constants above.
        return 2;
    }

    public Object getColumnValue(Object baseObject, int column)
    {
        // Any other row type yields null for every column, so the cast below is reached only with
        // a HeaderWrapper.
        if (!(baseObject instanceof HeaderWrapper)) return null;
        HeaderWrapper temp = (HeaderWrapper)baseObject;
        switch (column)
        {
        case KEY_COL:
            return temp.key();
        case VALUE_COL:
            return temp.getValue();
        default:
            return "";
        }
    }

    public String getColumnName(int iColumn)
    {
        switch (iColumn)
        {
        case KEY_COL:
            return I18NHelper.getUIString("commonui_key");
        case VALUE_COL:
            return I18NHelper.getUIString("commonui_value");
        default:
            return "";
        }
    }
}
