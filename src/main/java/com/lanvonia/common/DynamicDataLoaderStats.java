/*
 * Holds the totals of one load: rows, elapsed milliseconds and bytes, plus a Throwable, all fixed
 * at construction. The constructor takes the Throwable before the byte total, unlike the field
 * order.
 */
package com.lanvonia.common;

public class DynamicDataLoaderStats {
	private long rowsAffected;
	private long timeMillis;
	private long totalBytes;
	private Throwable throwable;
	
	public DynamicDataLoaderStats(long rowsAffected, long timeMillis, 
			Throwable throwable, long totalBytes) {
		
		this.rowsAffected = rowsAffected;
		this.timeMillis = timeMillis;
		this.throwable = throwable;
		this.totalBytes = totalBytes;
	}
	
	public long getTotalBytes() {
		return totalBytes;
	}

	public long getRowsAffected() {
		return rowsAffected;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
