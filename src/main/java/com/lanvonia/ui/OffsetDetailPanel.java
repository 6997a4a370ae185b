/*
 * Builds a read-only, monospaced text view of one record's position and sizes, one "label: value"
 * line each: the partition id when asked for, the offset in localized decimal and in hex, the key
 * length only when the row has a key, and the value length.
 */
package com.lanvonia.ui;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.UIUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Show the detail information for a message offset
 */
public class OffsetDetailPanel extends JPanel {

    /**
     * dataRow is read unconditionally and so must not be null; showPartition only controls whether
     * the partition line is written.
     */
    public OffsetDetailPanel(boolean showPartition, DataRow dataRow) {
        JTextArea detailPanel = new JTextArea();
        StringBuilder b = new StringBuilder();
        if (showPartition) {
            b.append(I18NHelper.getUIString("commonui_partition"))
                    .append(": ")
                    .append(dataRow.getPartition().getId())
                    .append("\n");
        }
        b.append(I18NHelper.getUIString("commonui_offset"))
                .append(": ")
                .append(I18NHelper.formatLong(dataRow.getOffset()))
                .append("\n");
        // Long.toHexString adds no prefix or padding, so offset 255 shows as ff, and a negative
        // offset would show its 64-bit two's-complement form.
        b.append(I18NHelper.getUIString("commonui_offset_hex"))
                .append(": ")
                .append(Long.toHexString(dataRow.getOffset()))
                .append("\n");

        // Rows without a key get no key-length line at all rather than a zero length.
        if (dataRow.hasKey()) {
            b.append(I18NHelper.getUIString("commonui_key_length"))
                    .append(": ")
                    .append(I18NHelper.formatLong(dataRow.getKey().getLength()))
                    .append("\n");
        }
        b.append(I18NHelper.getUIString("commonui_value_length"))
                .append(": ")
                .append(I18NHelper.formatLong(dataRow.getMessage().getLength()))
                .append("\n");
        detailPanel.setText(b.toString());
        // Not editable so the text can still be selected and copied but not changed.
        detailPanel.setEditable(false);
        UIUtils.setMonospaceFont(detailPanel);
        setLayout(new BorderLayout());
        add(new JScrollPane(detailPanel), BorderLayout.CENTER);

    }
}
