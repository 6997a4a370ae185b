/*
 * Represents one partition of a topic and holds its replica ids, in-sync replica ids, leader id
 * and cached offset info. Server work such as reading rows, producing messages, adding consumers
 * and loading replicas or offsets is passed to the ServerConnection reached through the owning
 * Topic. Decoder, string type, header type and offset request settings are read and written on the
 * topic, so every partition of one topic shares them.
 */
package com.lanvonia.model;

import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.enums.StringType;
import com.lanvonia.favorites.FavoritesDatabaseObject;
import com.lanvonia.ui.MessageDecoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.header.Header;

public class Partition implements Comparable, FavoritesDatabaseObject
{
	private Long id;
	private Topic topic;
	private OffsetInfo offsetInfo;
	private Long leaderId;
	/**
	 * Broker ids of all replicas; addReplica keeps this list free of duplicates.
	 */
	private List<Long> replicas;
	/**
	 * Ids reported as in sync; getReplicas marks a replica as synced only when its id appears
	 * here.
	 */
	private List<Long> insyncReplicas;

	public Partition(Long id, Topic topic, Long leaderId)
	{
		this.id = id;
		this.topic = topic;
		this.leaderId = leaderId;
		replicas = new ArrayList<>();
		insyncReplicas = new ArrayList<>();
	}

	public Long getId()
	{
		return id;
	}

	public Topic getTopic()
	{
		return topic;
	}

	/**
	 * The long is boxed to Long for the contains check, so an id that is already listed is
	 * skipped.
	 */
	public void addReplica(long id)
	{
		if (!replicas.contains(id))
			replicas.add(id);
	}

	public void addConsumer(String id, Long offset) throws Exception
	{
		getServerConnection().addConsumer(this, id, offset);
	}

	public List<Replica> getReplicas(boolean reload) throws Exception
	{
		List<Replica> ret = new ArrayList<>();
		// A reload empties both id lists before the connection reloads them, so ids from an
		// earlier load are not kept next to the new ones.
		if (reload)
		{
			replicas.clear();
			insyncReplicas.clear();
			getServerConnection().reloadReplicas(this);
		}
		for (Long id : replicas)
		{
			boolean sync = insyncReplicas.contains(id);
			// Starts as the localized unknown label; a broker lookup that returns null or throws
			// leaves it in place, and the replica is still added to the result.
			String name = I18NHelper.getUIString("commonui_unknown");
			try
			{
				Broker b = getServerConnection().findBroker(id);
				if (null != b)
					name = b.toString();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			ret.add(new Replica(id, name, sync));
		}
		return ret;
	}

	public void addInsyncReplica(long id)
	{
		if (!insyncReplicas.contains(id))
			insyncReplicas.add(id);
	}

	public Broker getLeader() throws Exception
	{
		return getServerConnection().findBroker(leaderId);
	}

	public ServerConnection getServerConnection()
	{
		return getTopic().getServerConnection();
	}

	public String getLeaderStr()
	{
		try
		{
			return getLeader().toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			return I18NHelper.getUIString("commonui_unknown");
		}
	}

	@Override
	public String toString()
	{
		return I18NHelper.getUIString("commonui_partition") + " " + getId();
	}

	public boolean hasOffsetInfoLoaded()
	{
		return null != offsetInfo;
	}

	/**
	 * Fetched from the connection on the first call and again only when reload is true; otherwise
	 * the cached object is returned.
	 */
	public OffsetInfo getOffsetInfo(boolean reload) throws Exception
	{
		if (null == offsetInfo || reload)
			offsetInfo = getServerConnection().getOffsetInfo(this);
		return offsetInfo;
	}

	public void setOffsetInfo(OffsetInfo offsetInfo)
	{
		this.offsetInfo = offsetInfo;
	}

	@Override
	public boolean equals(Object other)
	{
		return compareTo(other) == 0;
	}

	/**
	 * Orders by topic first, then by numeric id, so partitions 1 and 3 of the same topic give a
	 * negative result. Null or a non-Partition gives -1, which makes equals false for those.
	 */
	@Override
	public int compareTo(Object other)
	{
		if (other == null || !(other instanceof Partition))
			return -1;
		else if (getTopic().compareTo(((Partition) other).getTopic()) != 0)
			return getTopic().compareTo(((Partition) other).getTopic());
		else
			return getId().compareTo(((Partition) other).getId());
	}

	public void getDataRows(DynamicDataLoader dynamicDataLoader, DataLoadingOptions dataLoadingOptions)
	{
		getServerConnection().getDataRows(this, dynamicDataLoader, dataLoadingOptions);
	}

	public MessageDecoder getKeyDecoder()
	{
		return getTopic().getKeyDecoder();
	}

	public MessageDecoder getMessageDecoder()
	{
		return getTopic().getValueDecoder();
	}

	public Long addMessage(byte[] key, byte[] message, List<Header> headers) throws Exception
	{
		return getServerConnection().addMessage(this, key, message, headers);
	}

	public List<Long> addMessages(List<byte[]> keys, List<byte[]> messages, List<Header> headers) throws Exception
	{
		return getServerConnection().addMessages(this, keys, messages, headers);
	}

	public int getType()
	{
		return 5;
	}

	public String getUserObject()
	{
		return getUniqueKey();
	}

	/**
	 * Joins connection id, topic name and partition id with ###; for example connection c1, topic
	 * orders and partition 3 give c1###orders###3.
	 */
	public String getUniqueKey()
	{
		ServerConnection conn = getServerConnection();
		return conn.getId() + "###" + getTopic().getName() + "###" + getId();
	}

	public void setStringType(StringType stringType)
	{
		getTopic().setStringType(stringType);
	}

	public StringType getStringType()
	{
		return getTopic().getStringType();
	}

	public void setHeaderType(StringType stringType)
	{
		getTopic().setHeaderType(stringType);
	}

	public StringType getHeaderType()
	{
		return getTopic().getHeaderType();
	}

	public void setOffsetRequestType(OffsetRequestType type)
	{
		getTopic().setOffsetRequestType(type);
	}

	public OffsetRequestType getOffsetRequestType()
	{
		return getTopic().getOffsetRequestType();
	}

}
