package com.lanvonia.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * A topic's config node in ZooKeeper (config/topics/NAME), read with Gson.
 */
public class TopicConfig {

	private Map<String, String> config = new HashMap<>();

	public Map<String, String> getConfig() {
		return null == config ? new HashMap<>() : config;
	}
}
