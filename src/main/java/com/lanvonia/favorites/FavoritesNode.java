package com.lanvonia.favorites;

/**
 * A browser history entry: which object of which connection was shown.
 */
public class FavoritesNode {

	private int type;
	private Object userObject;
	private String toolTip;

	public FavoritesNode(FavoritesNode parent, int type, Object userObject, String toolTip) {
		this.type = type;
		this.userObject = userObject;
		this.toolTip = toolTip;
	}

	public int getType() {
		return type;
	}

	public Object getUserObject() {
		return userObject;
	}

	public String getToolTip() {
		return toolTip;
	}

	@Override
	public String toString() {
		return toolTip;
	}
}
