/*
 * Holds one topic of a server connection together with its partitions, properties and key and
 * value decoders, each loaded lazily and cached until a reload is requested. Nearly every read and
 * write goes through the ServerConnection given to setServerConnection, so that must be set before
 * most other calls. When the connection's version reports is2_3, property changes are sent one at
 * a time; otherwise the whole edited list is sent through setProperties and its returned list is
 * cached. Folder membership lives in the connection and in TopicFolder objects, and moves are
 * announced through the Environment.
 */
package com.lanvonia.model;

import com.lanvonia.common.Environment;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.enums.StringType;
import com.lanvonia.favorites.FavoritesDatabaseObject;
import com.lanvonia.ui.MessageDecoder;
import com.lanvonia.ui.NoKeyDecoder;

import java.util.ArrayList;
import java.util.List;

public class Topic implements Comparable, FavoritesDatabaseObject
{
	private String name;
	private Long version;
	private ServerConnection serverConnection;
	private Environment env;
	private List<Partition> topicPartitions;
	/**
	 * Null until first requested; getKeyDecoder then asks the connection for it.
	 */
	private MessageDecoder keyDecoder = null;
	private MessageDecoder valueDecoder = null;
	/**
	 * Null until getProperties loads it; the is2_3 branches below edit this cached list directly.
	 */
	private List<TopicProperty> properties;

	public Topic()
	{
		env = Environment.getEnv();
	}

	public ServerConnection getServerConnection()
	{
		return this.serverConnection;
	}

	public void setServerConnection(ServerConnection serverConnection)
	{
		this.serverConnection = serverConnection;
	}

