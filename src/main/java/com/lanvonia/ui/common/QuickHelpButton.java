/*
 * A button labelled "?" whose tooltip and click dialog both show the text of the same help key,
 * with the dialog placed relative to parent.
 */
package com.lanvonia.ui.common;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import com.lanvonia.common.I18NHelper;

/**
 * A small "?" button that shows a help text.
 */
public class QuickHelpButton extends JButton {

	public QuickHelpButton(Component parent, String helpKey) {
		super("?");
		setToolTipText(I18NHelper.getUIString(helpKey));
		addActionListener(e -> JOptionPane.showMessageDialog(parent, I18NHelper.getUIString(helpKey),
				I18NHelper.getUIString("commonui_help"), JOptionPane.INFORMATION_MESSAGE));
	}
}
