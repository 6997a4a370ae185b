/*
 * Builds a tree of the settings pages that allows a single selection at a time, with its root and
 * root handles hidden, and draws it with SettingsTreeRenderer.
 */
package com.lanvonia.ui.settings;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * The pages of the settings dialog.
 */
public class SettingsTree extends JTree {

	public SettingsTree(DefaultMutableTreeNode root) {
		super(root);
		// With the root hidden, the root's children appear as the top-level rows.
		setRootVisible(false);
		setShowsRootHandles(false);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new SettingsTreeRenderer());
	}
}