	public Long getVersion()
	{
		return this.version;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getParent()
	{
		return getServerConnection().getParentFolder(this);
	}

	public void setParent(String parent)
	{
		getServerConnection().setParentFolder(this, parent);
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Loads the partitions on first use and returns null when no partition id equals num.
	 */
	public Partition getPartition(int num) throws Exception
	{
		for (Partition partition : getPartitions(false))
		{
			if (partition.getId().intValue() == num)
				return partition;
		}
		return null;
	}

	public List<Partition> getPartitions(boolean reload) throws Exception
	{
		if (topicPartitions == null || reload)
		{
			List<Partition> newObjects = getServerConnection().getPartitions(this);
			// Listeners get the old list, or an empty one on the first load, before the cache is
			// replaced with the new list.
			env.firePartitionsChanged(this, topicPartitions == null ? new ArrayList<>() : topicPartitions, newObjects);
			topicPartitions = newObjects;
		}
		return topicPartitions;
	}

	/**
	 * With is2_3 the single property is deleted on the server and then dropped from the cache;
	 * otherwise a copy of the list without it is sent and the server's returned list becomes the
	 * cache.
	 */
	public void deleteProperty(TopicProperty property) throws Exception
	{
		if (getServerConnection().getVersion().is2_3())
		{
			getServerConnection().deleteProperty(this, property);
			properties.remove(property);
		}
		else
		{
			List<TopicProperty> temp = new ArrayList<>(getProperties(false));
			temp.remove(property);
			properties = getServerConnection().setProperties(this, temp);
		}
	}

	public void updateProperty(String name, String value) throws Exception
	{
		if (getServerConnection().getVersion().is2_3())
		{
			getServerConnection().updateProperty(this, new TopicProperty(name, value));
			// Only the first cached entry with that name is updated, matching the single property
			// sent above.
			for (TopicProperty temp : properties)
			{
				if (StringUtils.safeEquals(name, temp.getName()))
				{
					temp.setValue(value);
					break;
				}
			}
		}
		else
		{
			// No copy is made here: every entry with that name is edited in the cached list itself
			// before the whole list is sent back.
			List<TopicProperty> temp = getProperties(false);
			for (TopicProperty topicProperty : temp)
			{
				if (StringUtils.safeEquals(name, topicProperty.getName()))
				{
					topicProperty.setValue(value);
				}
			}
			properties = getServerConnection().setProperties(this, temp);
		}
	}

	public void addProperty(String name, String value) throws Exception
	{
		if (getServerConnection().getVersion().is2_3())
		{
			TopicProperty topicProperty = new TopicProperty(name, value);
			getServerConnection().addProperty(this, topicProperty);
			properties.add(topicProperty);
		}
		else
		{
			// Working on a copy leaves the cache unchanged until setProperties returns its list.
			List<TopicProperty> temp = new ArrayList<>(getProperties(false));
			temp.add(new TopicProperty(name, value));
			properties = getServerConnection().setProperties(this, temp);
		}
	}

	public void resetConsumer(Consumer consumer, boolean start) throws Exception
	{
		getServerConnection().resetConsumer(this, consumer, start);
	}

	public List<TopicProperty> getProperties(boolean reload) throws Exception
	{
		if (properties == null || reload)
		{
			List<TopicProperty> newObjects = getServerConnection().getProperties(this);
			properties = newObjects;
		}
		return properties;
	}

	public void moveToFolder(TopicFolder folder)
	{
		// The old folder is looked up by the name stored in the connection; a topic with no
		// current folder skips the removal.
		TopicFolder oldParent = serverConnection.findTopicFolder(serverConnection.getParentFolder(this));
		if (null != oldParent)
			oldParent.removeChild(this);
		folder.addChildTopic(getName());
		serverConnection.setParentFolder(this, folder.getName());
		env.fireTopicMoved(folder, this);
	}

	/**
	 * Does nothing when the topic has no parent folder.
	 */
	public void moveToDefault()
	{
		String parentName = getParent();
		if (null != parentName)
		{
			TopicFolder parentFolder = serverConnection.findTopicFolder(parentName);
			parentFolder.removeChild(this);
			// The event carries a null folder for this move, and the stored parent entry is then
			// deleted by topic name.
			env.fireTopicMoved(null, this);
			serverConnection.deleteParentFolder(getName());
		}
	}

	public boolean equals(Object other)
	{
		return compareTo(other) == 0;
	}

	/**
	 * Orders by connection, then by name; null or a non-Topic gives -1. Topics with the same name
	 * on different connections therefore compare as unequal.
	 */
	public int compareTo(Object other)
	{
		if (other == null || !(other instanceof Topic))
			return -1;
		else if (getServerConnection().compareTo(((Topic) other).getServerConnection()) != 0)
			return getServerConnection().compareTo(((Topic) other).getServerConnection());
		else
			return getName().compareTo(((Topic) other).getName());
	}

	public boolean keyString()
	{
		return null != getKeyDecoder() && getKeyDecoder().isString();
	}

	public boolean valueString()
	{
		return null != getValueDecoder() && getValueDecoder().isString();
	}

	public MessageDecoder getKeyDecoder()
	{
		if (null == keyDecoder)
			keyDecoder = getServerConnection().getKeyDecoder(this);
		return keyDecoder;
	}

	/**
	 * Caches the decoder and also stores it in the connection, so the next getKeyDecoder call
	 * returns it without asking the connection.
	 */
	public void setKeyDecoder(MessageDecoder keyDecoder)
	{
		this.keyDecoder = keyDecoder;
		getServerConnection().setKeyDecoder(this, keyDecoder);
	}

	/**
	 * True unless the decoder is a NoKeyDecoder; the call loads the decoder first if it is not
	 * cached yet.
	 */
	public boolean hasKey()
	{
		return !(getKeyDecoder() instanceof NoKeyDecoder);
	}

	public MessageDecoder getValueDecoder()
	{
		if (null == valueDecoder)
			valueDecoder = getServerConnection().getMessageDecoder(this);
		return valueDecoder;
	}

	public void setValueDecoder(MessageDecoder valueDecoder)
	{
		this.valueDecoder = valueDecoder;
		getServerConnection().setMessageDecoder(this, valueDecoder);
	}

	public int getType()
	{
		return 2;
	}

	public String getUserObject()
	{
		return getUniqueKey();
	}

	/**
	 * For example connection id c1 and topic orders give c1###orders; Partition appends ###id to
	 * the same form.
	 */
	public String getUniqueKey()
	{
		ServerConnection conn = getServerConnection();
		return conn.getId() + "###" + getName();
	}

	public void setStringType(StringType stringType)
	{
		getServerConnection().setStringType(this, stringType);
	}

	public StringType getStringType()
	{
		return getServerConnection().getStringType(this);
	}

	public void setHeaderType(StringType stringType)
	{
		getServerConnection().setHeaderType(this, stringType);
	}

	public StringType getHeaderType()
	{
		return getServerConnection().getHeaderType(this);
	}

	public void setOffsetRequestType(OffsetRequestType type)
	{
		getServerConnection().setOffsetRequestType(this, type);
	}

	public OffsetRequestType getOffsetRequestType()
	{
		return getServerConnection().getOffsetRequestType(this);
	}

	/**
	 * The topic is deleted on the server first and only then detached from its parent folder, if
	 * it has one; a failing delete throws before the folder is touched.
	 */
	public void delete() throws Exception {
		getServerConnection().deleteTopic(this);
		if (null != getParent()) {
			TopicFolder parentFolder = serverConnection.findTopicFolder(getParent());
			parentFolder.removeChild(this);
		}
	}
}
