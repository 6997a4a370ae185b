package com.lanvonia.ui.common;

/**
 * A whole number between min and max that fits an int; empty text only where it is allowed.
 */
public class IntegerValidator extends LongValidator {

	public IntegerValidator(int min, int max, boolean emptyAllowed) {
		super(min, max, emptyAllowed);
	}

	@Override
	public Object toNative(String text) {
		Long value = (Long) super.toNative(text);
		return null == value ? null : value.intValue();
	}
}
