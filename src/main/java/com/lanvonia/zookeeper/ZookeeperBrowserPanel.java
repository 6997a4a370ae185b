/*
 * Builds the browser's split view: the ZooKeeper tree in a scroll pane on the left and the content
 * panel on the right. The tree pushes each selection into the content panel it was given at
 * construction. initSelection is called last, after both halves are placed, so the first selection
 * lands in a panel that is already laid out.
 */
package com.lanvonia.zookeeper;

import com.lanvonia.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class ZookeeperBrowserPanel extends JPanel {
    public ZookeeperBrowserPanel(Frame parent) {
        ZookeeperContentPanel valuePanel = new ZookeeperContentPanel();

        JPanel treePanel = new JPanel(new BorderLayout());
        // The empty DefaultMutableTreeNode serves as the tree's root, and ZookeeperTree fills it
        // with the server groups.
        ZookeeperTree tree = new ZookeeperTree(parent, new DefaultMutableTreeNode(), valuePanel);
        treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, valuePanel);
        splitPane.setDividerSize(3);
        // The divider starts 250 pixels from the left and is 3 pixels wide.
        splitPane.setDividerLocation(250);

        setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_browser")));

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);

        tree.initSelection();
    }
}
