/*
 * Draws tree cells with the default renderer and, for connection nodes, replaces the icon with one
 * that shows whether that connection is connected.
 */
package com.lanvonia.zookeeper;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.IconHelper;
import com.lanvonia.ui.ServerConnectionTreeItem;

/**
 * Shows the groups, connections (connected or not) and znodes of the ZooKeeper browser
 */
public class ZookeeperTreeRenderer extends DefaultTreeCellRenderer
{
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The superclass first sets the text, colours and default icon on this same component. The
		// icon is overwritten afterwards, so only connection items get a state icon, and res is
		// what the table returns either way.
		Component res = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof ServerConnectionTreeItem)
		{
			ServerConnection conn = ((ServerConnectionTreeItem) value).getServerConnection();
			setIcon(conn.isConnected() ? IconHelper.getServerConnected() : IconHelper.getServerDisconnected());
		}
		return res;
	}
}
