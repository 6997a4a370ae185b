package com.lanvonia.ui.common;

import javax.swing.JComboBox;

/**
 * The program's combo boxes.
 */
public class SoloComboBox<T> extends JComboBox<T> {

	/**
	 * Delegates to JComboBox. Callers add the items after construction.
	 */
	public SoloComboBox() {
		super();
	}
}
