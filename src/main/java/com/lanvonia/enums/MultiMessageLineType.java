/*
 * Chooses which parts of a message go on a line (keys, values, or both in a set order) and answers
 * those questions through boolean helpers as well as a localized label.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum MultiMessageLineType
{
	KEYS,					// just keys
	VALUES,					// just values
	KEYS_VALUES,			// keys & values - keys first
	VALUES_KEYS;			// values & keys - values first

	public String toString()
	{
		if (this.equals(MultiMessageLineType.KEYS))
		{
			return (I18NHelper.getUIString("commonui_key"));
		}
		else if (this.equals(MultiMessageLineType.VALUES))
		{
			return (I18NHelper.getUIString("commonui_value"));
		}
		else if (this.equals(MultiMessageLineType.KEYS_VALUES))
		{
			return (I18NHelper.getUIString("commonui_keys_plus_messages"));
		}
		else
		{
			return (I18NHelper.getUIString("commonui_messages_plus_keys"));
		}
	}

	public boolean hasBoth()
	{
		return (this.equals(MultiMessageLineType.KEYS_VALUES) || this.equals(MultiMessageLineType.VALUES_KEYS));
	}

	/**
	 * True for KEYS, KEYS_VALUES and VALUES_KEYS; hasMessage mirrors this by excluding KEYS
	 * instead.
	 */
	public boolean hasKey()
	{
		return (!this.equals(MultiMessageLineType.VALUES));
	}

	public boolean hasMessage()
	{
		return (!this.equals(MultiMessageLineType.KEYS));
	}

	/**
	 * True for KEYS and KEYS_VALUES; false for VALUES and VALUES_KEYS.
	 */
	public boolean keyFirst()
	{
		return (this.equals(MultiMessageLineType.KEYS) || this.equals(MultiMessageLineType.KEYS_VALUES));
	}
}
