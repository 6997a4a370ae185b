/*
 * Where reading starts in a partition: oldest, newest or a chosen offset, each with a localized
 * label.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum OffsetRequestType {
	OLDEST, NEWEST, CUSTOM;

	@Override
	public String toString() {
		if (equals(OLDEST)) {
			return I18NHelper.getUIString("commonui_oldest");
		} else if (equals(NEWEST)) {
			return I18NHelper.getUIString("commonui_newest");
		} else {
			// CUSTOM is reached as the fallback branch.
			return I18NHelper.getUIString("commonui_from_spefic_offset");
		}
	}
}
