package com.lanvonia.zookeeper;

import com.lanvonia.model.ZookeeperNode;
import com.lanvonia.ui.BrowserTreeItem;

import javax.swing.JTree;

public class ZookeeperNodeTreeItem extends BrowserTreeItem {
    private ZookeeperNode node;

    public ZookeeperNodeTreeItem(JTree tree, ZookeeperNode node) {
        // Passing true lets every node start out expandable, because whether it has children is
        // only known after loading.
        super(tree, node, true);
        this.node = node;
    }

    public String toString() {
        // A missing node shows an empty label instead of throwing.
        return (null == node)? "" : node.getName();
    }


    /**
     * A node is a leaf only once it has been marked as not
     * allowing children.
     *
     * @return  true if the node is not allowing children,
     *          otherwise false.
     */
    public boolean isLeaf() {
        return !allowsChildren;
    }

    /**
     * Always reports children, so every node can be expanded and its children are loaded on first
     * expansion.
     */
    protected boolean hasChildren() {
        return true;
    }
}
