package com.lanvonia.ui;

import ca.odell.glazedlists.gui.TableFormat;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.I18NHelper;

public class DataTableFormat extends BaseDataRowFormat implements TableFormat<DataRow> {

	static final int COUNTER_COL =			 0;
	static final int OFFSET_COL =			 1;
	static final int MESSAGE_COL =			 2;
	static final int TIMESTAMP_COL =		 3;

	private boolean showCounter;
	private DecoderProvider decoderProvider;
	
	public DataTableFormat(boolean showCounter, DecoderProvider decoderProvider) {
		this.showCounter = showCounter;
		this.decoderProvider = decoderProvider;
	}
	
    public int getColumnCount() {
        return showCounter ? 4 : 3;
    }

    public Object getColumnValue(DataRow temp, int column) {
    	if (!showCounter) {
    		column++;
    	}
    	
        switch (column) {
        case COUNTER_COL:
        	return "    ";
        case OFFSET_COL:
        	return temp.getOffset();
        case MESSAGE_COL:
        	try {
            	return decoderProvider.getMessageDecoder().decode(temp.getPartition(), temp.getOffset(), temp.getMessage().getMessage());
        	} catch (Exception e) {
        		break;
        	}
        case TIMESTAMP_COL:
        	return format(temp.getTimestampAsDate());
        }
        return "";
    }

    public String getColumnName(int column) {
    	if (!showCounter) {
    		column++;
    	}
    	
        switch (column) {
        case OFFSET_COL:
        	return I18NHelper.getUIString("commonui_offset");
        case TIMESTAMP_COL:
        	return I18NHelper.getUIString("commonui_timestamp");
        case MESSAGE_COL:
        	return I18NHelper.getUIString("commonui_message");
        default:
        	return "";
        }
    }
    
    
}
