package com.lanvonia.ui;

/**
 * A config entry typed into the create topic dialog.
 */
public class TopicConfigHolder {

	private String name;
	private String value;

	public TopicConfigHolder(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
