/*
 * Holds the export choices for one topic: a list of per-partition inclusion wrappers, plus getters
 * that read the other options from user settings on each call, so they reflect whatever is stored
 * there now. It also builds per-message file names by filling the partition id and offset into the
 * stored key or value pattern.
 */
package com.lanvonia.export;

import com.lanvonia.common.Environment;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.ExportOffsetType;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class ExportSettings
{
	private List<PartitionWrapper>	wrappers;
	private UserSettings        	userSettings;
	private Topic               	topic;

	public ExportSettings()
	{
		wrappers = new ArrayList<PartitionWrapper>();
		userSettings = Environment.getEnv().getUserSettings();
	}

	public Topic getTopic()
	{
		return topic;
	}

	public void setTopic(Topic topic) throws Exception
	{
		// The check compares references, so passing the same topic again keeps the existing
		// wrappers and any included flags changed since; a different topic rebuilds the list with
		// every partition included.
		if (this.topic != topic)
		{
			this.wrappers = new ArrayList<PartitionWrapper>();

			for (Partition partition : topic.getPartitions(false))
			{
				wrappers.add(new PartitionWrapper(partition.getId(), true));
			}
		}

		this.topic = topic;
	}

	public List<PartitionWrapper> getWrappers()
	{
		return wrappers;
	}

	public boolean exportMessage()
	{
		return userSettings.getBooleanSetting(UserSettings.KEY_DATAEXPORT_EXPORT_MESSAGE);
	}

	public boolean exportKey()
	{
		return userSettings.getBooleanSetting(UserSettings.KEY_DATAEXPORT_EXPORT_KEY);
	}

	public String getMessageFileName(Partition p, long offset)
	{
		String pattern = userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_VALUE_FILE_PATTERN);
		return (getFileName(pattern, p, offset));
	}

	public String getKeyFileName(Partition p, long offset)
	{
		String pattern = userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_KEY_FILE_PATTERN);
		return (getFileName(pattern, p, offset));
	}

	private String getFileName(String pattern, Partition p, long offset)
	{
		String paddedOffset = StringUtils.makeNDigitString(offset, 18);
		String paddedPartition = StringUtils.makeNDigitString(p.getId(), 5);

		// replaceAll treats its first argument as a regular expression; neither token has special
		// characters, so each matches literally and every occurrence is replaced.
		return pattern.replaceAll("#pid#", paddedPartition).replaceAll("#oid#", paddedOffset);
	}

	public String getDestinationDirectory()
	{
		return userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_DEST_DIR);
	}

	public Long getMessageCount()
	{
		return userSettings.getLongSetting(UserSettings.KEY_DATAEXPORT_MESSAGE_COUNT);
	}

	public OffsetRequestType getOffsetRequestType()
	{
		// The setting holds an enum constant name, as ExportSettingsPanel.save writes it; valueOf
		// throws IllegalArgumentException for a name matching no constant.
		ExportOffsetType exportOffsetType = ExportOffsetType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_OFFSET_TYPE));
		return exportOffsetType.getOffsetRequestType();
	}
}
