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

public class Partition implements Comparable, FavoritesDatabaseObject {

	private Long id;
	private Topic topic;
	private OffsetInfo offsetInfo;
	private Long leaderId;
	private List<Long> replicas;
	private List<Long> insyncReplicas;

	public Partition(Long id, Topic topic, Long leaderId) {

		this.id = id;
		this.topic = topic;
		this.leaderId = leaderId;
		this.replicas = new ArrayList<Long>();
		this.insyncReplicas = new ArrayList<Long>();

	}

	public Long getId() {
		return id;
	}

	public Topic getTopic() {
		return topic;
	}

	public void addReplica(long id) {
		if (!replicas.contains(id)) {
			replicas.add(id);
		}
	}

	/**
	 * Adds a consumer for this partition
	 * 
	 * @param name
	 * @param offset
	 * @throws Exception
	 */
	public void addConsumer(String name, Long offset) throws Exception {
		getServerConnection().addConsumer(this, name, offset);
	}

	/**
	 * Gets the replicas of this partition
	 * 
	 * @param reload boolean indicating whether the replicas should be reloaded
	 * @return the list of replicas for this partition
	 * @throws Exception
	 */
	public List<Replica> getReplicas(boolean reload) throws Exception {
		List<Replica> ret = new ArrayList<Replica>();

		if (reload) {
			replicas.clear();
			insyncReplicas.clear();
			getServerConnection().reloadReplicas(this);
		}

		for (Long id : replicas) {
			boolean sync = insyncReplicas.contains(id);
			String name = I18NHelper.getUIString("commonui_unknown");
			try {
				Broker b = getServerConnection().findBroker(id);
				if (null != b) {
					name = b.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ret.add(new Replica(id, name, sync));
		}
		return ret;
	}

	public void addInsyncReplica(long id) {
		if (!insyncReplicas.contains(id)) {
			insyncReplicas.add(id);
		}
	}

	/**
	 * Gets the broker who leads this partition
	 * @return the Broker who leads this partition
	 * @throws Exception
	 */
	public Broker getLeader() throws Exception {
		return getServerConnection().findBroker(leaderId);
	}

	@Override
	public ServerConnection getServerConnection() {
		return getTopic().getServerConnection();
	}

	public String getLeaderStr() {
		try {
			return getLeader().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return I18NHelper.getUIString("commonui_unknown");
	}

	@Override
	public String toString() {
		return I18NHelper.getUIString("commonui_partition") + " " + getId();
	}

	/**
	 * Indicates whether offset info has been loaded
	 * @return true if the offset info has been loaded, false otherwise
	 */
	public boolean hasOffsetInfoLoaded() {
		return null != offsetInfo;
	}

	/**
	 * Gets the Offset info
	 * @param reload if the offset info has to be reloaded
	 * @return the Offset info
	 * @throws Exception
	 */
	public OffsetInfo getOffsetInfo(boolean reload) throws Exception {
		if(null == offsetInfo || reload) {
			offsetInfo = getServerConnection().getOffsetInfo(this);
		}
		return offsetInfo;
	}

	public void setOffsetInfo(OffsetInfo offsetInfo) {
		this.offsetInfo = offsetInfo;
	}

	@Override
	public boolean equals(Object other) {
		return this.compareTo(other) == 0;
	}

	@Override
	public int compareTo(Object other) {
		if (other == null || !(other instanceof Partition)) {
			return -1;
		}

		if (getTopic().compareTo(((Partition) other).getTopic()) != 0) {
			return getTopic().compareTo(((Partition) other).getTopic());
		}

		return getId().compareTo(((Partition) other).getId());
	}
	
	public void getDataRows(DynamicDataLoader dynamicDataLoader, DataLoadingOptions dataLoadingOptions) {
		getServerConnection().getDataRows(this, dynamicDataLoader, dataLoadingOptions);
		
	}

	public MessageDecoder getKeyDecoder() {
		return getTopic().getKeyDecoder();
	}

	public MessageDecoder getMessageDecoder() {
		return getTopic().getMessageDecoder();
	}
	
	/**
	 * Adds a simple message to a partition
	 * @param key the key of the message to be added
	 * @param message the message to be added
	 * @param headers a list of headers for a message
	 * @return the value returned by the server connection for the added message
	 * @throws Exception
	 */
	public Long addMessage(byte[] key, byte[] message, List<Header> headers) throws Exception {
		return getServerConnection().addMessage(this, key, message, headers);		
	}
	
	/**
	 * Adds a list of messages to a partition
	 * @param keys a list of keys
	 * @param messages a list of messages 
	 * @param headers a list of headers
	 * @return the values returned by the server connection for the added messages
	 * @throws Exception
	 */
	public List<Long> addMessages(List<byte[]> keys, List<byte[]> messages,List<Header> headers ) throws Exception {
		return getServerConnection().addMessages(this, keys, messages,  headers);
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public String getUserObject() {
		return getUniqueKey();
	}

	public String getUniqueKey() {
		ServerConnection conn = getServerConnection();
		return conn.getId() + "###" + getTopic().getName() + "###" + getId();
	}

	public void setStringType(StringType stringType) {
		getTopic().setStringType(stringType);
	}

	public StringType getStringType() {
		return getTopic().getStringType();
	}

	public void setHeaderType(StringType stringType) {
		getTopic().setHeaderType(stringType);
	}

	public StringType getHeaderType() {
		return getTopic().getHeaderType();
	}

	public void setOffsetRequestType(OffsetRequestType type) {
		getTopic().setOffsetRequestType(type);
	}

	public OffsetRequestType getOffsetRequestType() {
		return getTopic().getOffsetRequestType();
	}

}
