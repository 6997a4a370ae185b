/*
 * Table format for two editable columns, config name and value, that reads and writes
 * TopicConfigHolder rows. For any other row object, the getter returns the object itself and the
 * setter returns it unchanged.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.SoloWritableTableFormat;

class ConfigsTableFormat implements SoloWritableTableFormat
{
	final static int NAME_COL          = 0;
	final static int VALUE_COL         = 1;
	
	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public boolean isEditable(Object baseObject, int x)
	{
		return x == VALUE_COL || x == NAME_COL ;
	}

	@Override
	public Object setColumnValue(Object baseObject, Object newValue, int col)
	{
		if (baseObject != null && baseObject instanceof TopicConfigHolder)
		{
			TopicConfigHolder temp = (TopicConfigHolder)baseObject;
			// A null edit is stored as an empty string. Each edit changes one field of the holder
			// in place and returns the same holder.
			String val = newValue == null ? "" : newValue.toString();
			
			if (col == VALUE_COL)
				temp.setValue(val);
			if (col == NAME_COL)
				temp.setName(val);

			return baseObject;
		}
		
		return baseObject;
	}

	@Override
	public Object getColumnValue(Object baseObject, int col)
	{
		if (baseObject != null && baseObject instanceof TopicConfigHolder)
		{
			TopicConfigHolder temp = (TopicConfigHolder)baseObject;
			
			switch (col)
			{
				case NAME_COL:
					return temp.getName();
				case VALUE_COL:
					return temp.getValue();
			}

			// A column index other than 0 or 1 reads as an empty string for holder rows, and the
			// same index gets a blank header below.
			return "";
		}

		return baseObject;
	}

	@Override
	public String getColumnName(int col)
	{
		switch (col)
		{
			case NAME_COL:
				return I18NHelper.getUIString("commonui_config");
			case VALUE_COL:
				return I18NHelper.getUIString("commonui_value");
		}

		return "";
	}
}
