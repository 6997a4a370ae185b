/*
 * Defines a two-column table layout for Partition rows, showing each partition's id and its leader
 * string. Header and cell methods share the ID_COL and LEADER_COL indices, so each header matches
 * its cells.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.common.SoloTableFormat;

/**
 * @wbp.parser.entryPoint
 */
class PartitionTableFormat implements SoloTableFormat
{
	static final int ID_COL = 0;
	static final int LEADER_COL = 1;

	@Override
	public int getColumnCount( )
	{
		return 2;
	}

	public Object getColumnValue(Object baseObject, int column)
	{
		// A null or non-Partition object yields null, while an unknown column on a valid row
		// yields an empty string.
		if (baseObject != null && baseObject instanceof Partition )
		{
			Partition temp = (Partition ) baseObject;
			switch(column)
			{
				case ID_COL:
					return temp.getId();
					
				case LEADER_COL:
					return temp.getLeaderStr();
					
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
			case ID_COL:
				return I18NHelper.getUIString("commonui_id");
				
			case LEADER_COL:
				return I18NHelper.getUIString("commonui_leader");
				
			default:
				return "";
				
		}
	}
}
