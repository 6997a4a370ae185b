package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.ui.common.SoloTableFormat;

class ConsumerOffsetTableFormat implements SoloTableFormat
{
	final static int    TOPIC_COL     = 0;
	final static int    PARTITION_COL = 1;
	final static int    START_COL     = 2;
	final static int    END_COL       = 3;
	final static int    OFFSET_COL    = 4;
	final static int    LAG_COL       = 5;

	@Override
	public int getColumnCount()
	{
		return 6;
	}

	@Override
	public Object getColumnValue(Object baseObject, int column)
	{
		ConsumerOffset temp;

		if (baseObject != null && baseObject instanceof ConsumerOffset)
		{
			temp = (ConsumerOffset) baseObject;

			switch (column)
			{
				case TOPIC_COL:
					return temp.getTopic().getName();
				case PARTITION_COL:
					return temp.getPartition().getId();
				case START_COL:
					return I18NHelper.formatLong(temp.getStart());
				case END_COL:
					return I18NHelper.formatLong(temp.getEnd());
				case OFFSET_COL:
					return I18NHelper.formatLong(temp.getOffset());
				case LAG_COL:
					return I18NHelper.formatLong(temp.getLag());
			}
			return "";
		}

		return null;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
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
		}

		return "";
	}
}
