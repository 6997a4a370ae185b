package com.lanvonia.ui.settings;

import javax.swing.tree.DefaultMutableTreeNode;

import com.lanvonia.common.I18NHelper;

/**
 * A page of the settings dialog: its panel key is the node's user object; it shows the page's title.
 */
public class SettingsTreeItem extends DefaultMutableTreeNode {

	private final String titleKey;

	/**
	 * A leaf: it allows no children.
	 */
	public SettingsTreeItem(String panelKey, String titleKey) {
		super(panelKey, false);
		this.titleKey = titleKey;
	}

	public String getPanelKey() {
		return (String) getUserObject();
	}

	/**
	 * The tree shows this text, looked up again on each call.
	 */
	@Override
	public String toString() {
		return I18NHelper.getUIString(titleKey);
	}
}
