package com.lanvonia.export;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What an export wrote, per partition, and how long it took.
 */
public class ExportResults {

	private final Date start;
	private long timeTaken;
	private final List<PartitionResult> partitionResults = new ArrayList<>();

	public ExportResults(Date start) {
		this.start = start;
	}

	public Date getStart() {
		return start;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public List<PartitionResult> getPartitionResults() {
		return partitionResults;
	}
}
