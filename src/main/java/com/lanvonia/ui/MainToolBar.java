/*
 * Builds the main window's fixed toolbar, in which each button is an icon whose click calls one
 * action method on the frame given to the constructor. Separators split it into connection, data
 * and settings groups.
 */
package com.lanvonia.ui;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import com.lanvonia.common.I18NHelper;

/**
 * Buttons for the main actions: new connection, find messages, export and import data, settings.
 */
public class MainToolBar extends JToolBar {

	public MainToolBar(MainFrame frame) {
		setFloatable(false);
		// Each lambda holds the frame, so the buttons act on it for the toolbar's whole lifetime.
		addButton(IconHelper.getNewConnection(), "mainmenu_new_connection", e -> frame.addServerDialog());
		addSeparator();
		addButton(IconHelper.getFind(), "mainmenu_tools_findmessages", e -> frame.find());
		addButton(IconHelper.getExport(), "mainmenu_tools_exportdata", e -> frame.export());
		addButton(IconHelper.getImport(), "mainmenu_tools_importdata", e -> frame.importData());
		addSeparator();
		addButton(IconHelper.getSettings(), "mainmenu_tools_settings", e -> frame.settings());
	}

	private void addButton(ImageIcon icon, String toolTipKey, java.awt.event.ActionListener action) {
		JButton button = new JButton(icon);
		// The tooltip is the string looked up for the key, not the key itself.
		button.setToolTipText(I18NHelper.getUIString(toolTipKey));
		// Not focusable, so clicking a button leaves keyboard focus where it was in the window.
		button.setFocusable(false);
		button.addActionListener(action);
		add(button);
	}
}
