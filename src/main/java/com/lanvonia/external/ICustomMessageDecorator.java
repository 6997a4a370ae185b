package com.lanvonia.external;

import java.util.Map;

/**
 * Implemented by a user's plug-in (a jar in the plugins folder of the settings folder) to show message
 * values in its own way.
 */
public interface ICustomMessageDecorator {

	/**
	 * Text to show for the value at the offset of the topic's partition.
	 */
	String decorate(String zookeeperHost, String brokerHost, String topic, Long partitionId, long offset,
			byte[] bytes, Map<String, String> properties);

	/**
	 * Name of the decoder in the content type lists.
	 */
	String getDisplayName();
}
