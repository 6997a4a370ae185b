package com.lanvonia.model;

/**
 * A group's committed offset on one partition, as read from __consumer_offsets.
 */
public class ConsumerOffsetHolder {

	private String topic;
	private int partition;
	private long offset;
	private long timestamp;

	public ConsumerOffsetHolder(String topic, int partition, long offset, long timestamp) {
		this.topic = topic;
		this.partition = partition;
		this.offset = offset;
		this.timestamp = timestamp;
	}

	public String getTopic() {
		return topic;
	}

	public int getPartition() {
		return partition;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/** A removed or expired offset is written without a value. */
	public boolean isActive() {
		return offset != OffsetTopicHelper.NO_OFFSET_INFORMATION;
	}

	public ConsumerOffsetHolder copy() {
		return new ConsumerOffsetHolder(topic, partition, offset, timestamp);
	}
}
