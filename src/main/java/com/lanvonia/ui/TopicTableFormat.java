/*
 * Single-column table format that shows a Topic's name under a localized name heading.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.SoloTableFormat;

class TopicTableFormat implements SoloTableFormat {

    final static int NAME_COL=0;

    @Override
    public int getColumnCount() {
        return 1;
    }

    /**
     * Null or non-Topic rows give null. Any column other than NAME_COL gives an empty string.
     */
    public Object getColumnValue(Object baseObject, int column) {
        if ((null == baseObject) || !(baseObject instanceof Topic)) {
            return null;
        }
        Topic temp = (Topic) baseObject;


        switch (column) {
        case NAME_COL:
            return temp.getName();

        }

        return "";
    }

    public String getColumnName(int column) {
        switch (column) {
        case NAME_COL:
            return I18NHelper.getUIString("commonui_name");
        }
        return "";
    }

}
