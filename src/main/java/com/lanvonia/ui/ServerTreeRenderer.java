/*
 * Renders tree nodes: a connection shows its name with an icon for its connected state, a group
 * shows its name, and any other node keeps the default text and icon.
 */
package com.lanvonia.ui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.model.ServerConnection;

/**
 * Shows server groups and connections (connected or not) in a tree table
 */
public class ServerTreeRenderer extends DefaultTreeCellRenderer
{
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The default renderer sets selection colors and default text first; the setText and
		// setIcon calls below change this same component, which is returned as res.
		Component res = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof ServerConnection)
		{
			ServerConnection conn = (ServerConnection) value;
			setText(conn.getName());
			setIcon(conn.isConnected() ? IconHelper.getServerConnected() : IconHelper.getServerDisconnected());
		}
		else if (value instanceof ServerGroup)
		{
			setText(((ServerGroup) value).getName());
		}
		return res;
	}
}
