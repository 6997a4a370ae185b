package com.lanvonia.ui;

/**
 * One Java system property, as the about dialog lists it.
 */
public class SystemProperty implements Comparable<SystemProperty> {

	private final String name;
	private final String value;

	public SystemProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(SystemProperty other) {
		return name.compareTo(other.getName());
	}
}
