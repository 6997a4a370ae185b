/*
 * Tree node for one broker, built by passing false to the base item.
 */
package com.lanvonia.ui;

import com.lanvonia.model.Broker;

/**
 * TreeItem for a broker
 */
public class BrokerTreeItem extends BrowserTreeItem {

    public BrokerTreeItem(BrowserTree tree, Broker broker) {
        super(tree, broker, false);
    }
}
