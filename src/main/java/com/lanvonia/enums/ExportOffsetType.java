/*
 * Which messages an export takes, with a localized label and the offset request used to start
 * reading.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum ExportOffsetType {
	FIRST, LAST, FUTURE;

	@Override
	public String toString() {
		if (equals(FIRST)) {
			return I18NHelper.getUIString("exportdialog_first_n_messages");
		} else if (equals(LAST)) {
			return I18NHelper.getUIString("exportdialog_last_n_messages");
		} else {
			return I18NHelper.getUIString("exportdialog_future_n_messages");
		}
	}

	/**
	 * LAST and FUTURE both map to NEWEST; only FIRST starts from OLDEST.
	 */
	public OffsetRequestType getOffsetRequestType() {
		if (equals(FIRST)) {
			return OffsetRequestType.OLDEST;
		}
		return OffsetRequestType.NEWEST;
	}
}
