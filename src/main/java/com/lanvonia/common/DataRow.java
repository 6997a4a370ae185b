/*
 * Holds one record read from a partition, with its offset, key, message, timestamp and headers,
 * and the column lists a result grid uses to show it. A row with an empty key exposes only the
 * offset, message and timestamp columns, so column indexes shift for keyless rows.
 */
package com.lanvonia.common;

import com.lanvonia.model.Partition;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

/**
 * Class holding entries in a single row of a result grid
 */
public class DataRow {
	/**
	 * Shared by every row; getColumns returns these same instances, so a change made through one
	 * row affects all rows.
	 */
	private static List<Column> allColumns = new ArrayList<Column>();
	private static List<Column> messageColumns = new ArrayList<Column>();
	
	static {
		allColumns.add(Column.OFFSET);
		allColumns.add(Column.KEY);
		allColumns.add(Column.MESSAGE);
		allColumns.add(Column.TIMESTAMP);
		
		messageColumns.add(Column.OFFSET);
		messageColumns.add(Column.MESSAGE);
		messageColumns.add(Column.TIMESTAMP);
	}
	
	private long offset;
	private KeyWrapper key;
	private MessageWrapper message;
	private Partition partition;
	private long timestamp;
	private Date timestampAsDate;
	private Map<String, byte[]> headersMap = new LinkedHashMap<String, byte[]>();
	
	public DataRow(Partition partition, long offset, KeyWrapper key,
			MessageWrapper message, long timestamp) {
		
		this.partition = partition;
		this.offset = offset;
		this.key = key;
		this.message = message;
		this.timestamp = timestamp;
		
		// A negative timestamp leaves timestampAsDate null.
		if (timestamp >= 0) {
			timestampAsDate = new Date(timestamp);
		}
	}
	
	public DataRow(Partition partition, long offset, KeyWrapper key,
			MessageWrapper message, long timestamp, Headers headers) {
		this(partition, offset, key, message, timestamp);
		if (null != headers) {
			// Headers keep arrival order; a repeated header key keeps its first position but takes
			// the last value.
			for (Header header : headers) {
				headersMap.put(header.key(), header.value());
			}
		}
	}

	public Map<String, byte[]> getHeadersMap() {
		return headersMap;
	}

	public List<Column> getAllColumns() {
		return allColumns;
	}

	public List<Column> getColumns() {
		return hasKey() ? allColumns : messageColumns;
	}
	
	/**
	 * Example: for a keyless row index 1 is the message column, but for a keyed row it is the key
	 * column.
	 */
	public Column getColumn(int index) {
		return getColumns().get(index);
	}
	
	public Partition getPartition() {
		return partition;
	}

	public long getOffset() {
		return offset;
	}

	public MessageWrapper getMessage() {
		return message;
	}

	public KeyWrapper getKey() {
		return key;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Date getTimestampAsDate() {
		return timestampAsDate;
	}

	public byte[] getValue(Column column) {
		// Column has no equals of its own, so only the shared KEY instance selects the key bytes.
		// Any other column, even one named key, returns the message bytes.
		if (Column.KEY.equals(column)) {
			return key.getMessage();
		} else {
			return message.getMessage();
		}
	}
	
	public boolean hasKey() {
		return !key.isEmpty();
	}
}
