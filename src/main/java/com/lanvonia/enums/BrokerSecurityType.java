/*
 * Four security modes for a broker connection, each giving SSL and SASL flags, a localized label
 * and the string used in configuration.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum BrokerSecurityType {
	PLAINTEXT, SSL, SASL_PLAINTEXT, SASL_SSL;

	public boolean isSSL() {
		// SASL_SSL counts as both SSL and SASL.
		return SSL.equals(this) || SASL_SSL.equals(this);
	}

	public boolean isSASL() {
		return SASL_PLAINTEXT.equals(this) || SASL_SSL.equals(this);
	}

	@Override
	public String toString() {
		if (equals(SSL)) {
			return I18NHelper.getUIString("commonui_ssl");
		} else if (equals(SASL_PLAINTEXT)) {
			return I18NHelper.getUIString("commonui_sasl_plaintext");
		} else if (equals(SASL_SSL)) {
			return I18NHelper.getUIString("commonui_sasl_ssl");
		} else {
			return I18NHelper.getUIString("commonui_plaintext");
		}
	}

	/**
	 * Returns each constant's own name whatever the localized label says; PLAINTEXT is the
	 * fallback branch.
	 */
	public String getConfigValue() {
		if (equals(SSL)) {
			return "SSL";
		} else if (equals(SASL_PLAINTEXT)) {
			return "SASL_PLAINTEXT";
		} else if (equals(SASL_SSL)) {
			return "SASL_SSL";
		} else {
			return "PLAINTEXT";
		}

	}
}
