/*
 * Displays a byte array as a read-only hex dump: the bytes become one hex string first, which
 * formatHexString then cuts into lines that each start with an offset.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.lanvonia.common.HexString;
import com.lanvonia.ui.common.UIUtils;

/**
 * Shows bytes as hex, 16 bytes a line.
 */
public class HexDetailPanel extends JPanel {

	private static final int BYTES_PER_LINE = 16;

	public HexDetailPanel(byte[] bytes) {
		// A null array gives an empty string, which formatHexString turns into empty text because
		// its loop never runs.
		JTextArea detailPanel = new JTextArea(formatHexString(null == bytes ? "" : HexString.bufferToHex(bytes, 0, bytes.length, true)));
		detailPanel.setEditable(false);
		UIUtils.setMonospaceFont(detailPanel);
		setLayout(new BorderLayout());
		add(new JScrollPane(detailPanel), BorderLayout.CENTER);
	}

	/** Hex text as lines of 16 bytes, each line's offset first and its bytes apart. */
	public static String formatHexString(String hex) {
		StringBuilder b = new StringBuilder();
		// Each byte is two hex characters, so one line covers 32 characters of the input.
		int lineChars = BYTES_PER_LINE * 2;
		for (int line = 0; line * lineChars < hex.length(); line++) {
			b.append(String.format("%08X ", line * BYTES_PER_LINE));
			// Math.min stops the last cut at the end of the text, e.g. 20 bytes give a second line
			// of 4 bytes.
			String part = hex.substring(line * lineChars, Math.min(hex.length(), (line + 1) * lineChars));
			for (int i = 0; i < part.length(); i += 2)
				b.append(' ').append(part, i, Math.min(part.length(), i + 2));
			b.append('\n');
		}
		return b.toString();
	}
}
