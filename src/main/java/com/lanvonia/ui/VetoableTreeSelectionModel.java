package com.lanvonia.ui;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A tree selection that moves only when canChange() allows it (e.g. no unsaved changes in the shown panel).
 */
public class VetoableTreeSelectionModel extends DefaultTreeSelectionModel {

	public boolean canChange() {
		return true;
	}

	@Override
	public void setSelectionPath(TreePath path) {
		if (canChange())
			super.setSelectionPath(path);
	}

	@Override
	public void setSelectionPaths(TreePath[] paths) {
		if (canChange())
			super.setSelectionPaths(paths);
	}

	@Override
	public void addSelectionPath(TreePath path) {
		if (canChange())
			super.addSelectionPath(path);
	}

	@Override
	public void addSelectionPaths(TreePath[] paths) {
		if (canChange())
			super.addSelectionPaths(paths);
	}
}
