/*
 * Tree node for a connection's topics group, labelled with the localized topics string; it always
 * reports having children and never being a leaf, so the tree always offers to expand it.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;

import javax.swing.JTree;

public class TopicContainerTreeItem extends BrowserTreeItem {

  	ServerConnection conn;
    
    public TopicContainerTreeItem(JTree tree, ServerConnection conn) {
    	super(tree, conn, true);
    	this.conn = conn;
    }
    
    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_topics");
    }
    
    public ServerConnection getServerConnection() {
    	return conn;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

	protected boolean hasChildren() {
		return true;
	}

}
