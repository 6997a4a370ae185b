/*
 * A browser tree node that groups a topic's partitions under one translated label.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;

/**
 * TreeItem for the partitions of a topic
 */
public class PartitionContainerTreeItem extends BrowserTreeItem {

    public PartitionContainerTreeItem(BrowserTree tree, Object topic) {
        super(tree, topic, true);
    }

    @Override
    public String toString() {
        return I18NHelper.getUIString("commonui_partitions");
    }

    @Override
    public boolean isLeaf() {
        // Always a branch, so the tree shows an expand handle even while it has no children.
        return false;
    }
}
