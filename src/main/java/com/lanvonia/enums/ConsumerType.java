/*
 * Kinds of consumer, each with a localized label for where it stores offsets and a shorter
 * localized display name.
 */
package com.lanvonia.enums;

import com.lanvonia.common.I18NHelper;

public enum ConsumerType {
	KAFKA_ZOOKEEPER, STORM, KAFKA_KAFKA, DUAL;

	/**
	 * STORM is reached only as the else branch.
	 */
	public String getStorageString() {
		if (equals(KAFKA_ZOOKEEPER)) {
			return I18NHelper.getUIString("commonui_zookeeper");
		} else if (equals(DUAL)) {
			return I18NHelper.getUIString("commonui_zookeeper_kafka");
		} else if (equals(KAFKA_KAFKA)) {
			return I18NHelper.getUIString("commonui_kafka");
		} else {
			return I18NHelper.getUIString("commonui_storm");
		}
	}

	@Override
	public String toString() {
		// KAFKA_ZOOKEEPER, KAFKA_KAFKA and DUAL share one Kafka label and only STORM differs;
		// getStorageString is what tells them apart.
		if (equals(KAFKA_ZOOKEEPER)) {
			return I18NHelper.getUIString("commonui_kafka");
		} else if (equals(KAFKA_KAFKA) || equals(DUAL)) {
			return I18NHelper.getUIString("commonui_kafka");
		} else {
			return I18NHelper.getUIString("commonui_storm");
		}
	}
}
