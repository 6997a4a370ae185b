/*
 * Maps PartitionResult objects onto six columns of a GlazedLists table; the column constants tie
 * each position in getColumnValue to its localized header in getColumnName, so adding or moving a
 * column means changing the constants, both switches and getColumnCount together.
 */
package com.lanvonia.export;

import ca.odell.glazedlists.gui.TableFormat;

import com.lanvonia.common.I18NHelper;

public class PartitionResultTableFormat implements TableFormat
{
	static final int ID_COL = 0;
	static final int MESSAGES_COL = 1;
	static final int VALUE_BYTES_COL = 2;
	static final int KEY_BYTES_COL = 3;
	static final int FIRST_COL = 4;
	static final int LAST_COL = 5;

	public PartitionResultTableFormat()
	{

	}

	public int getColumnCount()
	{
		return (6);
	}

	public Object getColumnValue(Object baseObject, int column)
	{
		PartitionResult temp;

		// A null or non-PartitionResult row gives null for every column, while an unknown column
		// index on a valid row gives an empty string.
		if ((baseObject == null) || (!(baseObject instanceof PartitionResult)))
		{
			return (null);
		}
		else
		{
			temp = (PartitionResult)baseObject;

			switch(column)
			{
				case ID_COL:
					return (temp.getPartition().getId());

				case MESSAGES_COL:
					return (temp.getMessages());

				// VALUE_BYTES_COL shows the result's message byte count, under the
				// commonui_value_bytes header.
				case VALUE_BYTES_COL:
					return (temp.getMessageBytes());

				case KEY_BYTES_COL:
					return (temp.getKeyBytes());

				case FIRST_COL:
					return (temp.getFirstOffset());

				case LAST_COL:
					return (temp.getLastOffset());
					
				default:
					return ("");
			}
		}
	}

	public String getColumnName(int iColumn)
	{
		switch(iColumn)
		{
			case ID_COL:
				return (I18NHelper.getUIString("commonui_partition_id"));

			case MESSAGES_COL:
				return (I18NHelper.getUIString("commonui_messages"));

			case VALUE_BYTES_COL:
				return (I18NHelper.getUIString("commonui_value_bytes"));

			case KEY_BYTES_COL:
				return (I18NHelper.getUIString("commonui_key_bytes"));

			case FIRST_COL:
				return (I18NHelper.getUIString("commonui_first_offset"));
					
			case LAST_COL:
				return (I18NHelper.getUIString("commonui_last_offset"));
					
			default:
				return ("");
		}
	}
}
