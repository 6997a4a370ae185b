/*
 * Outcomes of a license check, each shown to the user as a localized message.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum LicenseInfoType {
	NO_LICENSE, EXPIRED, WRONG_VERSION, CORRUPT, VALID;

	@Override
	public String toString() {
		if (NO_LICENSE.equals(this)) {
			return I18NHelper.getUIString("license_info_no_license_file");
		} else if (EXPIRED.equals(this)) {
			return I18NHelper.getUIString("license_info_expired");
		} else if (WRONG_VERSION.equals(this)) {
			return I18NHelper.getUIString("license_info_wrong_version");
		} else if (CORRUPT.equals(this)) {
			return I18NHelper.getUIString("license_info_corrupt");
		} else {
			// Reached as the else branch, so any constant not matched above shows the valid
			// message.
			return I18NHelper.getUIString("license_info_valid");
		}
	}
}
