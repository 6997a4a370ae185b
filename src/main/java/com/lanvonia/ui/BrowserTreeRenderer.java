/*
 * Draws browser tree cells with the default label text and selection look, then replaces the icon
 * only when the node class and its user object class match as a pair. Nodes with a null user
 * object, or with any other pairing, keep the icon the default renderer chose.
 */
package com.lanvonia.ui;

import com.lanvonia.enums.ConsumerType;
import com.lanvonia.model.Broker;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class BrowserTreeRenderer extends DefaultTreeCellRenderer
{
	public BrowserTreeRenderer()
	{
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The superclass returns this renderer itself, so the setIcon calls below change the
		// component that is returned.
		Component res = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		Object obj = node.getUserObject();
		
		if (null == obj)
		    return res;
		
		if (obj instanceof ServerConnection && node instanceof ServerConnectionTreeItem)
		{
			ServerConnection conn = (ServerConnection) obj;

			// The connection icon reflects isConnected at paint time, so it changes only when the
			// row is repainted.
			if (conn.isConnected())
			  setIcon(IconHelper.getServerConnected());
			else
			  setIcon(IconHelper.getServerDisconnected());
		}
		else if (obj instanceof Broker && node instanceof BrokerTreeItem)
		{
			setIcon(IconHelper.getBroker());
		}
		else if (obj instanceof Topic && node instanceof TopicTreeItem)
		{
			setIcon(IconHelper.getTopic());
		}
		else if (obj instanceof Partition && node instanceof PartitionTreeItem)
		{
			setIcon(IconHelper.getPartition());
		}
		else if (obj instanceof Consumer && node instanceof ConsumerTreeItem)
		{
			Consumer consumer = (Consumer) obj;

			// Only consumers of type STORM get the Storm icon; any other type, including null,
			// gets the generic consumer icon.
			if (ConsumerType.STORM.equals(consumer.getConsumerType()))
				setIcon(IconHelper.getConsumerStorm());
			else
				setIcon(IconHelper.getConsumer());

		}
		
		return res;
	}
}
