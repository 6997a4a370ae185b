/*
 * Names one column of a message row by its name string. The four shared constants are the columns
 * DataRow uses, and each is-test compares the name rather than the instance.
 */
package com.lanvonia.common;

public class Column {
	protected static final Column OFFSET = new Column("offset");
	protected static final Column KEY = new Column("key");
	protected static final Column MESSAGE = new Column("message");
	protected static final Column TIMESTAMP = new Column("timestamp");
	private String name;

	public Column(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isKey() {
		return "key".equals(getName());
	}

	public boolean isMessage() {
		return "message".equals(getName());
	}

	public boolean isValue() {
		return isMessage();
	}

	public boolean isTimestamp() {
		return "timestamp".equals(getName());
	}

	public boolean isOffset() {
		return "offset".equals(getName());
	}

	/**
	 * Gives the localized header text. Any name other than key, offset or timestamp, including
	 * message, falls back to the message label.
	 */
	public String toString() {
		if (isKey()) {
			return I18NHelper.getUIString("commonui_key");
		} else if (isOffset()) {
			return I18NHelper.getUIString("commonui_offset");
		} else if (isTimestamp()) {
			return I18NHelper.getUIString("commonui_timestamp");
		} else {
			return I18NHelper.getUIString("commonui_message");
		}
	}
}
