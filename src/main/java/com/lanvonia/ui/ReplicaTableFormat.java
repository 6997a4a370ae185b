/*
 * Defines a three-column table layout for Replica rows: the replica id, its name under the node
 * header, and its sync state. Header and cell methods share the ID_COL, NODE_COL and SYNC_COL
 * indices, so each header matches its cells.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Replica;
import com.lanvonia.ui.common.SoloTableFormat;

/**
 * @wbp.parser.entryPoint
 */
class ReplicaTableFormat implements SoloTableFormat
{
	static final int ID_COL = 0;
	static final int NODE_COL = 1;
	static final int SYNC_COL = 2;

	@Override
	public int getColumnCount( )
	{
		return 3;
	}

	public Object getColumnValue(Object baseObject, int column)
	{
		// A null or non-Replica object yields null, while an unknown column index on a valid row
		// yields an empty string.
		if (baseObject != null && baseObject instanceof Replica )
		{
			Replica temp = (Replica ) baseObject;
			switch(column)
			{
				case ID_COL:
					return temp.getId();
					
				case NODE_COL:
					return temp.getName();
					
				case SYNC_COL:
					return temp.isSync();
					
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
				
			case NODE_COL:
				return I18NHelper.getUIString("commonui_node");
				
			case SYNC_COL:
				return I18NHelper.getUIString("commonui_in_sync");
				
			default:
				return "";
				
		}
	}
}
