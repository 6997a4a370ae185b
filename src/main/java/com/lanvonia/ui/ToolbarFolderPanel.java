package com.lanvonia.ui;

import javax.swing.JMenuItem;

import com.lanvonia.favorites.FavoritesNode;

/**
 * Menu entries for browser history items.
 */
public class ToolbarFolderPanel {

	/** A menu item that shows the item's object in the browser. */
	public static JMenuItem addNode(FavoritesNode node, MainFrame frame, String toolTip) {
		JMenuItem item = new JMenuItem(node.toString());
		item.setToolTipText(toolTip);
		item.addActionListener(e -> frame.favoriteSelected(node));
		return item;
	}
}
