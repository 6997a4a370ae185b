package com.lanvonia.ui.common;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.lanvonia.common.I18NHelper;

/**
 * A text field whose text a Validator checks as it is typed; invalid text shows in red.
 */
public class ValidatingField extends JTextField {

	/** Checks a field's text and turns it into its value. */
	public interface Validator {
		boolean isValid(String text);

		Object toNative(String text);
	}

	private final Validator validator;

	public ValidatingField(Validator validator) {
		this.validator = validator;
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				showValidity();
			}

			public void removeUpdate(DocumentEvent e) {
				showValidity();
			}

			public void changedUpdate(DocumentEvent e) {
				showValidity();
			}
		});
	}

	private void showValidity() {
		setForeground(isValid() ? UIManager.getColor("TextField.foreground") : Color.RED);
	}

	/** Whether the text is valid for this field. */
	@Override
	public boolean isValid() {
		return null == validator || validator.isValid(getText());
	}

	/** The value of the text; an exception when the text is not valid. */
	public Object getNativeValue() throws Exception {
		if (!isValid())
			throw I18NHelper.createException("umessages", "validatingfield_invalid_value", getText());
		return getNativeValueNoCheck();
	}

	/** The value of the text, null when it has none. */
	public Object getNativeValueNoCheck() {
		try {
			return null == validator ? getText() : validator.toNative(getText());
		} catch (Exception e) {
			return null;
		}
	}
}
