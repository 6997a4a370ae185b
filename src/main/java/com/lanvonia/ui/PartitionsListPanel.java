/*
 * Shows the partitions of one selected Topic in a filterable table built on
 * GenericContentListPanel. setTopic loads the topic's partitions with getPartitions(false), while
 * refreshObjectsInt reloads them with getPartitions(true). An environment listener keeps the table
 * in step as partitions are added or deleted. The topic field is shared by these paths, and
 * creating or dropping items is turned off.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.EnvironmentChangeAdapter;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class PartitionsListPanel extends GenericContentListPanel<Partition>
{
	private Topic topic;
	
	/**
	 * Create the panel.
	 */
	public PartitionsListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon)
	{
		super(browserPanel, refreshIcon, printIcon, null, null);
		
		env.addChangeListener(new EnvironmentChangeAdapter()
		{
			@Override
			public void partitionAdded(Topic topic, Partition temp) 
			{
				// A partition is added only when its own topic equals the panel's current topic.
				// The containsObject check stops a second row if the same partition is reported
				// again.
				if (temp.getTopic().equals(PartitionsListPanel.this.topic) && !table.containsObject(temp))
					table.addObject(temp);
			}
			
			@Override
			public void partitionDeleted(Topic topic, Partition temp) 
			{
				// Deletion matches the partition object alone, whatever topic is reported, and it
				// touches only rows already in the table.
				if (table.containsObject(temp))
					table.removeObject(temp);
			}
		});		
	}

	@Override
	public String getRefreshTooltip() 
	{
		return I18NHelper.getUIString("partitionspanel_refresh_groups_button_tooltip");
	}
	
	@Override
	public String getPrintTooltip() 
	{
		return I18NHelper.getUIString("partitionspanel_print_groups_button_tooltip");
	}
	
	@Override
	public String getDropTooltip() 
	{
		return "";
	}
	
	@Override
	public String getCreateTooltip() {
		return "";
	}
	
	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new PartitionTableFormat();
	}

	public SoloTableFormat getTableFormat() throws Exception 
	{
		if (null != topic)
		{
			List<Partition> objs = topic.getPartitions(false);
			if (objs.size() > 0)
				return new PartitionTableFormat();
		}
		
		return new PartitionTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}
	
	@Override
	protected boolean dropInt()
	{
		return false;
	}

	@Override
	public TextFilterator getFilterator()
	{
		return new TextFilterator<Partition>(){

			@Override
			public void getFilterStrings(List<String> baseList, Partition temp) 
			{
				// Each row's filter text is only its partition id as a string, so typed filters
				// match ids and nothing else.
				baseList.add(temp.getId().toString());
			}};
	}

	@Override
	public void refreshObjectsInt() throws Exception
	{
		table.clear();

		if (topic != null)
		{
			List<Partition> objs = topic.getPartitions(true);
			if (objs.size() > 0)
				table.setTableFormat(new PartitionTableFormat());
			
			table.clear();
			table.addAll(objs);
		}
	}
	
	public void setTopic(Topic topic) throws Exception
	{
		// This is a reference check, so passing the same Topic object again leaves the rows and
		// selection as they are.
		if (this.topic == topic)
			return;
		
		this.topic = topic;
		
		table.clear();
		if (topic != null)
		{
			List<Partition> objs = topic.getPartitions(false);
			if (objs.size() > 0)
				table.setTableFormat(new PartitionTableFormat());
			
			table.clear();
			table.addAll(objs);
		}
		
		// The first row is selected after loading, and this also runs when topic is null and the
		// table is empty.
		table.selectFirstRow();
	}

	@Override
	protected void selectionChanged()
	{
		super.selectionChanged();
	}
}
