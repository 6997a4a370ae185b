package com.lanvonia.ui.common;

import javax.swing.JTabbedPane;

/**
 * The program's tabbed panes: tabs that do not fit scroll.
 */
public class SoloTabbedPane extends JTabbedPane {

	public SoloTabbedPane() {
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}
}
