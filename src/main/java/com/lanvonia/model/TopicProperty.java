/*
 * Holds one topic config entry as a name and a value; equality, hashing and ordering use the name
 * alone, so two entries with the same name but different values are equal and sort together.
 */
package com.lanvonia.model;

/**
 * One config entry of a topic.
 */
public class TopicProperty implements Comparable<TopicProperty> {

	private String name;
	private String value;

	public TopicProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TopicProperty && name.equals(((TopicProperty) other).getName());
	}

	@Override
	public int compareTo(TopicProperty other) {
		return name.compareTo(other.getName());
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
