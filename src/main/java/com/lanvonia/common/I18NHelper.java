/*
 * Looks up text by key in a resource bundle and fills placeholders with MessageFormat when
 * arguments are given. It also wraps looked-up text in exceptions, formats longs for the default
 * locale and loads images from the class path.
 */
package com.lanvonia.common;

import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Text of the user interface and messages, from the umessages bundle.
 */
public class I18NHelper {

	public static final String UI_BUNDLE = "umessages";

	public static String getUIString(String key, Object... args) {
		return getString(UI_BUNDLE, key, args);
	}

	public static String getString(String bundle, String key, Object... args) {
		String text;
		try {
			text = ResourceBundle.getBundle(bundle).getString(key);
		} catch (MissingResourceException e) {
			// A missing bundle or key returns the key itself, so callers show the key instead of
			// failing.
			return key;
		}
		// Without arguments the text is returned raw, so its apostrophes and braces are not read
		// as MessageFormat syntax.
		return null == args || args.length == 0 ? text : MessageFormat.format(text, args);
	}

	public static Exception createException(String key) {
		return new Exception(getUIString(key));
	}

	public static Exception createException(String bundle, String key, Object... args) {
		return new Exception(getString(bundle, key, args));
	}

	public static String formatLong(long value) {
		return NumberFormat.getIntegerInstance().format(value);
	}

	public static ImageIcon getImage(String name) {
		URL url = I18NHelper.class.getResource("/images/" + name);
		return null == url ? null : new ImageIcon(url);
	}
}
