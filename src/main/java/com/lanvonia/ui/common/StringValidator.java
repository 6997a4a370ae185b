package com.lanvonia.ui.common;

/**
 * Text of a length between min and max; empty text only where it is allowed.
 */
public class StringValidator implements ValidatingField.Validator {

	private final int min;
	private final int max;
	private final boolean emptyAllowed;

	public StringValidator(int min, int max, boolean emptyAllowed) {
		this.min = min;
		this.max = max;
		this.emptyAllowed = emptyAllowed;
	}

	public boolean isValid(String text) {
		if (null == text || text.isEmpty())
			return emptyAllowed;
		return text.length() >= min && text.length() <= max;
	}

	public Object toNative(String text) {
		return text;
	}
}
