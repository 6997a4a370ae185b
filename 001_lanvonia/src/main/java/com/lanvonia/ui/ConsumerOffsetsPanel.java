package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;

public class ConsumerOffsetsPanel extends GenericContentListPanel<ConsumerOffset>  {

	protected Consumer consumer;
			
	public ConsumerOffsetsPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
		super(browserPanel, refreshIcon, printIcon, null, null);	
	}
	
	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("offsetspanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return  I18NHelper.getUIString("offsetspanel_print_groups_button_tooltip");		
	}

	@Override
	public String getDropTooltip() {
		return  "";		
	}

	@Override
	public String getCreateTooltip() {
		return "";
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new ConsumerOffsetTableFormat();
	}
	
	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected int getSelectionMode() {
		return ListSelectionModel.SINGLE_INTERVAL_SELECTION;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	public TextFilterator getFilterator() {
		return new TextFilterator<ConsumerOffset>() {
			public void getFilterStrings(List<String> baseList, ConsumerOffset temp) {
				baseList.add(temp.getTopic().getName());
				baseList.add(temp.getEnd()+"");
				baseList.add(temp.getStart()+"");
				baseList.add(temp.getOffset()+"");
				baseList.add(temp.getLag()+"");
				baseList.add(temp.getPartition().getId()+"");
			}
		};
	}
	
	public void refreshObjectsInt() throws Exception {
		table.clear();
		
		if (consumer != null) {
			List<ConsumerOffset> objs = consumer.getOffsets(true);
			
			if (objs.size() > 0) {			
				table.setTableFormat(new ConsumerOffsetTableFormat());
			}
			
			table.clear();	
			table.addAll(objs);
		}
	}		
		
	public void setConsumer(Consumer consumer) throws Exception {
		table.clear();
		
		if (consumer != null) {
			List<ConsumerOffset> objs = consumer.getOffsets(false);
			
			if (objs.size() > 0) {			
				table.setTableFormat(new ConsumerOffsetTableFormat());
			}
			
			table.clear();	
			table.addAll(objs);
		}
		
		this.consumer = consumer;
		table.selectFirstRow();
	}

}
