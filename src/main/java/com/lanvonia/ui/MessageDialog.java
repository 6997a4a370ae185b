/*
 * Wraps JOptionPane in static helpers that look up titles, and for all but showErrorDialog the
 * text too, with I18NHelper.getUIString before showing a modal box. showExceptionDialog turns a
 * throwable into text and hands it to showErrorDialog.
 */
package com.lanvonia.ui;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;

/**
 * The program's message boxes; texts and titles are keys of the string bundle.
 */
public class MessageDialog {

	public static void showMessageDialog(Component parent, String messageKey, String titleKey) {
		JOptionPane.showMessageDialog(parent, I18NHelper.getUIString(messageKey), I18NHelper.getUIString(titleKey),
				JOptionPane.INFORMATION_MESSAGE);
	}

	/** Shows a message already in the user's words. */
	public static void showErrorDialog(Component parent, String message, String titleKey) {
		JOptionPane.showMessageDialog(parent, message, I18NHelper.getUIString(titleKey), JOptionPane.ERROR_MESSAGE);
	}

	public static void showExceptionDialog(Component parent, Throwable ex, String titleKey) {
		String message = ex.getMessage();
		// When the message is all whitespace, the box shows the exception's simple class name
		// instead, e.g. NullPointerException.
		if (StringUtils.allWhitespace(message))
			message = ex.getClass().getSimpleName();
		showErrorDialog(parent, message, titleKey);
	}

	public static int showConfirmDialog(Component parent, String messageKey, String titleKey, int optionType,
			Object... args) {
		// Returns the value JOptionPane gives for the button pressed; args are passed to the
		// lookup of the message text.
		return JOptionPane.showConfirmDialog(parent, I18NHelper.getUIString(messageKey, args),
				I18NHelper.getUIString(titleKey), optionType, JOptionPane.QUESTION_MESSAGE);
	}
}
