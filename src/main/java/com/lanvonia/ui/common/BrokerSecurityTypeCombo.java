package com.lanvonia.ui.common;

import com.lanvonia.enums.BrokerSecurityType;

/**
 * Picks the protocol the program talks to the brokers with.
 */
public class BrokerSecurityTypeCombo extends SoloComboBox<BrokerSecurityType> {

	public BrokerSecurityTypeCombo() {
		for (BrokerSecurityType type : BrokerSecurityType.values())
			addItem(type);
	}

	public BrokerSecurityType getSelectedValue() {
		return (BrokerSecurityType) getSelectedItem();
	}
}
