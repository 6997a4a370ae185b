/*
 * Registers a connection to the test cluster's ZooKeeper, opens the browser dialog and expands
 * that connection's tree node, which must connect it. The test then walks kafka, brokers and ids
 * by name. It selects the first broker znode and checks the content panel's path and the data
 * shown for it. The connection is closed in a finally block.
 */
package com.lanvonia.zookeeper;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.Environment;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ServerConnectionTest;
import com.lanvonia.model.ZookeeperNode;
import com.lanvonia.ui.SwingDriver;

class ZookeeperBrowserTest {

	/**
	 * Searches parent's direct children for a ZooKeeper node with this name; with duplicates the
	 * last wins, and with none found[0] is null and building the TreePath throws.
	 */
	private static DefaultMutableTreeNode expand(ZookeeperTree tree, DefaultMutableTreeNode parent, String name) throws Exception {
		// A one-element array lets the event-thread lambda hand the found node back out.
		DefaultMutableTreeNode[] found = { null };
		SwingDriver.run(() -> {
			for (int i = 0; i < parent.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
				if (child.getUserObject() instanceof ZookeeperNode && ((ZookeeperNode) child.getUserObject()).getName().equals(name))
					found[0] = child;
			}
			// Expanding the match lets the next call search its children.
			tree.expandPath(new TreePath(found[0].getPath()));
		});
		return found[0];
	}

	@Test
	void aConnectionIsConnectedOnExpandAndItsZnodesAndTheirDataAreShown() throws Exception {
		TestCluster.useTemporaryHome();
		TestCluster cluster = TestCluster.get();
		ServerConnection conn = ServerConnectionTest.zookeeperConnection(cluster);
		conn.setName("zookeeper-browser");
		Environment.getEnv().getServerConnectionSettings().addConnection(conn);

		ZookeeperBrowserDialog dialog = SwingDriver.create(() -> new ZookeeperBrowserDialog(null));
		ZookeeperTree tree = SwingDriver.find(dialog, ZookeeperTree.class, t -> true);
		ZookeeperContentPanel content = SwingDriver.find(dialog, ZookeeperContentPanel.class, t -> true);
		DefaultMutableTreeNode connNode = com.lanvonia.ui.common.TreeUtils.findTreeNode((DefaultMutableTreeNode) tree.getModel().getRoot(), conn);
		// Expanding the connection node is what opens the connection, as the next assertion
		// checks.
		SwingDriver.run(() -> tree.expandPath(new TreePath(connNode.getPath())));
		assertTrue(conn.isConnected());
		try {
			DefaultMutableTreeNode ids = expand(tree, expand(tree, expand(tree, connNode, "kafka"), "brokers"), "ids");
			// The first child under ids is broker 0, matching the path asserted next.
			SwingDriver.run(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) ids.getFirstChild()).getPath())));
			assertEquals("/kafka/brokers/ids/0", content.zookeeperNodeContentPanel.pathField.getText());
			// A broker's registration data includes its port, so this ties the shown text to the
			// running cluster.
			assertTrue(content.zookeeperNodeContentPanel.textArea.getText().contains("\"port\": " + cluster.kafkaPort),
					content.zookeeperNodeContentPanel.textArea.getText());
		} finally {
			conn.disconnect();
		}
	}
}
