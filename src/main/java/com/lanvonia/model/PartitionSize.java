/*
 * Pairs a partition with a size. Ordering uses only the partition, so two entries with different
 * sizes can still compare equal.
 */
package com.lanvonia.model;

public class PartitionSize implements Comparable<PartitionSize> {

	private Partition partition;
	
	private long size;
	
	public PartitionSize(Partition partition, long size) {
		this.partition = partition;
		this.size = size;
	}
	
	public Partition getPartition() {
		return partition;
	}
	
	public long getSize() {
		return size;
	}
	
	@Override
	public int compareTo(PartitionSize o) {
		return partition.compareTo(o.getPartition());
	}

}
