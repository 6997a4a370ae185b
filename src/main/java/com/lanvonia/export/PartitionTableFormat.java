package com.lanvonia.export;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.findmessages.FindMessagesPartitionTableFormat;

/**
 * The partitions to export (or import), each with a check box.
 */
public class PartitionTableFormat extends FindMessagesPartitionTableFormat {

	@Override
	public String getColumnName(int column) {
		return column == 1 ? I18NHelper.getUIString("commonui_include") : super.getColumnName(column);
	}
}
