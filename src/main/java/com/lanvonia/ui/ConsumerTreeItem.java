/*
 * Tree node wrapping a Consumer that always reports itself as a leaf with no children, so the tree
 * never offers to expand it.
 */
package com.lanvonia.ui;

import com.lanvonia.model.Consumer;

public class ConsumerTreeItem extends BrowserTreeItem {
    
    public ConsumerTreeItem(BrowserTree tree, Consumer consumer) {
        super(tree, consumer, true);
    }
    
    @Override
    public boolean isLeaf() {
    	return true;
    }
    
    protected boolean hasChildren() {
    	return false;
    }    
}
