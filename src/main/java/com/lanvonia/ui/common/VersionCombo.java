/*
 * Combo box whose item list is fixed to the ClusterVersion constants from VERSION_0_11 through
 * VERSION_3_3_0, added in ascending order, so the first item is selected by default.
 * getSelectedValue returns the chosen constant typed as ClusterVersion.
 */
package com.lanvonia.ui.common;

import com.lanvonia.enums.ClusterVersion;

public class VersionCombo extends SoloComboBox<ClusterVersion> {

	/**
	 * The addItem calls below fix the display order, oldest first, so a new constant must be
	 * inserted at its place in the sequence.
	 */
	public VersionCombo() {

		addItem(ClusterVersion.VERSION_0_11);
		addItem(ClusterVersion.VERSION_1_0_0);
		addItem(ClusterVersion.VERSION_1_1_0);
		addItem(ClusterVersion.VERSION_2_0_0);
		addItem(ClusterVersion.VERSION_2_1_0);
		addItem(ClusterVersion.VERSION_2_2_0);
		addItem(ClusterVersion.VERSION_2_3_0);
		addItem(ClusterVersion.VERSION_2_4_0);
		addItem(ClusterVersion.VERSION_2_5_0);
		addItem(ClusterVersion.VERSION_2_6_0);
		addItem(ClusterVersion.VERSION_2_7_0);
		addItem(ClusterVersion.VERSION_2_8_0);
		addItem(ClusterVersion.VERSION_3_0_0);
		addItem(ClusterVersion.VERSION_3_1_0);
		addItem(ClusterVersion.VERSION_3_2_0);
		addItem(ClusterVersion.VERSION_3_3_0);

	}

	/**
	 * Returns null when nothing is selected; the cast holds because the constructor adds only
	 * ClusterVersion values.
	 */
	public ClusterVersion getSelectedValue() {
		return (ClusterVersion) getSelectedItem();
	}

}
