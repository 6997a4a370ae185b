/*
 * Combo box preset with the two store type names JKS and PKCS12, in that order.
 */
package com.lanvonia.ui.common;

public class StoreTypeCombo extends SoloComboBox<String> {
  
	public StoreTypeCombo() {
		
		this.addItem("JKS");
		this.addItem("PKCS12");
				
	}

}
