/*
 * Tree node that holds a user object and an expanded flag, which starts false; the one-argument
 * constructor creates a node that cannot have children.
 */
package com.lanvonia.ui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class BrowserTreeItem extends DefaultMutableTreeNode
{
	protected boolean			expanded;
	
	public BrowserTreeItem(Object userObj)
	{
		this(null, userObj, false);
	}
	
	public BrowserTreeItem(JTree tree, Object userObj, boolean allowsChildern)
	{
		super(userObj, allowsChildern);
		expanded = false;
	}

	public void setExpanded(boolean fExpanded)
	{
		expanded = fExpanded;
	}

	public boolean isExpanded()
	{
		return expanded;
	}		
}
