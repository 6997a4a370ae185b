package com.lanvonia.ui.common;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * The program's split panes: no border, the divider moving continuously.
 */
public class SoloSplitPane extends JSplitPane {

	public SoloSplitPane(int orientation) {
		super(orientation);
		setBorder(null);
		setContinuousLayout(true);
	}

	public SoloSplitPane(int orientation, Component left, Component right) {
		// Goes through the one-argument constructor so the border and continuous layout settings
		// apply to both forms.
		this(orientation);
		setLeftComponent(left);
		setRightComponent(right);
	}
}
