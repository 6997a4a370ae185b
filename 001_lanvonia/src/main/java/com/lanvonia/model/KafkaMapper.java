package com.lanvonia.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.common.Environment;
import com.lanvonia.common.KeyWrapper;
import com.lanvonia.common.MessageWrapper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ConsumerType;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.ui.TopicConfig;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.exception.ZkMarshallingError;
import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.CreateAclsResult;
import org.apache.kafka.clients.admin.DeleteAclsResult;
import org.apache.kafka.clients.admin.DescribeAclsResult;
import org.apache.kafka.clients.admin.DescribeClusterResult;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.acl.AccessControlEntry;
import org.apache.kafka.common.acl.AccessControlEntryFilter;
import org.apache.kafka.common.acl.AclBinding;
import org.apache.kafka.common.acl.AclBindingFilter;
import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.resource.Resource;
import org.apache.kafka.common.resource.ResourceFilter;
import org.apache.kafka.common.resource.ResourceType;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.utils.AppInfoParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaMapper {

	private static Logger LOG = LoggerFactory.getLogger(KafkaMapper.class);
	
	private static final String OFFSET_TOPIC_NAME = "__consumer_offsets";
	
	private ServerConnection serverConnection = null;
	private UserSettings settings = null;
	
	protected ConsumerOffsetPoller offsetPoller = null;
	
	
	public KafkaMapper(ServerConnection serverConnection) {
		this.serverConnection = serverConnection;
		settings = Environment.getEnv().getUserSettings();
	}
	
	
	protected void startPoller() {
		try {
			if (! serverConnection.hasTopic(OFFSET_TOPIC_NAME)) {
				return;
			}
			
			List<Broker> brokers = serverConnection.getBrokers(false);
			Broker broker = brokers.get(0);
			
			// Start the offset poller on its own thread
			LOG.info("Starting offset poller");
			KafkaConsumer consumer = getNewConsumer(broker);
			offsetPoller = new ConsumerOffsetPoller(getMessagesPerOffsetPartition());
			Thread th = new Thread(() -> offsetPoller.run(consumer));
			th.start();
		}
		catch (Exception e) {
			LOG.error("Error starting consumer offset poller", e);
			offsetPoller = null;
		}
	}
	
	
	protected ZkClient getClient(boolean includeChroot) {
		
		// Create zookeeper client
		int timeout = settings.getIntSetting("zookeeper_timeout");
		String root = (includeChroot ? serverConnection.getChroot() : "");
		ZkClient ret = new ZkClient(
				serverConnection.getHost() + ":" + serverConnection.getPort() + root,
				timeout);
		
		// Store node data as plain UTF-8 strings
		ret.setZkSerializer(new ZkSerializer() {
			
			public byte[] serialize(Object data) throws ZkMarshallingError {
				return ((String) data).getBytes(StandardCharsets.UTF_8);
			}
			
			public Object deserialize(byte[] bytes) throws ZkMarshallingError {
				if (bytes == null) {
					return null;
				}
				
				return new String(bytes, StandardCharsets.UTF_8);
			}
		});
		
		return ret;
	}
	
	public void close() {
		if (null != offsetPoller) {
			offsetPoller.forceStop();
		}
		
		offsetPoller = null;
	}

	
	
	public List<AclBindingWrapper> getACLs() throws Exception {
		
		List<AclBindingWrapper> ret = new ArrayList<AclBindingWrapper>();
		
		try {
			
			AdminClient adminClient = getAdminClient();
			
			DescribeAclsResult describeAclsResult = adminClient.describeAcls(AclBindingFilter.ANY);
			
			Collection<AclBinding> bindings = describeAclsResult.values().get();
			
			if (null != bindings) {
				for (AclBinding binding : bindings) {
					AclBindingWrapper temp = new AclBindingWrapper(binding);
					ret.add(temp);
				}
			}
			
			return ret;
		}
		catch (Exception e) {
			LOG.error("Error getting ACLs", e);
			throw e;
		}
		
	}

	
	private AdminClient getAdminClient()  throws Exception {
		
		Broker broker = getBrokers().get(0);
		
		Properties props = getProperties(broker);
		
		setSecurityProperties(props);
		
		return AdminClient.create(props);
	}
	
	public void deleteACL(AclBindingWrapper acl) throws Exception {
		
		try {
			
			AdminClient adminClient = getAdminClient();
			
			AclBinding binding = acl.getBinding();

			ResourceFilter resourceFilter = new ResourceFilter(
					binding.resource().resourceType(), 
					binding.resource().name());
			
			AccessControlEntryFilter entryFilter = new AccessControlEntryFilter(
					binding.entry().principal(), 
					binding.entry().host(), 
					binding.entry().operation(), 
					binding.entry().permissionType());
			
			AclBindingFilter filter = new AclBindingFilter(resourceFilter, entryFilter);
			
			Collection<AclBindingFilter> filters = new ArrayList<AclBindingFilter>();
			filters.add(filter);
			
			DeleteAclsResult result = adminClient.deleteAcls(filters);
			
			Map<AclBindingFilter, KafkaFuture<DeleteAclsResult.FilterResults>> map = result.values();
			
			for (AclBindingFilter aclBinding : map.keySet()) {
				KafkaFuture future = map.get(aclBinding);
				future.get();
			}
			
		}
		catch (Exception e) {
			LOG.error("Error deleting acl " + acl, e);
			throw e;
		}
		
	}
	

	public void deleteTopic(Topic topic) throws Exception {
		
		try {
			
			AdminClient adminClient = getAdminClient();
			
			List<String> topics = new ArrayList<String>();
			topics.add(topic.getName());
			
			adminClient.deleteTopics(topics);
			
			adminClient.close();
				
		}
		catch (Exception e) {
			LOG.error("Error deleting topic " + topic, e);
			throw e;
		}
		
		
	}
	
	
	public void createACL(String resourceName, 
			ResourceType resourceType, 
			String principal, 
			String host, 
			AclOperation operation, 
			AclPermissionType permissionType) throws Exception {
		
		try {
			
			AdminClient adminClient = getAdminClient();
			
			Collection<AclBinding> bindings = new ArrayList<AclBinding>();
	
			Resource resource = new Resource(resourceType, resourceName);
			AccessControlEntry entry = new AccessControlEntry(principal, host, operation, permissionType);
			bindings.add(new AclBinding(resource, entry));
			
			CreateAclsResult createAclsResult = adminClient.createAcls(bindings);
			
			Map<AclBinding, KafkaFuture<Void>> map = createAclsResult.values();
			
			for (AclBinding aclBinding : map.keySet()) {
				KafkaFuture future = map.get(aclBinding);
				future.get();
			}
		}
		catch (ExecutionException e) {
			Throwable t = null;
			if (e.getCause() != null) {
				t = ((ExecutionException) e).getCause();
			}
			else {
				t = e;
			}
			
			LOG.error("Error adding ACL" + 
					", resourceName=" + resourceName + 
					", resourceType=" + resourceType + 
					", principal=" + principal + 
					", host=" + host + 
					", operation=" + operation + 
					", permissionType=" + permissionType, t);
			
			throw new Exception(t.getMessage());
		}
		catch (Exception e) {
			LOG.error("Error adding ACL" + 
					", resourceName=" + resourceName + 
					", resourceType=" + resourceType + 
					", principal=" + principal + 
					", host=" + host + 
					", operation=" + operation + 
					", permissionType=" + permissionType, e);
			
			throw e;
		}
	}
	
	
	protected Properties getProperties(Broker broker) throws Exception {
		
		Properties props = new Properties();
		props.put("bootstrap.servers", broker.getSecurityTypeConnectString());
		
		return props;
	}
	
	
	public Topic createTopic(String name, int partitions, short replicationFactor, Map<String, String> configs) throws Exception {
		
		try {
			
			Broker broker = getBrokers().get(0);
			Properties props = getProperties(broker);
			setSecurityProperties(props);
			
			AdminClient adminClient = AdminClient.create(props);
			
			NewTopic newTopic = new NewTopic(name, partitions, replicationFactor);
			List<NewTopic> list = new ArrayList<NewTopic>();
			list.add(newTopic);
			
			newTopic.configs(configs);
			
			adminClient.createTopics(list);
			
			adminClient.close();
			
			Topic ret = new Topic();
			ret.setName(name);
			ret.setServerConnection(serverConnection);
			return ret;
			
		}
		catch (Exception e) {
			LOG.error("Error creating topic, name=" + name + ", partitions=" + partitions + ", replication factor=" + replicationFactor, e);
			throw e;
		}
	}

	
	
	// Get the root path for zookeeper (with or without a chroot suffix) and ensure that it ends in a slash 
	private String getRoot() {
		String ret = serverConnection.getChroot();
		
		if (StringUtils.allWhitespace(ret)) {
			return "/";
		}
		
		if (! ret.endsWith("/")) {
			ret += "/";
		}
		
		return ret;
	}
	

	
	public List<Broker> getBrokers() throws Exception {
		
		if (StringUtils.allWhitespace(serverConnection.getBootstrapServers())) {
			return getBrokersZookeeper();
		}
		else {
			return getBrokersKafka();
		}
	}
	
	
	public List<Broker> getBrokersKafka() throws Exception {
		
		List<Broker> ret = new ArrayList<Broker>();
		String servers = serverConnection.getBootstrapServers();
		
		try {
			
			Properties props = new Properties();
			props.put("bootstrap.servers", servers);
			
			setSecurityProperties(props);
			
			AdminClient adminClient = AdminClient.create(props);
		
			DescribeClusterResult describeClusterResult = adminClient.describeCluster();
			
			KafkaFuture<Collection<Node>> nodeFuture = describeClusterResult.nodes();
			
			Collection<Node> nodes = nodeFuture.get(30, TimeUnit.SECONDS);
			
			for (Node node : nodes) {
				
				Broker temp = new Broker(serverConnection, node.id(), node.host(), node.port());
				ret.add(temp);
			}
			
			adminClient.close();
			
			return ret;
		}
		catch (TimeoutException e) {
			String msg = "Timeout connecting to broker(s), bootstrap.servers=" + servers;
			LOG.error(msg, e);
			throw new Exception(msg);
		}
		catch (Exception e) {
			LOG.error("Error getting brokers using admin client", e);
			throw e;
		}
		
	}
	
	
	public String getZookeeperNodeValue(ZookeeperNode parent) {

		String ret = "";
		ZkClient zkClient = null;
		String path = (null == parent ? "/" : parent.getPath());
		
		try {
			zkClient = getClient(false);
			ret = zkClient.readData(path);
		}
		catch (Throwable e) {
			LOG.error("Error getting node value", e);
			throw e;
		}
		finally {
			if (null != zkClient) {
				zkClient.close();
			}
		}
		
		return ret;
	}
	
	
	public List<ZookeeperNode> getZookeeperNodes(ZookeeperNode parent) {
		List<ZookeeperNode> ret = new ArrayList<ZookeeperNode>();
		ZkClient zkClient = null;
		String path = (null == parent ? "/" : parent.getPath());
		
		try {
			zkClient = getClient(false);
			List<String> nodes = zkClient.getChildren(path);
			
			for (String node : nodes) {
				ZookeeperNode temp = new ZookeeperNode(serverConnection, parent, node);
				ret.add(temp);
			}
		}
		catch (Throwable e) {
			LOG.error("Error getting child nodes", e);
			throw e;
		}
		finally {
			if (null != zkClient) {
				zkClient.close();
			}
		}
		
		return ret;
	}
	
	
	protected List<Broker> getBrokersZookeeper() throws Exception {
		
		List<Broker> ret = new ArrayList<Broker>();
		String path = getRoot() + "brokers/ids";
		
		ZkClient zkClient = null;
		
		try {
			zkClient = getClient(false);
			List<String> ids = zkClient.getChildren(path);
			
			for (String id : ids) {
				String json = zkClient.readData(path + "/" + id);
				
				// Only fields marked with @Expose are read from the broker json
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create(); 
				
				Broker broker = gson.fromJson(json, Broker.class);
				
				broker.init(serverConnection, Long.parseLong(id));
				
				ret.add(broker);
			}
		}
		catch (Throwable e) {
			LOG.error("Error getting brokers from zookeeper", e);
			throw e;
		}
		finally {
			if (null != zkClient) {
				zkClient.close();
			}
		}
		
		return ret;
	}
	
	

	public List<Topic> getTopics() throws Exception {
		
		List<Topic> ret = new ArrayList<Topic>();
		
		try (KafkaConsumer consumer = getNewConsumer()) {
			Map<String, List<PartitionInfo>> map = consumer.listTopics();
			
			List<String> topicNames = new ArrayList<String>(map.keySet());
			Collections.sort(topicNames);
			
			for (String s : topicNames) {
				Topic t = new Topic();
				t.setServerConnection(serverConnection);
				t.setName(s);
				ret.add(t);
			}
		}
		catch (Exception e) {
			LOG.error("Error getting topics", e);
			throw e;
		}
		
		return ret;
	}

	
	/**
	 * Read a topic's json description from zookeeper; returns null on failure.
	 */
	protected Topic readTopic(ZkClient zkClient, String name) {
		
		Topic topic = null;
		String path = getRoot() + "brokers/topics";
		String json = "";
		
		try {
			Gson gson = new Gson();
			json = zkClient.readData(path + "/" + name);
			topic = gson.fromJson(json, Topic.class);
			topic.setServerConnection(serverConnection);
			topic.setName(name);
		}
		catch (Exception e) {
			LOG.error("Error reading topic " + name + ", json=" + json, e);
		}
		
		return topic;
	}
	
	
	protected long calculateOffset(
			Partition partition, 
			DataLoadingOptions dataLoadingOptions, 
			OffsetInfo offsetInfo) throws Exception {
		
		try {
			if (OffsetRequestType.CUSTOM.equals(dataLoadingOptions.getOffsetRequestType())) {
				return dataLoadingOptions.getStartOffset();
			}
			
			// If offset info wasn't provided, load it
			if (null == offsetInfo) {
				offsetInfo = partition.getOffsetInfo(true);
			}
			
			if (OffsetRequestType.OLDEST.equals(dataLoadingOptions.getOffsetRequestType())) {
				return offsetInfo.getFirst();
			}
			else {
				return Math.max(offsetInfo.getFirst(), offsetInfo.getLast() - dataLoadingOptions.getMaxRows());
			}
		}
		catch (Exception e) {
			LOG.error("Unable to get partition offsets", e);
			throw e;
		}
	}
	

	private int getMaxMessageSize() {
		return settings.getIntSetting("max.messages.bytes");
	}

	
	public List<TopicProperty> getProperties(Topic topic) throws Exception {
		
		List<TopicProperty> ret = new ArrayList<TopicProperty>();
		
		String path = getRoot() + "config/topics/" + topic.getName();
		
		ZkClient zkClient = null;
		
		try {
			zkClient = getClient(false);
			String json = zkClient.readData(path);
			
			if (! StringUtils.allWhitespace(json)) {

				Gson gson = new Gson();
				
				TopicConfig config = gson.fromJson(json, TopicConfig.class);
				
				if (null != config) {
					Map<String, String> map = config.getConfig();
					
					for (String key : map.keySet()) {
						TopicProperty temp = new TopicProperty(key, map.get(key));
						ret.add(temp);
					}
				}
			}
		}
		catch (Exception e) {
			LOG.error("Error getting topic config for topic " + topic, e);
			throw e;
		}
		finally {
			if (null != zkClient) {
				zkClient.close();
			}
		}
		
		return ret;
	}
	
	
	// Refresh replicas for the specified partition
	public void reloadReplicas(Partition p) throws Exception {
		
		Topic topic = p.getTopic();
		
		try (KafkaConsumer consumer = getNewConsumer()) {
			List<PartitionInfo> partitions = consumer.partitionsFor(topic.getName());
			
			for (PartitionInfo partitionInfo : partitions) {
				
				if (partitionInfo.partition() == p.getId()) {
					
					for (Node node : partitionInfo.replicas()) {
						p.addReplica(node.id());
					}
					
					for (Node node : partitionInfo.inSyncReplicas()) {
						p.addInsyncReplica(node.id());
					}	
				}
			}
		}
		catch (Throwable e) {
			LOG.error("Error refreshing replicas for partition " + p, e);
			throw e;
		}
		
	}
	
	
	public List<Partition> getPartitions(Topic topic) throws Exception {
		
		List<Partition> ret = new ArrayList<Partition>();
			
		try (KafkaConsumer consumer = getNewConsumer()) {
			
			List<PartitionInfo> partitions = consumer.partitionsFor(topic.getName());
			
			for (PartitionInfo partitionInfo : partitions) {
				Node leader = partitionInfo.leader();
				
				Partition p = new Partition((long) partitionInfo.partition(), topic, (long) leader.id());
				
				for (Node node : partitionInfo.replicas()) {
					p.addReplica(node.id());
				}
				
				for (Node node : partitionInfo.inSyncReplicas()) {
					p.addInsyncReplica(node.id());
				}	
				
				ret.add(p);
			}
		}
		catch (Throwable e) {
			LOG.error("Error loading partitions for topic " + topic, e);
			throw e;
		}
		
		// Sort by partition id
		ret.sort((p1, p2) -> p1.getId().compareTo(p2.getId()));
		
		return ret;
	}
	
	
	public List<Consumer> getConsumers() throws Exception {
		
		List<Consumer> ret = new ArrayList<Consumer>();
		String path = getRoot() + "consumers";
		
		ZkClient zkClient = null;
		
		try {
			zkClient = getClient(false);
			List<String> names = zkClient.getChildren(path);
			
			for (String name : names) {
				
				Consumer consumer = new Consumer(name, ConsumerType.KAFKA_ZOOKEEPER);
				consumer.setServerConnection(serverConnection);
				
				ret.add(consumer);
			}
			
			// Get consumers that are running on Storm
			ret.addAll(getStormConsumers(zkClient, serverConnection));
			
			// Get consumers that have committed offsets in the internal offset topic
			ret.addAll(getKafkaConsumers(ret, serverConnection));
		}
		catch (Exception e) {
			LOG.error("Error getting consumers", e);
			throw e;
		}
		finally {
			if (null != zkClient) {
				zkClient.close();
			}
		}
		
		return ret;
	}
	
	
	// The path in zookeeper where storm consumer offsets are written to
	private String getStormRoot() {
		return settings.getStringSetting("storm_root");
	}

	private static String guaranteeTrailingSlash(String root) {
		
		if ("/".equals(root)) {
			return root;
		}
		
		if (! root.endsWith("/")) {
			return root + "/";
		}
		
		return root;
	}

	private static String removeTrailingSlash(String root) {
		
		if ("/".equals(root)) {
			return root;
		}
		
		if (root.endsWith("/")) {
			return root.substring(0, root.length() - 1);
		}
		
		return root;
	}
	
	
	protected int getMessagesPerOffsetPartition() {
		return (settings.getIntSetting("offset.partition.messages"));
	}
	
	
	// Get consumers that have committed offsets in the internal offset topic
	private List<Consumer> getKafkaConsumers(List<Consumer> consumers, ServerConnection serverConnection) 
			throws Exception {
		
		if (offsetPoller != null) {
			return offsetPoller.getConsumers(serverConnection, consumers);
		}
		
			
		List<Consumer> ret = new ArrayList<Consumer>();
		
		// Find the __consumer_offsets topic
		Topic t = serverConnection.findTopic(OFFSET_TOPIC_NAME);
		
		if (null == t) { 
			return ret;
		}
		
		// Read the newest messages of the offsets topic
		DataLoadingOptions options = new DataLoadingOptions(OffsetRequestType.NEWEST);
		DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();
		
		Set<String> groupNames = new HashSet<String>();
		
		options.setMaxRows(getMessagesPerOffsetPartition());
		
		dynamicDataLoader.addListener(new DynamicDataLoaderListener() {
			
			@Override
			public void addData(DynamicDataLoader loader, List<DataRow> newItems,
					DynamicDataLoaderStats dynamicDataLoaderStats) {
				processOffsetTopicRows(newItems, groupNames);
			}
			
			@Override
			public void complete(DynamicDataLoader loader, List<DataRow> newItems,
					DynamicDataLoaderStats dynamicDataLoaderStats) {
				processOffsetTopicRows(newItems, groupNames);
			}
		});
		
		for (Partition partition : t.getPartitions(false)) {
			partition.getDataRows(dynamicDataLoader, options);
		}
		
		for (String groupName : groupNames) {
			if (! StringUtils.allWhitespace(groupName)) {

				Consumer consumer = findConsumer(consumers, groupName);
				
				if (null == consumer) {
					consumer = new Consumer(groupName, ConsumerType.KAFKA_KAFKA);
					consumer.setServerConnection(serverConnection);
					ret.add(consumer);
				}
				else if (consumer.getConsumerType().equals(ConsumerType.KAFKA_ZOOKEEPER)) {
					consumer.setConsumerType(ConsumerType.DUAL);
				}
			}
		}
		
		return ret;
	}
	
	
	public static Consumer findConsumer(List<Consumer> consumers, String name) {
		for (Consumer consumer : consumers) {
			if (name.equals(consumer.getName())) {
				return consumer;
			}
		}
		
		return null;
	}
	
	
	private static void processOffsetTopicRows(List<DataRow> rows, Set<String> groupNames) {
		for (DataRow row : rows) {
			KeyWrapper key = row.getKey();
			
			if ((null != key) && (null != key.getMessage())) {
				byte[] ba = key.getMessage();
				ByteBuffer bb = ByteBuffer.wrap(ba);
				OffsetTopicHelper.addConsumerGroups(bb, groupNames);
			}
		}
	}
	
	
	private List<Consumer> getStormConsumers(ZkClient zkClient, ServerConnection serverConnection) throws Exception {

		List<Consumer> ret = new ArrayList<Consumer>();
		
		String root = getStormRoot();
		
		if (StringUtils.allWhitespace(root)) {
			return ret;
		}
		
		try {
			if (! zkClient.exists(removeTrailingSlash(root))) {
				return ret;
			}
			
			// Get the children of the storm root
			List<String> ids = zkClient.getChildren(removeTrailingSlash(root));
			
			for (String name : ids) {
				
				// See if this just has a partition_0 key
				String part0 = guaranteeTrailingSlash(root) + name + "/partition_0";
				
				if (zkClient.exists(part0)) {
				
					String data = zkClient.readData(part0);
					
					if (! StringUtils.allWhitespace(data)) {
						
						Consumer consumer = checkStormConsumer(data, name);
						
						if (null != consumer) {
							consumer.setServerConnection(serverConnection);
							ret.add(consumer);
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOG.error("Error getting storm consumers", e);
			throw e;
		}
		
		return ret;
	}
	
	
	private Consumer checkStormConsumer(String data, String name) {
		Consumer ret = null;
		
		try {
			
			Gson g = new Gson();
			Map m = g.fromJson(data, Map.class);
			
			if ((null != m)
					&& (m.get("offset") instanceof Number)
					&& (m.get("partition") instanceof Number)
					&& (m.containsKey("topology"))) {
				
				ret = new Consumer(name, ConsumerType.STORM);
			}
		}
		catch (Exception e) {
			LOG.info("Not a valid Storm consumer: " + name, e);
		}
		
		return ret;
	}
	

	public OffsetInfo getOffsetInfo(Partition partition, KafkaConsumer consumer) throws Exception {
		
		// If a consumer wasn't provided, create one
		boolean closeConsumer = false;
		if (null == consumer) {
			consumer = getNewConsumer();
			closeConsumer = true;
		}
		
		try {
			
			List<TopicPartition> topicPartitions = new ArrayList<TopicPartition>();
			TopicPartition tp = new TopicPartition(partition.getTopic().getName(), partition.getId().intValue());
			topicPartitions.add(tp);

			consumer.assign(topicPartitions); 
			
			consumer.seekToBeginning(topicPartitions);
			long first = consumer.position(tp);

			consumer.seekToEnd(topicPartitions);
			long last = consumer.position(tp);
			
			return new OffsetInfo(first, last);
		}
		catch (Throwable e) {
			LOG.error("Error loading offset info for partition " + partition, e);
			throw e;
		}
		finally {
			
			// Only close it if we created it
			if (closeConsumer) {
				consumer.close();
			}
		}
	}

	
	public List<ConsumerOffset> getOffsets(Consumer consumer, boolean reload) throws Exception {
		
		LOG.error("Getting offsets for consumer " + consumer + ", type=" + consumer.getType());
		
		if (ConsumerType.STORM.equals(consumer.getConsumerType())) {
			return getOffsetsStorm(consumer, reload);
		}
		else if (ConsumerType.KAFKA_KAFKA.equals(consumer.getConsumerType()) || ConsumerType.DUAL.equals(consumer.getConsumerType())) {
			return getOffsetsKafka(consumer, reload);
		}
		else {
			return getOffsetsZookeeper(consumer, reload);
		}
	}
	
	
	private List<ConsumerOffset> getOffsetsStorm(Consumer consumer, boolean reload) throws Exception {
		
		List<ConsumerOffset> ret = new ArrayList<ConsumerOffset>();

		ZkClient zkClient = null;
		
		String root = getStormRoot();
		
		if (StringUtils.allWhitespace(root)) {
			return ret;
		}
		
		String path = guaranteeTrailingSlash(root) + consumer.getName(); 
		
		try {
			zkClient = getClient(false);
			
			if (zkClient.exists(path)) {
				
				// Get all partitions
				List<String> partitions = zkClient.getChildren(path);
				
				for (String partition : partitions) {
					
					// Read the json data for this partition
					String data = zkClient.readData(path + "/" + partition);

					Gson g = new Gson();
					Map m = g.fromJson(data, Map.class);
					
					if ((null != m)
							&& (m.get("offset") instanceof Number)
							&& (m.get("partition") instanceof Number)
							&& (m.containsKey("topology"))
							&& (m.containsKey("topic"))) {
						
						String t = (String) m.get("topic");
						int p = ((Number) m.get("partition")).intValue();
						
						Topic topic = consumer.getServerConnection().findTopic(t);
						
						if (null != topic) {
							Partition part = topic.getPartition(p);
							
							if (null != part) {
								
								OffsetInfo offsetInfo = part.getOffsetInfo(reload);

								long offset = ((Number) m.get("offset")).longValue();
								
								ret.add(new ConsumerOffset(consumer, topic, part, 
										offsetInfo.getFirst(), offsetInfo.getLast(), offset));
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOG.error("Error getting consumer storm offsets for consumer " + consumer, e);
			throw e;
		}
		finally {
			
			if (null != zkClient) {
				zkClient.close();
			}
		}
		
		// Sort by topic & partition
		Collections.sort(ret, (a, b) -> {
		
			if (a.getTopic().compareTo(b.getTopic()) != 0) {
				return a.getTopic().compareTo(b.getTopic());
			}
			
			return a.getPartition().getId().compareTo(b.getPartition().getId());
		});
		
		return ret;
	}
	
	
	private List<ConsumerOffset> getOffsetsFromPoller(Consumer consumer, boolean reload) throws Exception {
		
		List<ConsumerOffset> ret = new ArrayList<ConsumerOffset>();
		
		List<ConsumerOffsetHolder> holders = offsetPoller.getOffsets(consumer);
		KafkaConsumer kafkaConsumer = getNewConsumer();
		
		try {
			
			for (ConsumerOffsetHolder holder : holders) {
				Topic t  = serverConnection.findTopic(holder.getTopic());
				
				if (null == t) {
					continue;
				}
				
				Partition p = t.getPartition(holder.getPartition());
				
				if (null != p) {
					OffsetInfo offsetInfo;
					
					if ((null != kafkaConsumer) && ((false == p.hasOffsetInfoLoaded()) || (reload))) {
						offsetInfo = getOffsetInfo(p, kafkaConsumer);
						p.setOffsetInfo(offsetInfo);
					}
					else {
						offsetInfo = p.getOffsetInfo(reload);
					}
					
					ConsumerOffset consumerOffset = new ConsumerOffset(consumer, t, p, 
							offsetInfo.getFirst(), 
							offsetInfo.getLast(), 
							holder.getOffset());
					
					ret.add(consumerOffset);
				}
			}
		}
		catch (Exception e) {
			LOG.error("Error getting offsets from poller for consumer " + consumer.getName(), e);
			return ret;
		}
		finally {
			if (null != kafkaConsumer) {
				kafkaConsumer.close();
			}
		}
		
		return ret;
		
	}

	
	private List<ConsumerOffset> getOffsetsKafka(Consumer consumer, boolean reload) throws Exception {

		List<ConsumerOffset> ret = new ArrayList<ConsumerOffset>();
		
		// Use the offset poller if it's running
		if (null != offsetPoller) {
			LOG.info("Getting offsets from poller for consumer " + consumer.getName());
			List<ConsumerOffset> temp = getOffsetsFromPoller(consumer, reload);
			LOG.info("Got " + temp.size() + " offsets for consumer " + consumer.getName());
			return temp;
		}
		
		
		
		// Find the offset topic
		Topic t = serverConnection.findTopic(OFFSET_TOPIC_NAME);
		
		if (null == t) { 
			return ret;
		}
		
		String consumerName = consumer.getName();
		Map<String, ConsumerOffset> processedPartitions = new HashMap<String, ConsumerOffset>();
		DataLoadingOptions options = new DataLoadingOptions(OffsetRequestType.NEWEST);
		DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();

		options.setMaxRows(getMessagesPerOffsetPartition());
		
		dynamicDataLoader.addListener(new DynamicDataLoaderListener() {
			
			@Override
			public void addData(DynamicDataLoader loader, List<DataRow> newItems,
					DynamicDataLoaderStats dynamicDataLoaderStats) {
				processConsumerRow(ret, serverConnection, consumer, processedPartitions, consumerName, newItems, reload);
			}
			
			@Override
			public void complete(DynamicDataLoader loader, List<DataRow> newItems,
					DynamicDataLoaderStats dynamicDataLoaderStats) {
				processConsumerRow(ret, serverConnection, consumer, processedPartitions, consumerName, newItems, reload);
			}
		});
		
		for (Partition partition : t.getPartitions(false)) {
			partition.getDataRows(dynamicDataLoader, options);
		}
		
		return ret;
	}

	
	private void processConsumerRow(List<ConsumerOffset> offsets, 
			ServerConnection conn, 
			Consumer consumer, 
			Map<String, ConsumerOffset> processedPartitions, 
			String consumerName, 
			List<DataRow> rows, 
			boolean reload) {
		
		for (DataRow row : rows) {
			KeyWrapper key = row.getKey();
			MessageWrapper message = row.getMessage();
			
			if ((null != key) && (null != key.getMessage()) && (null != message) && (null != message.getMessage())) {
				byte[] ba = key.getMessage();
				ByteBuffer bb = ByteBuffer.wrap(ba);
				OffsetTopicHelper.getConsumerOffset(offsets, conn, consumer, processedPartitions, consumerName, bb, message.getMessage(), reload);
			}
		}
	}
	
	
	private List<ConsumerOffset> getOffsetsZookeeper(Consumer consumer, boolean reload) throws Exception {
		
		List<ConsumerOffset> ret = new ArrayList<ConsumerOffset>();
		
		String path = getRoot() + "consumers/" + consumer.getName() + "/offsets";

		ZkClient zkClient = null;
		KafkaConsumer kafkaConsumer = getNewConsumer();
		
		try {
			zkClient = getClient(false);
			
			// Get all configured offsets
			if (zkClient.exists(path)) {
				
				List<String> topics = zkClient.getChildren(path);
				
				for (String topicName : topics) {
					Topic topic = serverConnection.findTopic(topicName);
					
					if (null != topic) {
						List<String> partitions = zkClient.getChildren(path + "/" + topicName);
						
						for (String partition : partitions) {
							
							Partition p = topic.getPartition(Integer.parseInt(partition));
							
							if (null != p) {
								OffsetInfo offsetInfo;
								
								if ((null != kafkaConsumer) && ((false == p.hasOffsetInfoLoaded()) || (reload))) {
									offsetInfo = getOffsetInfo(p, kafkaConsumer);
									p.setOffsetInfo(offsetInfo);
								}
								else {
									offsetInfo = p.getOffsetInfo(reload);
								}

								String val = zkClient.readData(path + "/" + topicName + "/" + partition);
								
								if (! StringUtils.allWhitespace(val)) {
									ret.add(new ConsumerOffset(consumer, topic, p, offsetInfo.getFirst(), offsetInfo.getLast(), Long.parseLong(val)));
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOG.error("Error getting consumer offsets for consumer " + consumer, e);
			throw e;
		}
		finally {
			if (null != zkClient) {
				zkClient.close();
			}
			if (null != kafkaConsumer) {
				kafkaConsumer.close();
			}
		}
		
		// Sort by topic & partition
		Collections.sort(ret, (a, b) -> {
		
			if (a.getTopic().compareTo(b.getTopic()) != 0) {
				return a.getTopic().compareTo(b.getTopic());
			}
			
			return a.getPartition().getId().compareTo(b.getPartition().getId());
		});
		
		return ret;
	}
	
	
	protected void setSecurityProperties(Properties props) {
		
		// Set security properties
		BrokerSecurityType brokerSecurityType = serverConnection.getBrokerSecurityType();
		
		if (null != brokerSecurityType) {
			props.put("security.protocol", brokerSecurityType.getConfigValue());
			
			if (serverConnection.getBrokerSecurityType().isSSL()) {
				setSSLProperties(props, serverConnection);	
			}
		}
		
		if (! StringUtils.allWhitespace(serverConnection.getSaslMechanism())) {
			props.put("sasl.mechanism", serverConnection.getSaslMechanism().trim());
		}
	}
	
	
	public Long addMessage(Partition partition, byte[] key, byte[] message) throws Exception {
		
        try {

			String bootstrapServers = partition.getLeader().getSecurityTypeConnectString();
			
			LOG.info("Addding message [" + AppInfoParser.getVersion() + "] to server " + bootstrapServers 
					+ ", topic " + partition.getTopic().getName() 
					+ ", partition " + partition.getId());
    		
			KafkaProducer<byte[], byte[]> producer = getProducer(partition);
            
            // Send message
            @SuppressWarnings("unchecked")
            Future<RecordMetadata> future = producer.send(new ProducerRecord(partition.getTopic().getName(), partition.getId().intValue(), key, message));

            RecordMetadata recordMetadata = future.get();
            return recordMetadata.offset();
		}
		catch (Exception e) {
			LOG.error("Error adding message to partition", e);
			throw e;
		}
	}
	
	
	public KafkaProducer<byte[], byte[]> getProducer(Partition partition) throws Exception {

		Broker broker;
		
		// If there's a partition, send the message to that partition's leader,
		// otherwise, send to the first broker
		if (null != partition) {
			broker = partition.getLeader();
		}
		else {
			broker = getBrokers().get(0);
		}
		
		Properties props = getProperties(broker);
		
		props.put("key.serializer", ByteArraySerializer.class);
		props.put("value.serializer", ByteArraySerializer.class);
		props.put("max.request.size", getMaxMessageSize());

		// Set security properties
		setSecurityProperties(props);
		
		return new KafkaProducer(props);
	}
	
	
	private static void setSSLProperties(Properties props, ServerConnection serverConnection) {
		
		if (! StringUtils.allWhitespace(serverConnection.getTrustStoreLocation())) {
			props.put("ssl.truststore.location", serverConnection.getTrustStoreLocation());
		}
		if (! StringUtils.allWhitespace(serverConnection.getTrustStorePassword())) {
			props.put("ssl.truststore.password", serverConnection.getTrustStorePassword());
		}
		
		if (! StringUtils.allWhitespace(serverConnection.getKeyStoreLocation())) {
			props.put("ssl.keystore.location", serverConnection.getKeyStoreLocation());
		}
		if (! StringUtils.allWhitespace(serverConnection.getKeyStorePassword())) {
			props.put("ssl.keystore.password", serverConnection.getKeyStorePassword());
		}
		if (! StringUtils.allWhitespace(serverConnection.getKeyStorePrivatekey())) {
			props.put("ssl.key.password", serverConnection.getKeyStorePrivatekey());
		}
	}
	

	protected KafkaConsumer getNewConsumer() throws Exception {
		
		List<Broker> brokers = serverConnection.getBrokers(false);
		Broker broker = brokers.get(0);

		return getNewConsumer(broker);
	}
	
	
	protected KafkaConsumer getNewConsumer(Broker broker) throws Exception {
		
		int fetchBufferSize = getMaxMessageSize();
		
		Properties props = getProperties(broker);
		
	    // Set the max amount of data to pull from a partition in a consumer fetch
        props.put("max.partition.fetch.bytes", fetchBufferSize);
        
        props.put("enable.auto.commit", "false");
        props.put("session.timeout.ms", "30000");
		props.put("key.deserializer", ByteArrayDeserializer.class);
        props.put("value.deserializer", ByteArrayDeserializer.class);
        
		setSecurityProperties(props);
        
        try {
        	return new KafkaConsumer(props);
        }
        catch (Exception ex) {
        	LOG.error("Error building consumer", ex); 
			throw new Exception("Unable to connect to broker " + broker.getId());
        }
	}

	
	protected void getDataRows(Partition partition, DynamicDataLoader loader, DataLoadingOptions dataLoadingOptions) {
		
		int partitionId = partition.getId().intValue();
		
		int totalRows = 0;
		long beginOffset = 0;
		long totalBytes = 0;
		
		// Notify the loader on these intervals
		int clientNotifyInterval = loader.getNotifyInterval();
		
		String topic = partition.getTopic().getName();
		long maxRows = dataLoadingOptions.getMaxRows();
		
		long lastUpdateTime = System.currentTimeMillis();
		long startTime = lastUpdateTime;
		
		List<DataRow> data = new ArrayList<DataRow>();
		KafkaConsumer consumer = null;
		
		try {
			boolean moreFetches = true;
			long lastReadOffset = -1;
			
			String servers = partition.getLeader().getSecurityTypeConnectString();
			
			List<TopicPartition> topicPartitions = new ArrayList<TopicPartition>();
			
			OffsetInfo offsetInfo = partition.getOffsetInfo(true);
			beginOffset = calculateOffset(partition, dataLoadingOptions, offsetInfo);
			
			if (beginOffset > offsetInfo.getLast()) {
				throw new Exception("Start offset after end offset");
			}
			
			// Make sure there are messages
			if (! offsetInfo.isEmpty()) {
				
				LOG.info("Start reading [" + AppInfoParser.getVersion() + "] from server " + servers 
						+ ", topic " + topic 
						+ ", partition " + partitionId 
						+ ", max rows=" + maxRows);
				
				// Create a consumer on the leader
				consumer = getNewConsumer(partition.getLeader());
				
				topicPartitions.add(new TopicPartition(topic, partitionId));
				consumer.assign(topicPartitions);
				
				consumer.seek(topicPartitions.get(0), beginOffset);
				
				while (moreFetches) {

					ConsumerRecords<byte[], byte[]> records = consumer.poll(100);
		
					for (Iterator iterator = records.iterator(); iterator.hasNext(); ) {
						ConsumerRecord<byte[], byte[]> record = (ConsumerRecord<byte[], byte[]>) iterator.next();
						lastReadOffset = record.offset();
						
						if (lastReadOffset < beginOffset) {
							continue;
						}
						
						if (totalRows >= maxRows) {
							break;
						}
						
						byte[] keyBytes = record.key();
						byte[] messageBytes = record.value();
						long timestamp = record.timestamp();
						
						KeyWrapper key = null;
						
						if (null != keyBytes) {
							key = new KeyWrapper(keyBytes);
						}
						else {
							key = new KeyWrapper(null);
						}
						
						data.add(new DataRow(partition, lastReadOffset, key, new MessageWrapper(messageBytes), timestamp));

						if (null != messageBytes) {
							totalBytes += messageBytes.length;
						}
						++totalRows;
						
						long timediff = (System.currentTimeMillis() - lastUpdateTime);
						
						if (
								(totalRows == 1)
								|| (totalRows % clientNotifyInterval == 0 || (timediff > 2000))
							) {
								loader.addData(data, new DynamicDataLoaderStats(
										totalRows, System.currentTimeMillis() - startTime, null, totalBytes));
							data.clear();
							lastUpdateTime = System.currentTimeMillis();
						}
					}
					
					if (totalRows >= maxRows 
							|| loader.wasStopped() 
							|| (lastReadOffset + 1 >= offsetInfo.getLast())) {
						moreFetches = false;
					}
				}
			}
			
			LOG.info("Done reading from topic " + topic + ", partition " + partitionId + ", total rows=" + totalRows);
			loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, null, totalBytes));
			
		}
		catch (Throwable e) {
			LOG.error("Error loading messages from topic " + topic + 
					", partition=" + partition + ", starting offset=" + beginOffset, e);
			loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, e, totalBytes));
		}
		finally {
			if (null != consumer) {
				consumer.close();
			}
		}
	}

}
