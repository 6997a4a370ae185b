/*
 * Tree node for a topic whose leaf status is fixed at construction: isLeaf is the negation of
 * canHaveChildren, so passing false makes the node a leaf.
 */
package com.lanvonia.ui;

import com.lanvonia.model.Topic;

import javax.swing.JTree;

public class TopicTreeItem extends BrowserTreeItem {

    private boolean canHaveChildren;


    public TopicTreeItem(JTree tree, Topic topic, boolean canHaveChildren) {
        super(tree, topic, true);
        this.canHaveChildren=canHaveChildren;
    }

    @Override
    public boolean isLeaf() {
        return !hasChildren();
    }

    protected boolean hasChildren(){
        return canHaveChildren;
    }

}
