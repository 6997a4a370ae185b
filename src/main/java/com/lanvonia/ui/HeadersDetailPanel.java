/*
 * Builds a read-only view of one message's headers for a partition. The constructor walks the
 * row's header map once and writes each key, a colon and the value into one text. It then puts
 * that text in a monospaced area inside a scroll pane.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.HexString;
import com.lanvonia.enums.StringType;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.common.UIUtils;

/**
 * Show the headers of a message, one a line, their values as text or as hex as the topic's header type says
 */
public class HeadersDetailPanel extends JPanel {

    public HeadersDetailPanel(Partition partition, DataRow dataRow) {
        // Decided once per panel from the partition, so every header of the message is shown the
        // same way.
        boolean hex = StringType.HEX.equals(partition.getHeaderType());
        JTextArea detailPanel = new JTextArea();
        StringBuilder b = new StringBuilder();
        // Lines come in whatever order the map returned by getHeadersMap iterates.
        for (Map.Entry<String, byte[]> header : dataRow.getHeadersMap().entrySet()) {
            byte[] value = header.getValue();
            b.append(header.getKey()).append(": ");
            // A header with a null value still gets its key and colon, followed by nothing.
            if (null != value) {
                b.append(hex ? HexString.bufferToHex(value, 0, value.length, true) : new String(value, StandardCharsets.UTF_8));
            }
            b.append("\n");
        }
        detailPanel.setText(b.toString());
        detailPanel.setEditable(false);
        UIUtils.setMonospaceFont(detailPanel);
        setLayout(new BorderLayout());
        add(new JScrollPane(detailPanel), BorderLayout.CENTER);
    }
}
