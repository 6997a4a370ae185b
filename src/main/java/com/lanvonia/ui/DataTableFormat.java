/*
 * Formats message rows as table cells: an optional blank counter column, then offset, decoded
 * value and timestamp. When the counter is hidden, each view column index is shifted up by one, so
 * the same constants serve both layouts. Values are decoded through the message decoder from the
 * DecoderProvider, and the millisecond setting is read once when the format is built.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;

public class DataTableFormat extends BaseDataRowFormat implements TableFormat<DataRow> {

	static final int COUNTER_COL = 0;
	static final int OFFSET_COL = 1;
	static final int VALUE_COL = 2;
	static final int TIMESTAMP_COL = 3;
	
	private boolean showCounter;
	private DecoderProvider decoderProvider;

	private boolean showMs;
	
	public DataTableFormat(boolean showCounter, DecoderProvider decoderProvider) {
		this.showCounter = showCounter;
		this.decoderProvider = decoderProvider;
		// Read once here, so a later change to the setting only takes effect in a new format.
		showMs = Environment.getEnv().getUserSettings().getBooleanSetting(UserSettings.KEY_MSG_SHOW_TIMESTAMP_MS);
	}

	@Override
	public int getColumnCount() {
		return showCounter ? 4 : 3;
	}

	@Override
	public Object getColumnValue(DataRow temp, int column) {
		if (!showCounter) {
			// Example: with showCounter false, view column 0 becomes OFFSET_COL (1) and view
			// column 2 becomes TIMESTAMP_COL (3).
			column++;
		}

		switch (column) {
			case COUNTER_COL:
				return "    ";
			case OFFSET_COL:
				return temp.getOffset();
			case VALUE_COL:
				// A decoding failure breaks out of the switch, so the cell shows an empty string
				// instead of the table failing.
				try {
					return decoderProvider.getMessageDecoder()
							.decode(temp.getPartition(), temp.getOffset(), temp.getMessage().getMessage(), temp.getHeadersMap());
				} catch (Exception e) {
					// fall back to an empty value
					break;
				}
			case TIMESTAMP_COL:
				return format(temp.getTimestampAsDate(), showMs);
		}
		return "";
	}

	public String getColumnName(int column) {
		if (!showCounter) {
			column++;
		}

		// The counter column and unknown indices get an empty header.
		switch(column) {
			case OFFSET_COL:
				return I18NHelper.getUIString("commonui_offset");
			case VALUE_COL:
				return I18NHelper.getUIString("commonui_value");
			case TIMESTAMP_COL:
				return I18NHelper.getUIString("commonui_timestamp");
		}
		return "";
	}

}
