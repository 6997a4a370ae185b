/*
 * Tree item for a server connection that shows the localized brokers caption and always presents
 * itself as a node with children.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;

/**
 * TreeItem for Container
 */
public class BrokerContainerTreeItem extends BrowserTreeItem {

    public BrokerContainerTreeItem(BrowserTree tree, ServerConnection conn) {
        super(tree, conn, true);
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_brokers");
    }

    /**
     * It is never a leaf, so it stays expandable.
     */
    @Override
    public boolean isLeaf() {
        return false;
    }

    protected boolean hasChildren(){
        return true;
    }
}
