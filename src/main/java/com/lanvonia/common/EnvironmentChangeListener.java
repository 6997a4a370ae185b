/*
 * Declares the callbacks through which changes are reported for server connections, server groups,
 * brokers, topics, topic folders, consumers, partitions and consumer offsets. An implementer must
 * supply every method, or extend EnvironmentChangeAdapter to handle only some. Add and remove
 * callbacks carry the changed object; move callbacks carry the destination container first and the
 * moved object second.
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
 * Told of each change the Environment and the connections make.
 */
public interface EnvironmentChangeListener {

	void serverConnectionAdded(ServerConnection temp);

	void serverConnectionRemoved(ServerConnection temp);

	void serverConnectionMoved(ServerGroup target, ServerConnection serverConnection);

	void serverConnectionConnected(ServerConnection temp);

	void serverConnectionDisconnected(ServerConnection temp);

	void serverGroupAdded(ServerGroup temp);

	void serverGroupRemoved(ServerGroup temp);

	void serverGroupMoved(ServerGroup target, ServerGroup group);

	void brokerAdded(Broker temp);

	void brokerDeleted(Broker temp);

	void topicAdded(Topic temp);

	void topicDeleted(Topic temp);

	void topicMoved(TopicFolder target, Topic topic);

	void topicFolderAdded(TopicFolder temp);

	void topicFolderRemoved(TopicFolder temp);

	void consumerAdded(Consumer temp);

	void consumerDeleted(Consumer temp);

	void partitionAdded(Topic topic, Partition partition);

	void partitionDeleted(Topic topic, Partition partition);

	/**
	 * Offset callbacks take the consumer that owns the offset as the first argument.
	 */
	void offsetAdded(Consumer consumer, ConsumerOffset temp);

	void offsetDeleted(Consumer consumer, ConsumerOffset temp);
}
