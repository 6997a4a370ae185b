/*
 * A browser tree node wrapping a ServerConnection as its user object; it is never a leaf and
 * always reports children.
 */
package com.lanvonia.ui;

import com.lanvonia.model.ServerConnection;

public class ServerConnectionTreeItem extends BrowserTreeItem
{
	public ServerConnectionTreeItem(ServerConnection conn)
	{
		super(null, conn, true);
	}
	
	@Override
	public boolean isLeaf() {
		return false;
	}

	protected boolean hasChildren() {
		return true;
	}

	public ServerConnection getServerConnection()
	{
		// Casts the user object stored by the constructor back to ServerConnection.
		return (ServerConnection) getUserObject();
	}

}
