package com.lanvonia.ui.common;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Helpers for the program's trees.
 */
public class TreeUtils {

	/** The first node, parent first, whose user object is the object. */
	public static DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode parent, Object obj) {
		Enumeration<TreeNode> nodes = parent.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (null != node.getUserObject() && node.getUserObject().equals(obj))
				return node;
		}
		return null;
	}

	public static void setSelectedNode(JTree tree, DefaultMutableTreeNode node) {
		TreePath path = new TreePath(node.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}
}
