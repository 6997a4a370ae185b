/*
 * Formats a string value can be shown in, each with a localized label.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum StringType {
	PLAIN, HEX, XML, JSON;

	@Override
	public String toString() {
		if (equals(JSON)) {
			return I18NHelper.getUIString("commonui_json");
		} else if (equals(XML)) {
			return I18NHelper.getUIString("commonui_xml");
		} else if (equals(HEX)) {
			return I18NHelper.getUIString("commonui_hex");
		} else {
			// PLAIN falls through to the plain-text label.
			return I18NHelper.getUIString("commonui_text");
		}
	}
}
