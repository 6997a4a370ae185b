/*
 * Tree node that groups a server connection's consumers under a localized label. It always reports
 * itself as a non-leaf, so it can be expanded even before children are added.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;

public class ConsumerContainerTreeItem extends BrowserTreeItem
{
	public ConsumerContainerTreeItem(BrowserTree tree, ServerConnection conn)
	{
		super(tree, conn, true);
	}

	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_consumers");
	}

	@Override
	public boolean isLeaf()
	{
		return false;
	}

	protected boolean hasChildren()
	{
		return true;
	}
}
