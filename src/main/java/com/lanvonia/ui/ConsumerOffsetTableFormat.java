/*
 * Maps ConsumerOffset objects to the seven columns of the consumer offsets table, supplying both
 * the cell values and the localized header names.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.ui.common.SoloTableFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

class ConsumerOffsetTableFormat
		implements SoloTableFormat {

	/**
	 * Column indices 0 to 6; getColumnCount returns 7 to match, and the switches in both getters
	 * rely on this numbering.
	 */
	static final int TOPIC_COL = 0;
	static final int PARTITION_COL = 1;
	static final int START_COL = 2;
	static final int END_COL = 3;
	static final int OFFSET_COL = 4;
	static final int LAG_COL = 5;
	static final int TIMESTAMP_COL = 6;

	/**
	 * One SimpleDateFormat per instance; that class is not thread-safe, so calls on one instance
	 * must not run concurrently.
	 */
	private final SimpleDateFormat dateFormat;

	ConsumerOffsetTableFormat() {
		super();
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getColumnCount() {
		return 7;
	}

	public Object getColumnValue(Object baseObject, int column) {
		// Anything that is not a ConsumerOffset, null included, yields null rather than an
		// exception.
		if (null == baseObject || !(baseObject instanceof ConsumerOffset)) {
			return null;
		}

		ConsumerOffset temp = (ConsumerOffset) baseObject;

		switch (column) {
			case TOPIC_COL:
				return (temp.getTopic().getName());
			case PARTITION_COL:
				return (temp.getPartition().getId());
			case START_COL:										  
				return temp.getStart();
			case END_COL:
				return temp.getEnd();
			case OFFSET_COL:
				return temp.getOffset();
			case LAG_COL:
				return temp.getLag();
			case TIMESTAMP_COL:
				// A missing commit time shows as an empty cell; otherwise the time is printed in
				// the pattern yyyy-MM-dd HH:mm:ss using the JVM default time zone.
				Date ts = temp.getTimestampAsDate();
				return ts == null ? "" : dateFormat.format(ts);
			// Columns outside 0 to 6 give an empty string.
			default:
				return "";
		}
	}

	public String getColumnName(int column) {
		switch (column) {
			case TOPIC_COL:
				return I18NHelper.getUIString("commonui_topic");
			case PARTITION_COL:
				return I18NHelper.getUIString("commonui_partition");
			case START_COL:
				return I18NHelper.getUIString("commonui_start");
			case END_COL:
				return I18NHelper.getUIString("commonui_end");
			case OFFSET_COL:
				return I18NHelper.getUIString("commonui_offset");
			case LAG_COL:
				return I18NHelper.getUIString("commonui_lag");
			case TIMESTAMP_COL:
				return I18NHelper.getUIString("commonui_last_commit");
			default:
				return "";

		}
	}

}
