/*
 * A browser tree node for one Partition that is always a leaf with no children. It also keeps the
 * Topic it was created under, which callers read back through getTopic.
 */
package com.lanvonia.ui;

import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;

public class PartitionTreeItem extends BrowserTreeItem
{
	protected Topic topic;

	public PartitionTreeItem(BrowserTree tree, Topic topic, Partition partition)
	{
		super(tree, partition, true);
		
		this.topic = topic;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}
	
	protected boolean hasChildren() {
		return false;
	}

	public Topic getTopic() 
	{
		return topic;
	}

}
