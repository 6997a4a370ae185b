/*
 * Holds the find-messages configuration. The topic and its per-partition wrappers are kept as
 * fields. Search terms, match types, message count and offset type are read from the shared
 * UserSettings on every call rather than cached. The wrapper list starts empty and is filled only
 * by setTopic, so setTopic must run before getWrappers returns anything useful. Key and value
 * matchers are built fresh from the stored settings each time, and getMatcher combines them into
 * one FindMessagesMatcher; a side set to DONT_SEARCH yields null.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.Environment;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.ExportOffsetType;
import com.lanvonia.enums.FindMatchType;
import com.lanvonia.enums.FindSearchType;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class FindMessagesSettings 
{
    private List<PartitionWrapper> wrappers;
    private UserSettings userSettings;
    private Topic topic;
    
    public FindMessagesSettings()
    {
        wrappers = new ArrayList<PartitionWrapper>();
        userSettings = Environment.getEnv().getUserSettings();
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Wrappers are rebuilt only when a different Topic object arrives, since topics are compared
     * by reference. Each partition gets one wrapper, built with the flag true. Passing the same
     * topic again keeps the existing list and any changes made to its wrappers.
     */
    public void setTopic(Topic _topic) throws Exception
    {
        if (topic != _topic)
        {
            wrappers = new ArrayList<PartitionWrapper>();
            for (Partition partition : _topic.getPartitions(false))
            {
                wrappers.add(new PartitionWrapper(partition.getId(), true));
            }
        }
        topic = _topic;
    }
    
    public List<PartitionWrapper> getWrappers()
    {
        return wrappers;
    }
    
    /**
     * Reads the stored key search type and match type by enum name, so a stored string that is not
     * a constant name makes valueOf throw IllegalArgumentException. STRING and BINARY differ only
     * in the isString flag passed to KeyValueMatcher. Any other type, such as DONT_SEARCH, returns
     * null.
     */
    private KeyValueMatcher getKeyMatcher()
    {
        FindSearchType keySearchType = FindSearchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_TYPE));
        FindMatchType keyMatchType = FindMatchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_KEY_MATCH_TYPE));

        boolean keyString = FindSearchType.STRING.equals(keySearchType);
        boolean keyBinary = FindSearchType.BINARY.equals(keySearchType);
        
        if (keyString)
        {
            return new KeyValueMatcher(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_TERM), userSettings.getBooleanSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE), true, keyMatchType);
        }
        else if (keyBinary)
        {
            return new KeyValueMatcher(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_TERM), userSettings.getBooleanSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE), false, keyMatchType);                    
        }
        else
        {
            return null;
        }        
    }

    /**
     * Mirrors getKeyMatcher, but reads the value settings keys instead of the key ones.
     */
    private KeyValueMatcher getValueMatcher()
    {
        FindSearchType valueSearchType = FindSearchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_TYPE)); 
        FindMatchType valueMatchType = FindMatchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_VALUE_MATCH_TYPE));

        boolean valueString = FindSearchType.STRING.equals(valueSearchType);
        boolean valueBinary = FindSearchType.BINARY.equals(valueSearchType);

        if (valueString)
        {
            return new KeyValueMatcher(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_TERM), userSettings.getBooleanSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE), true, valueMatchType);
        }
        else if (valueBinary)
        {
            return new KeyValueMatcher(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_TERM), userSettings.getBooleanSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE), false, valueMatchType);                    
        }
        else
        {
            return null;
        }
    }
    
    /**
     * The value matcher is passed first and the key matcher second; either may be null when that
     * side is not searched.
     */
    public FindMessagesMatcher getMatcher()
    {
        return new FindMessagesMatcher(getValueMatcher(), getKeyMatcher());
    }
    
    public Long getMessageCount()
    {
        return userSettings.getLongSetting(UserSettings.KEY_DATAFIND_MESSAGE_COUNT);
    }
    
    public OffsetRequestType getOffsetRequestType()
    {
        // The offset choice is stored as an ExportOffsetType name and translated here to the
        // request type used for fetching.
        ExportOffsetType findOffsetType = ExportOffsetType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_OFFSET_TYPE));        
        return findOffsetType.getOffsetRequestType();
    }
    
    /**
     * Each of these four checks builds new matchers from the current settings, so they reflect the
     * latest saved values rather than a matcher returned earlier by getMatcher.
     */
    public boolean searchKey()
    {
        return getKeyMatcher() != null;
    }

    public boolean searchValue()
    {
        return getValueMatcher() != null;
    }

    public boolean keyString()
    {
        return null != getKeyMatcher() && getKeyMatcher().isString();
    }

    public boolean valueString()
    {
        return null != getValueMatcher() && getValueMatcher().isString();
    }
    
}
