package com.lanvonia.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The main window's tabs: each may have a close button (closing asks the frame first) and the active tab's
 * title may be bold.
 */
public class MainTabbedPane extends JTabbedPane {

	private final MainFrame frame;
	private boolean showCloseButtonOnTab;
	private boolean boldActiveTab;

	public MainTabbedPane(MainFrame frame) {
		this.frame = frame;
		addChangeListener(e -> repaint());
	}

	public void setShowCloseButtonOnTab(boolean show) {
		this.showCloseButtonOnTab = show;
	}

	public void setBoldActiveTab(boolean bold) {
		this.boldActiveTab = bold;
	}

	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		setTabComponentAt(index, new TabComponent(component));
	}

	/** The title is shown by the tab's own component, so the look and feel does not paint it as well. */
	@Override
	public String getTitleAt(int index) {
		return null == getTabComponentAt(index) ? super.getTitleAt(index) : "";
	}

	@Override
	public Icon getIconAt(int index) {
		return null == getTabComponentAt(index) ? super.getIconAt(index) : null;
	}

	/** Closes the tab of the component when the frame agrees. */
	protected void closeTab(Component component) {
		if (frame.shouldClose(component)) {
			frame.closeComponent(component);
			remove(component);
		}
	}

	/** Shows the tab's current title and icon, and the close button. */
	private class TabComponent extends JPanel {

		TabComponent(Component component) {
			super(new FlowLayout(FlowLayout.LEFT, 4, 0));
			setOpaque(false);
			add(new JLabel() {
				@Override
				public String getText() {
					int index = indexOfComponent(component);
					return index < 0 ? "" : MainTabbedPane.super.getTitleAt(index);
				}

				@Override
				public Icon getIcon() {
					int index = null == component ? -1 : indexOfComponent(component);
					return index < 0 ? null : MainTabbedPane.super.getIconAt(index);
				}

				@Override
				public Font getFont() {
					Font font = super.getFont();
					return null != font && boldActiveTab && getSelectedComponent() == component ? font.deriveFont(Font.BOLD) : font;
				}
			});
			if (showCloseButtonOnTab) {
				JButton close = new JButton("x");
				close.setBorderPainted(false);
				close.setContentAreaFilled(false);
				close.setFocusable(false);
				close.addActionListener(e -> closeTab(component));
				add(close);
			}
		}
	}
}
