package com.lanvonia.export;

/**
 * A partition of the topic a tool works on, and whether the user included it.
 */
public class PartitionWrapper implements Comparable<PartitionWrapper> {

	private Long id;
	private Boolean included;

	public PartitionWrapper(Long id, Boolean included) {
		this.id = id;
		this.included = included;
	}

	public Long getId() {
		return id;
	}

	public Boolean getIncluded() {
		return included;
	}

	public void setIncluded(Boolean included) {
		this.included = included;
	}

	@Override
	public int compareTo(PartitionWrapper other) {
		return id.compareTo(other.getId());
	}
}
