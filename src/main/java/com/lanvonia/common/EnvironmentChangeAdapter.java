/*
 * Implements every EnvironmentChangeListener callback with an empty body, so a listener that cares
 * about only a few events can extend this class and override just those, leaving every other event
 * to do nothing. The add, remove, connect and disconnect callbacks receive the changed object,
 * while the move callbacks receive the destination group or folder first and the moved object
 * second.
 */
package com.lanvonia.common;

import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.model.Broker;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;

/**
 * An EnvironmentChangeListener that ignores every change; override those of interest.
 */
public class EnvironmentChangeAdapter implements EnvironmentChangeListener {

	@Override
	public void serverConnectionAdded(ServerConnection temp) {
	}

	@Override
	public void serverConnectionRemoved(ServerConnection temp) {
	}

	@Override
	public void serverConnectionMoved(ServerGroup target, ServerConnection serverConnection) {
	}

	@Override
	public void serverConnectionConnected(ServerConnection temp) {
	}

	@Override
	public void serverConnectionDisconnected(ServerConnection temp) {
	}

	@Override
	public void serverGroupAdded(ServerGroup temp) {
	}

	@Override
	public void serverGroupRemoved(ServerGroup temp) {
	}

	@Override
	public void serverGroupMoved(ServerGroup target, ServerGroup group) {
	}

	@Override
	public void brokerAdded(Broker temp) {
	}

	@Override
	public void brokerDeleted(Broker temp) {
	}

	@Override
	public void topicAdded(Topic temp) {
	}

	@Override
	public void topicDeleted(Topic temp) {
	}

	@Override
	public void topicMoved(TopicFolder target, Topic topic) {
	}

	@Override
	public void topicFolderAdded(TopicFolder temp) {
	}

	@Override
	public void topicFolderRemoved(TopicFolder temp) {
	}

	@Override
	public void consumerAdded(Consumer temp) {
	}

	@Override
	public void consumerDeleted(Consumer temp) {
	}

	/**
	 * Partition and offset callbacks pass the owning topic or consumer alongside the added or
	 * removed child, so an override knows which parent the child belongs to.
	 */
	@Override
	public void partitionAdded(Topic topic, Partition partition) {
	}

	@Override
	public void partitionDeleted(Topic topic, Partition partition) {
	}

	@Override
	public void offsetAdded(Consumer consumer, ConsumerOffset temp) {
	}

	@Override
	public void offsetDeleted(Consumer consumer, ConsumerOffset temp) {
	}
}
