/*
 * Carries the settings for loading data: an offset request type fixed at construction, plus a
 * start offset and a row limit. Both of these stay 0 until set.
 */
package com.lanvonia.common;

import com.lanvonia.enums.OffsetRequestType;

/**
 * Class holding common options for Kafka queries
 */
public class DataLoadingOptions {
	private long maxRows;
	private OffsetRequestType offsetRequestType;
	private long startOffset;

	public DataLoadingOptions(OffsetRequestType offsetRequestType) {
		this.offsetRequestType = offsetRequestType;
	}

	public OffsetRequestType getOffsetRequestType() {
		return offsetRequestType;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public long getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(long maxRows) {
		this.maxRows = maxRows;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}
}
