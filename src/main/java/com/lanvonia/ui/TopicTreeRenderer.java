/*
 * Gives Topic nodes in a tree the topic icon; every other node keeps the default renderer look.
 */
package com.lanvonia.ui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.lanvonia.model.Topic;

/**
 * Shows topic folders and topics in a tree table
 */
public class TopicTreeRenderer extends DefaultTreeCellRenderer
{
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The superclass sets the text and default icon and returns this renderer, so the setIcon
		// below changes res.
		Component res = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof Topic)
		{
			setIcon(IconHelper.getTopic());
		}
		return res;
	}
}
