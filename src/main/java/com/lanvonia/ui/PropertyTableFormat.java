/*
 * Defines a two-column table layout for TopicProperty rows, showing each property's name and
 * value. Header and cell methods share the NAME_COL and VALUE_COL indices, so each header matches
 * its cells.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.TopicProperty;
import com.lanvonia.ui.common.SoloTableFormat;

/**
 * @wbp.parser.entryPoint
 */
class PropertyTableFormat implements SoloTableFormat
{
	static final int NAME_COL = 0;
	static final int VALUE_COL = 1;
	
	@Override
	public int getColumnCount()
	{
		return 2;
	}

	public Object getColumnValue(Object baseObject, int column)
	{
		// A null or non-TopicProperty object yields null, while an unknown column on a valid row
		// yields an empty string.
		if (baseObject != null && baseObject instanceof TopicProperty )
		{
			TopicProperty temp = (TopicProperty ) baseObject;
			switch(column)
			{
				case NAME_COL:
					 return temp.getName();
					
				case VALUE_COL:
					return temp.getValue();
					
				default:
					return "";
					
			}
		}
		else
			return null;
	}

	public String getColumnName(int column)
	{
		switch(column)
		{
			case NAME_COL:
				 return I18NHelper.getUIString("commonui_name");
				
			case VALUE_COL:
				return I18NHelper.getUIString("commonui_value");
				
			default:
				return "";
				
		}
	}
}
