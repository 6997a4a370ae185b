package com.lanvonia.ui.common;

import com.lanvonia.enums.ClusterVersion;

public class VersionCombo extends SoloComboBox<ClusterVersion> {
  
	public VersionCombo() {
		
		this.addItem(ClusterVersion.VERSION_0_11);
		this.addItem(ClusterVersion.VERSION_1_0_0);
		this.addItem(ClusterVersion.VERSION_1_1_0);
		this.addItem(ClusterVersion.VERSION_2_0_0);
		this.addItem(ClusterVersion.VERSION_2_1_0);
		this.addItem(ClusterVersion.VERSION_2_2_0);
		this.addItem(ClusterVersion.VERSION_2_3_0);
		this.addItem(ClusterVersion.VERSION_2_4_0);
		this.addItem(ClusterVersion.VERSION_2_5_0);
		this.addItem(ClusterVersion.VERSION_2_6_0);

	}

	public ClusterVersion getSelectedValue() {
		return (ClusterVersion) getSelectedItem();
	}
	
}
