/*
 * Builds a read-only text panel that shows a data row's timestamp in local time, in UTC and as raw
 * milliseconds. The two date lines appear only when the row has a date.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.UIUtils;

/**
 * Show the timestamp of a message, in local time, in UTC and in milliseconds
 */
public class TimestampDetailPanel extends JPanel {

    public TimestampDetailPanel(DataRow dataRow) {
        JTextArea detailPanel = new JTextArea();
        StringBuilder b = new StringBuilder();
        // Without a date object, only the milliseconds line is written.
        if (null != dataRow.getTimestampAsDate()) {
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
            // This uses the same pattern as the local format. The only difference is the UTC zone
            // set below, so the two lines differ only in offset and zone name.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            b.append(I18NHelper.getUIString("commonui_timestamp")).append(": ")
                    .append(local.format(dataRow.getTimestampAsDate())).append("\n");
            b.append(I18NHelper.getUIString("commonui_timestamp_utc")).append(": ")
                    .append(utc.format(dataRow.getTimestampAsDate())).append("\n");
        }
        // The raw millisecond value is written in every case.
        b.append(I18NHelper.getUIString("commonui_timestamp_millis")).append(": ")
                .append(dataRow.getTimestamp()).append("\n");
        detailPanel.setText(b.toString());
        detailPanel.setEditable(false);
        UIUtils.setMonospaceFont(detailPanel);
        setLayout(new BorderLayout());
        add(new JScrollPane(detailPanel), BorderLayout.CENTER);
    }
}
