package com.lanvonia.ui.common.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * A TreeTableModel with a root that may be replaced; subclasses give the children and the values.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

	protected Object root;
	private final List<TreeModelListener> listeners = new ArrayList<>();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	/** Shows another root and all below it. */
	public void setRoot(Object root) {
		this.root = root;
		TreeModelEvent event = new TreeModelEvent(this, new Object[] { root });
		for (TreeModelListener listener : new ArrayList<>(listeners))
			listener.treeStructureChanged(event);
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child))
				return i;
		}
		return -1;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
	}
}
