package com.lanvonia.ui.common;

import java.awt.Frame;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.lanvonia.common.Environment;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.BrowserTreeRenderer;
import com.lanvonia.ui.MessageDialog;
import com.lanvonia.ui.ServerConnectionTreeItem;
import com.lanvonia.ui.ServersTreeItem;
import com.lanvonia.ui.TopicTreeItem;
import com.lanvonia.zookeeper.ZookeeperTree;

/**
 * Picks a topic: the server groups, their connections and, once a connection is expanded (connecting it),
 * its topics.
 */
public class TopicTree extends JTree {

	private final Frame parentFrame;

	public TopicTree(Frame parentFrame, DefaultMutableTreeNode root) {
		super(root);
		this.parentFrame = parentFrame;
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new BrowserTreeRenderer());
		addGroup(Environment.getEnv().getServerGroupManager().getRoot(), root);
		((DefaultTreeModel) getModel()).nodeStructureChanged(root);
		expandPath(new TreePath(((DefaultMutableTreeNode) root.getFirstChild()).getPath()));
		addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent event) {
				Object node = event.getPath().getLastPathComponent();
				if (node instanceof ServerConnectionTreeItem)
					expandServerConnection((ServerConnectionTreeItem) node);
			}

			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
	}

	private void addGroup(ServerGroup group, DefaultMutableTreeNode parent) {
		ServersTreeItem item = new ServersTreeItem(group);
		parent.add(item);
		for (ServerGroup temp : group.getChildGroups())
			addGroup(temp, item);
		for (ServerConnection temp : group.getServerConnections())
			item.add(new ServerConnectionTreeItem(temp));
	}

	private void expandServerConnection(ServerConnectionTreeItem item) {
		if (item.isExpanded())
			return;
		ServerConnection conn = item.getServerConnection();
		try {
			if (!conn.isConnected() && !ZookeeperTree.connect(parentFrame, conn))
				return;
			for (Topic topic : conn.getTopics(false))
				item.add(new TopicTreeItem(this, topic, false));
			item.setExpanded(true);
			((DefaultTreeModel) getModel()).nodeStructureChanged(item);
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
		}
	}

	/** The topic selected, null when no topic is. */
	public Topic getSelectedTopic() {
		TreePath path = getSelectionPath();
		Object node = null == path ? null : path.getLastPathComponent();
		return node instanceof TopicTreeItem ? (Topic) ((TopicTreeItem) node).getUserObject() : null;
	}
}
