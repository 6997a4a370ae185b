/*
 * Validates text as a long within min and max inclusive; blank text passes only when emptyAllowed
 * is set.
 */
package com.lanvonia.ui.common;

/**
 * A whole number between min and max; empty text only where it is allowed.
 */
public class LongValidator implements ValidatingField.Validator {

	private final long min;
	private final long max;
	private final boolean emptyAllowed;

	public LongValidator(long min, long max, boolean emptyAllowed) {
		this.min = min;
		this.max = max;
		this.emptyAllowed = emptyAllowed;
	}

	public boolean isValid(String text) {
		if (null == text || text.trim().isEmpty())
			return emptyAllowed;
		try {
			// The text is trimmed first. With a range of 1 to 10, " 5 " passes, "11" fails the
			// range and "5.0" fails parsing.
			long value = Long.parseLong(text.trim());
			return value >= min && value <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public Object toNative(String text) {
		// Blank text gives null, but non-numeric text makes Long.valueOf throw
		// NumberFormatException, so check isValid first.
		return null == text || text.trim().isEmpty() ? null : Long.valueOf(text.trim());
	}
}
