/*
 * Supplies the importer's options: source directory, file patterns and the key and value choices
 * are read from user settings on each call, so values saved by the settings panel are seen at
 * once. The topic and its partition wrappers are held here.
 */
package com.lanvonia.importer;

import com.lanvonia.common.Environment;
import com.lanvonia.common.UserSettings;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImportSettings {

	private List<PartitionWrapper> wrappers = new ArrayList<PartitionWrapper>();
	private UserSettings userSettings = Environment.getEnv().getUserSettings();
	private Topic topic;

	public Topic getTopic() {
		return topic;
	}

	public String getSourceDirectory() {
		return userSettings.getStringSetting(UserSettings.KEY_DATAIMPORT_SOURCE_DIR);
	}
	
	/**
	 * Wrappers are rebuilt, one per partition with the flag true, only when a different topic
	 * object is set; setting the same topic again keeps the existing wrappers and their state.
	 */
	public void setTopic(Topic topic) throws Exception {
		if(this.topic != topic) {
			wrappers = new ArrayList<>();
			Iterator<Partition> it = topic.getPartitions(false).iterator();
			while(it.hasNext()) {
				Partition partition = it.next();
				wrappers.add(new PartitionWrapper(partition.getId(),true));
			}
		}
		this.topic = topic;
	}

	public List<PartitionWrapper> getWrappers() {
		return wrappers;
	}

	public String getValueFilePattern() {
		return userSettings.getStringSetting(UserSettings.KEY_DATAIMPORT_VALUE_FILE_PATTERN);
	}

	public String getKeyFilePattern() {
		return userSettings.getStringSetting(UserSettings.KEY_DATAIMPORT_KEY_FILE_PATTERN);
	}
	public boolean importValue() {
		return userSettings.getBooleanSetting(UserSettings.KEY_DATAIMPORT_IMPORT_VALUE);
	}
	public boolean importKey() {
		return userSettings.getBooleanSetting(UserSettings.KEY_DATAIMPORT_IMPORT_KEY);
	}
}
