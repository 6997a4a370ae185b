package com.lanvonia.common;

import java.io.File;

import com.lanvonia.enums.LicenseInfoType;

/**
 * The licence read from license.ktl in the settings folder. A licence must carry the maker's signature;
 * this build holds no key to check one with, so a licence file that is present is refused as corrupt.
 */
public class LicenseInfo {

	private final LicenseInfoType type;

	private LicenseInfo(LicenseInfoType type) {
		this.type = type;
	}

	public static LicenseInfo read(File file) {
		return new LicenseInfo(file.isFile() ? LicenseInfoType.CORRUPT : LicenseInfoType.NO_LICENSE);
	}

	public LicenseInfoType getType() {
		return type;
	}

	public boolean isValid() {
		return LicenseInfoType.VALID.equals(type);
	}

	public boolean supportExpired() {
		return !isValid();
	}

	public String getName() {
		return "";
	}

	public String getCompany() {
		return "";
	}

	public String getNumber() {
		return "";
	}

	public Double getVersion() {
		return Constants.LICENSE_VERSION;
	}

	public String getSupportDateStr() {
		return "";
	}
}
