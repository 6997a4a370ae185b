/*
 * Accumulates per-partition export totals: the message count, message and key bytes, and the first
 * and highest offsets seen. Results sort by their partition.
 */
package com.lanvonia.export;

import com.lanvonia.model.Partition;

public class PartitionResult implements Comparable<PartitionResult> {

	private long messages = 0;
	private long messageBytes = 0;
	private long firstOffset = -1;
	private long lastOffset = -1;

	private long keyBytes = 0;
	private Partition partition;

	public PartitionResult(Partition partition) {
		this.partition = partition;
	}

	public void increaseMessages() {
		++messages;
	}

	public long getMessages() {
		return messages;
	}

	public void increaseMessageSize(long increment) {
		messageBytes = messageBytes + increment;
	}

	public long getMessageBytes() {
		return messageBytes;
	}

	public void increaseKeySize(long increment) {
		keyBytes = keyBytes + increment;
	}

	public long getKeyBytes() {
		return keyBytes;
	}

	public Partition getPartition() {
		return partition;
	}

	/**
	 * firstOffset keeps the first offset passed in, while lastOffset keeps the maximum. For
	 * example, offsets 7, 5, 9 give first 7 and last 9. Both stay -1 if no rows arrived.
	 */
	public void setOffset(long offset) {
		if (firstOffset == -1) {
			firstOffset = offset;
		}
		lastOffset = Math.max(lastOffset, offset);
	}

	@Override
	public int compareTo(PartitionResult o) {
		return partition.compareTo(o.getPartition());
	}

	public long getFirstOffset() {
		return firstOffset;
	}

	public long getLastOffset() {
		return lastOffset;
	}

}
