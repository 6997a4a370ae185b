/*
 * A browser tree node holding one server group, always drawn as a branch.
 */
package com.lanvonia.ui;

import com.lanvonia.common.servergroup.ServerGroup;

/**
 * TreeItem for a group of server connections
 */
public class ServersTreeItem extends BrowserTreeItem {

    public ServersTreeItem(ServerGroup group) {
        // No tree is passed, unlike the partition container item.
        super(null, group, true);
    }

    public ServerGroup getGroup() {
        return (ServerGroup) getUserObject();
    }

    @Override
    public boolean isLeaf() {
        return false;
    }
}
