/*
 * Defines a two-column table layout for PartitionSize rows: the owning partition's id, and the
 * size formatted by I18NHelper.formatLong. Header and cell methods share the ID_COL and SIZE_COL
 * indices, so each header sits over its cell.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.PartitionSize;
import com.lanvonia.ui.common.SoloTableFormat;

/**
 * @wbp.parser.entryPoint
 */
class PartitionSizesTableFormat implements SoloTableFormat
{
	static final int ID_COL = 0;
	static final int SIZE_COL = 1;
	
	@Override
	public int getColumnCount()
	{
		return 2;
	}

	public Object getColumnValue(Object baseObject, int column)
	{
		// A null or non-PartitionSize object gives null; an unknown column on a valid row gives an
		// empty string.
		if (baseObject != null && baseObject instanceof PartitionSize )
		{
			PartitionSize temp = (PartitionSize ) baseObject;
			switch(column)
			{
				case ID_COL:
					 return temp.getPartition().getId();
					
				case SIZE_COL:
					return I18NHelper.formatLong(temp.getSize());
					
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
				
			case SIZE_COL:
				return I18NHelper.getUIString("commonui_size");
				
			default:
				return "";
				
		}
	}
}
