/*
 * Static Swing helpers for building and styling components, such as padding labels, monospace
 * fonts and toolbar-style buttons. Also covers combo box checks and the listener wiring for combo
 * boxes. Button styling and the SASL help text depend on the operating system or look and feel
 * that Environment reports.
 */
package com.lanvonia.ui.common;

import com.lanvonia.common.Environment;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class UIUtils {

	public static JLabel paddingLabel() {
		return new JLabel(" ");
	}

	/**
	 * Uses a size of 11 when none is given.
	 */
	public static void setMonospaceFont(JComponent area) {
		setMonospaceFont(area, 11);
	}

	public static void setMonospaceFont(JComponent area, int size) {
		try {
			Font temp = new Font("Monospaced", Font.PLAIN, size);
			area.setFont(temp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Under Mac Aqua the button gets a Quaqua client property for its style. Elsewhere the
	 * preferred size is padded around the icon, so a 16x16 icon gives 36x20. A button without an
	 * icon keeps its size.
	 */
	public static JButton setQueryPanelButton(JButton b) {
		if (Environment.getEnv().isMACAqua()) {
			b.putClientProperty("Quaqua.Button.style", "toolBarTab");
		} else {
			Icon temp = b.getIcon();
			if (null != temp)
				b.setPreferredSize(new Dimension(temp.getIconWidth() + 20, temp.getIconHeight() + 4));
		}
		return b;
	}

	public static JToggleButton setQueryPanelButton(JToggleButton b) {
		if (Environment.getEnv().isMACAqua()) {
			b.putClientProperty("Quaqua.Button.style", "toolBarTab");
		} else {
			Icon temp = b.getIcon();
			if (null != temp)
				b.setPreferredSize(new Dimension(temp.getIconWidth() + 20, temp.getIconHeight() + 4));
		}
		return b;
	}

	/**
	 * Falls back to Courier New when the current look and feel defines no TextField.font.
	 */
	public static String getDefaultFont() {
		Font font = UIManager.getDefaults().getFont("TextField.font");
		if (font != null)
			return font.getName();
		return "Courier New";
	}

	/**
	 * A null item is never found. Matching uses item.equals, so the combo's items need not be the
	 * same instances.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean comboContainsItem(JComboBox cb, Object item) {

		if (null == item)
			return false;

		for (int i = 0; i < cb.getItemCount(); i++) {
			if (item.equals(cb.getItemAt(i)))
				return true;
		}

		return false;
	}

	/**
	 * Adds a mouse listener to every combobox sub component.
	 */
	public static void addMouseListener(JComboBox comboBox, MouseListener listener) {
		// Reaches only the combo's direct child components, such as its arrow button and editor,
		// and not the combo itself.
		Component[] cs = comboBox.getComponents();
		for (Component c : cs) {
			c.addMouseListener(listener);
		}
	}

	@SuppressWarnings("deprecation")
	public static String getPassword(JPasswordField f) {

		return f.getText();

	}

	/**
	 * Picks the message by operating system; Windows is checked first and any system other than
	 * Windows or Mac gets the last text.
	 */
	public static String getSASLError() {

		String ret = "";

		if (Environment.getEnv().isWindows()) {
			ret = "With SASL, you must specify JAAS config in the UI or start Offset Explorer by passing in JAAS config file: offsetexplorer.exe -J-Djava.security.auth.login.config=c:/client_jaas.conf";
		} else if (Environment.getEnv().isMAC()) {
			ret = "With SASL, you must specify JAAS config in the UI or start Offset Explorer on command line using lanvonia.sh in /Applications/Offset Explorer.app/Contents/java/app folder (edit client_jaas.conf first)";
		} else {
			ret = "With SASL, you must specify JAAS config in the UI or start Offset Explorer by passing in JAAS config file: offsetexplorer -J-Djava.security.auth.login.config=/client_jaas.conf";
		}

		return ret;

	}

}
