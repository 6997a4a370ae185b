/*
 * Tree node that holds a TopicFolder as its user object; hasChildren returns true, so isLeaf
 * always returns false.
 */
package com.lanvonia.ui;

import com.lanvonia.common.topicfolder.TopicFolder;

import javax.swing.JTree;

public class TopicFolderTreeItem extends BrowserTreeItem {

	public TopicFolderTreeItem(JTree tree, TopicFolder folder) {
		super(tree, folder, true);
	}

	@Override
	public boolean isLeaf() {
		return !hasChildren();
	}

	protected boolean hasChildren() {
		return true;
	}

	public TopicFolder getFolder() {
		return (TopicFolder)getUserObject();
	}

}
