/*
 * Holds one matched import file name with its parsed partition and sequence numbers, -1 where the
 * pattern had no such marker, and orders files by partition, then sequence.
 */
package com.lanvonia.importer;

public class ImportFile implements Comparable<ImportFile>{
	private String name;
	private Long partition = -1L;
	private Long sequence = -1L;
	
	public ImportFile(String name, Long partition, Long sequence) {
		this.name = name;
		this.partition = partition;
		this.sequence = sequence;
	}

	public String getName() {
		return name;
	}

	public Long getPartition() {
		return partition;
	}

	public Long getSequence() {
		return sequence;
	}

	/**
	 * A null argument compares as equal instead of throwing.
	 */
	@Override
	public int compareTo(ImportFile o) {
		if(o == this) {return 0;}
		if(null == o) {return 0;}
		
		int i = getPartition().compareTo(o.getPartition());
		if(i != 0) {
			return i;
		}
		return getSequence().compareTo(o.getSequence());
	}

	@Override
	public String toString() {
		return "ImportFile{" +
				name  +
				", partition=" + partition +
				", sequence=" + sequence +
				'}';
	}
}
