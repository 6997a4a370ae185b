package com.lanvonia.enums;

public enum ClusterVersion {
	VERSION_0_11, VERSION_1_0_0;

	public static ClusterVersion LATEST = VERSION_1_0_0;

	@Override
	public String toString() {
		if (VERSION_0_11 == this) {
			return "0.11";
		} else {
			return "1.0";
		}
	}
}
