/*
 * Turns text typed in a monospaced area into lists of key and message byte arrays. save parses
 * every line first and only then replaces both lists, so the getters return the result of the last
 * save that succeeded. A line that fails to parse throws and leaves the previous lists in place.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.lanvonia.common.HexString;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.ui.common.UIUtils;

/**
 * Messages typed one a line: a key, a value, or both split by a separator, as text or hex.
 */
public class MultiMessagePanel extends JPanel {

	/**
	 * Ten rows by sixty columns is the area's preferred size.
	 */
	protected JTextArea textArea = new JTextArea(10, 60);
	private List<byte[]> keys = new ArrayList<>();
	private List<byte[]> messages = new ArrayList<>();

	public MultiMessagePanel() {
		super(new BorderLayout());
		UIUtils.setMonospaceFont(textArea);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	/** Reads the lines into keys and messages; blank lines are skipped. */
	public void save(boolean keyFirst, boolean hasKey, boolean hasMessage, String separator, boolean hex) throws Exception {
		List<byte[]> newKeys = new ArrayList<>();
		List<byte[]> newMessages = new ArrayList<>();
		// Splits on LF or CRLF, so text with Windows line ends parses the same.
		String[] lines = textArea.getText().split("\\r?\\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (StringUtils.allWhitespace(line))
				continue;
			if (hasKey && hasMessage) {
				int index = line.indexOf(separator);
				// Only the first separator splits the line and the rest stays in the second part,
				// e.g. 'a:b:c' with ':' gives 'a' and 'b:c'.
				if (index < 0)
					throw I18NHelper.createException("umessages", "multimessagepanel_no_separator_in_line", i + 1);
				String first = line.substring(0, index);
				String second = line.substring(index + separator.length());
				newKeys.add(toBytes(keyFirst ? first : second, hex));
				newMessages.add(toBytes(keyFirst ? second : first, hex));
			} else if (hasKey) {
				newKeys.add(toBytes(line, hex));
			} else {
				newMessages.add(toBytes(line, hex));
			}
		}
		keys = newKeys;
		messages = newMessages;
	}

	private static byte[] toBytes(String text, boolean hex) throws Exception {
		// Whitespace is removed before hex decoding, so '0a 1b' and '0a1b' give the same two
		// bytes.
		return hex ? HexString.hexToBuffer(text.replaceAll("\\s", "")) : text.getBytes(StandardCharsets.UTF_8);
	}

	public List<byte[]> getKeys() {
		return keys;
	}

	public List<byte[]> getMessages() {
		return messages;
	}
}
