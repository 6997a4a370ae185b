/*
 * Holds the settings of one cluster connection and sends every cluster operation through a single
 * KafkaMapper, which getMapper creates on first use and clear closes and drops. Brokers, topics,
 * consumers and ACLs are cached in lists that stay null until first asked for; reloading brokers,
 * topics or consumers compares old and new lists and fires added and deleted events on the
 * environment. connect must load brokers and then topics before the connection counts as
 * connected, and any failure there clears the mapper and caches again. Per-topic decoders, string
 * types, offset request types and folder assignments live in maps keyed by topic name, which clear
 * leaves alone, so they outlast a disconnect. Identity, ordering and hashing all go by id.
 */
package com.lanvonia.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourceType;

import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.enums.StringType;
import com.lanvonia.ui.MessageDecoder;

/**
 * A connection to one Kafka cluster, by its ZooKeeper (host, port, chroot) and/or its bootstrap servers:
 * its settings, the objects read from the cluster, and every cluster job, each done by the KafkaMapper.
 */
public class ServerConnection implements Comparable<ServerConnection> {

	/**
	 * Seeded with the clock, so a connection built without an id gets the next number; for
	 * example, a seed of 1000 gives 1001 to the first such connection and 1002 to the next. Being
	 * atomic, two threads never draw the same number.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	private ClusterVersion version;
	/**
	 * Never null after construction, since the constructor draws a number when none is given;
	 * compareTo, equals and hashCode all depend on it.
	 */
	private Long id;
	/**
	 * Resolved to a group through the environment's group manager on each getServerGroup call.
	 */
	private long serverGroupId;
	private String name;
	/**
	 * A blank ZooKeeper host switches the connection to noZookeeperMode.
	 */
	private String host;
	private Long port;
	private String chroot;
	private BrokerSecurityType brokerSecurityType;
	private String trustStoreLocation;
	private String trustStorePassword;
	private String keyStoreLocation;
	private String keyStorePassword;
	private String keyStorePrivatekey;
	private String bootstrapServers;
	private boolean validateSslEndpointHostname;
	private String saslMechanism;
	private String saslCallback;
	private String jaasConfig;
	private boolean enablePoller;
	private String schemaRegistryEndpoint;
	private String schemaRegistryBasicAuth;
	private String schemaRegistrySSLTruststoreLocation;
	private String schemaRegistrySSLTruststorePassword;
	private String schemaRegistrySSLKeystoreLocation;
	private String schemaRegistrySSLKeystorePassword;
	private String schemaRegistrySSLKeystorePrivateKey;

	/**
	 * Topic folders of this connection; addFolder keeps their names unique, setFolders replaces
	 * the whole list unchecked.
	 */
	private List<TopicFolder> folders = new ArrayList<>();
	/**
	 * These maps are keyed by topic name, not by Topic object, so settings survive reloads that
	 * hand out new Topic instances. The getters return the live maps, so callers that edit them
	 * change this connection's settings directly.
	 */
	private Map<String, MessageDecoder> keyDecoders = new HashMap<>();
	private Map<String, MessageDecoder> messageDecoders = new HashMap<>();
	private Map<String, StringType> stringTypes = new HashMap<>();
	private Map<String, StringType> headerTypes = new HashMap<>();
	private Map<String, OffsetRequestType> offsetRequestTypes = new HashMap<>();
	/**
	 * Topic name to folder name; a topic without an entry, or with a blank one, counts as having
	 * no folder.
	 */
	private Map<String, String> parentFolders = new HashMap<>();

	/**
	 * Created lazily and closed by clear; both getMapper and clear are synchronized so they never
	 * race over this field.
	 */
	private KafkaMapper mapper;
	/**
	 * Set only once brokers and topics have both loaded; cleared only by disconnect.
	 */
	private boolean connected;
	/**
	 * These caches are null until first loaded and null again after clear; null makes the next
	 * getter call load from the cluster.
	 */
	private List<Broker> brokers;
	private List<Topic> topics;
	private List<Consumer> consumers;
	private List<AclBindingWrapper> acls;

	/**
	 * Main constructor; a null id makes it take the next number from NEXT_ID, and the schema
	 * registry settings start null and are set by their setters.
	 */
	public ServerConnection(ClusterVersion version, Long id, long serverGroupId, String name, String host, Long port,
			String chroot, BrokerSecurityType brokerSecurityType, String trustStoreLocation, String trustStorePassword,
			String keyStoreLocation, String keyStorePassword, String keyStorePrivatekey, String bootstrapServers,
			boolean validateSslEndpointHostname, String saslMechanism, String saslCallback, String jaasConfig,
			boolean enablePoller) {
		this.version = version;
		this.id = null == id ? NEXT_ID.incrementAndGet() : id;
		this.serverGroupId = serverGroupId;
		this.name = name;
		this.host = host;
		this.port = port;
		this.chroot = chroot;
		this.brokerSecurityType = brokerSecurityType;
		this.trustStoreLocation = trustStoreLocation;
		this.trustStorePassword = trustStorePassword;
		this.keyStoreLocation = keyStoreLocation;
		this.keyStorePassword = keyStorePassword;
		this.keyStorePrivatekey = keyStorePrivatekey;
		this.bootstrapServers = bootstrapServers;
		this.validateSslEndpointHostname = validateSslEndpointHostname;
		this.saslMechanism = saslMechanism;
		this.saslCallback = saslCallback;
		this.jaasConfig = jaasConfig;
		this.enablePoller = enablePoller;
	}

	/**
	 * Same as the main constructor with no SASL callback, which is passed on as null.
	 */
	public ServerConnection(ClusterVersion version, Long id, long serverGroupId, String name, String host, Long port,
			String chroot, BrokerSecurityType brokerSecurityType, String trustStoreLocation, String trustStorePassword,
			String keyStoreLocation, String keyStorePassword, String keyStorePrivatekey, String bootstrapServers,
			boolean validateSslEndpointHostname, String saslMechanism, String jaasConfig, boolean enablePoller) {
		this(version, id, serverGroupId, name, host, port, chroot, brokerSecurityType, trustStoreLocation,
				trustStorePassword, keyStoreLocation, keyStorePassword, keyStorePrivatekey, bootstrapServers,
				validateSslEndpointHostname, saslMechanism, null, jaasConfig, enablePoller);
	}

	/**
	 * A copy of this connection's settings under a new name, added to the connections.
	 */
	public ServerConnection cloneConnection() throws Exception {
		// Looks for a free name, checking the name itself first and then "name (2)", "name (3)"
		// and so on; if "Prod" and "Prod (2)" exist the copy becomes "Prod (3)".
		Environment env = Environment.getEnv();
		String newName = name;
		for (int i = 2; null != env.getServerConnectionSettings().findConnection(newName); i++)
			newName = name + " (" + i + ")";
		// A null id gives the copy a fresh id, so it is not equal to this connection. Only
		// settings are copied: cached cluster objects, folders and per-topic display settings are
		// not.
		ServerConnection ret = new ServerConnection(version, null, serverGroupId, newName, host, port, chroot,
				brokerSecurityType, trustStoreLocation, trustStorePassword, keyStoreLocation, keyStorePassword,
				keyStorePrivatekey, bootstrapServers, validateSslEndpointHostname, saslMechanism, saslCallback,
				jaasConfig, enablePoller);
		// The schema registry settings are not constructor arguments, so they are copied one by
		// one through the setters.
		ret.setSchemaRegistryEndpoint(schemaRegistryEndpoint);
		ret.setSchemaRegistryBasicAuth(schemaRegistryBasicAuth);
		ret.setSchemaRegistrySSLTruststoreLocation(schemaRegistrySSLTruststoreLocation);
		ret.setSchemaRegistrySSLTruststorePassword(schemaRegistrySSLTruststorePassword);
		ret.setSchemaRegistrySSLKeystoreLocation(schemaRegistrySSLKeystoreLocation);
		ret.setSchemaRegistrySSLKeystorePassword(schemaRegistrySSLKeystorePassword);
		ret.setSchemaRegistrySSLKeystorePrivateKey(schemaRegistrySSLKeystorePrivateKey);
		env.getServerConnectionSettings().addConnection(ret);
		return ret;
	}

	// ---- connecting

	private synchronized KafkaMapper getMapper() {
		// Every cluster call funnels through here, so calling any of them on a connection that was
		// never connected still creates a mapper.
		if (null == mapper)
			mapper = new KafkaMapper(this);
		return mapper;
	}

	public Boolean isConnected() {
		return connected;
	}

	/**
	 * Does nothing when already connected. Brokers are loaded before topics; if either throws,
	 * clear closes the mapper and drops whatever was cached before the exception is passed on, so
	 * the connection stays unconnected. The poller is started and the connected event fired only
	 * after the flag is set.
	 */
	public void connect() throws Exception {
		if (connected)
			return;
		try {
			getBrokers(true);
			getTopics(true);
		} catch (Exception e) {
			clear();
			throw e;
		}
		connected = true;
		if (enablePoller)
			getMapper().startPoller();
		Environment.getEnv().fireServerConnectionConnected(this);
	}

	/**
	 * Clears even when not connected, because calls made without connect can still have created a
	 * mapper; the disconnected event fires only if the connection had been connected.
	 */
	public void disconnect() {
		clear();
		if (connected) {
			connected = false;
			Environment.getEnv().fireServerConnectionDisconnected(this);
		}
	}

	/**
	 * After this the next getMapper call builds a fresh mapper and the next getter call reloads
	 * its list.
	 */
	private synchronized void clear() {
		if (null != mapper)
			mapper.close();
		mapper = null;
		brokers = null;
		topics = null;
		consumers = null;
		acls = null;
	}

	/** No ZooKeeper host given: everything goes through the bootstrap servers. */
	public boolean noZookeeperMode() {
		return StringUtils.allWhitespace(host);
	}

	// ---- brokers, topics, consumers, ACLs

	public List<Broker> getBrokers(boolean reload) throws Exception {
		// The cache is replaced before any event fires, so listeners already see the new list.
		// Items in the new list but not the old fire as added, the reverse as deleted; on the
		// first load the old list is null, so every broker fires as added and none as deleted. For
		// example, old brokers 1 and 2 and new brokers 2 and 3 fire an add for 3 and a delete for
		// 1.
		if (null == brokers || reload) {
			List<Broker> newObjects = getMapper().getBrokers();
			List<Broker> oldObjects = brokers;
			brokers = newObjects;
			Environment env = Environment.getEnv();
			for (Broker temp : changes(oldObjects, newObjects))
				env.fireBrokerAdded(temp);
			for (Broker temp : changes(newObjects, oldObjects))
				env.fireBrokerDeleted(temp);
		}
		return brokers;
	}

	/**
	 * Searches the cache, loading it first if it is null; compares ids with equals, so a Long id
	 * matches by value, and returns null when no broker matches.
	 */
	public Broker findBroker(Long brokerId) throws Exception {
		for (Broker broker : getBrokers(false)) {
			if (broker.getId().equals(brokerId))
				return broker;
		}
		return null;
	}

	/**
	 * Works like getBrokers, with one step added before the swap.
	 */
	public List<Topic> getTopics(boolean reload) throws Exception {
		if (null == topics || reload) {
			List<Topic> newObjects = getMapper().getTopics();
			List<Topic> oldObjects = topics;
			if (null != oldObjects)
				newObjects.replaceAll(temp -> oldObjects.contains(temp) ? oldObjects.get(oldObjects.indexOf(temp)) : temp);
			topics = newObjects;
			Environment env = Environment.getEnv();
			for (Topic temp : changes(oldObjects, newObjects))
				env.fireTopicAdded(temp);
			for (Topic temp : changes(newObjects, oldObjects))
				env.fireTopicDeleted(temp);
		}
		return topics;
	}

	/**
	 * Exact, case-sensitive match on the name over the cached topics; null when none matches.
	 */
	public Topic findTopic(String topicName) throws Exception {
		for (Topic topic : getTopics(false)) {
			if (topic.getName().equals(topicName))
				return topic;
		}
		return null;
	}

	public boolean hasTopic(String topicName) throws Exception {
		return null != findTopic(topicName);
	}

	/**
	 * Collects the topics whose folder entry is missing or blank, keeping the order of the topic
	 * list.
	 */
	public List<Topic> getTopicsWithoutParentFolder() throws Exception {
		List<Topic> ret = new ArrayList<>();
		for (Topic topic : getTopics(false)) {
			if (StringUtils.allWhitespace(getParentFolder(topic)))
				ret.add(topic);
		}
		return ret;
	}

	/**
	 * The topic is created on the cluster first; only if that succeeds is it added to the cached
	 * list and the added event fired.
	 */
	public Topic createTopic(String topicName, int partitions, short replicationFactor, Map<String, String> configs)
			throws Exception {
		Topic topic = getMapper().createTopic(topicName, partitions, replicationFactor, configs);
		getTopics(false).add(topic);
		Environment.getEnv().fireTopicAdded(topic);
		return topic;
	}

	/**
	 * The cluster delete comes first, so an exception leaves the cache untouched and fires no
	 * event.
	 */
	public void deleteTopic(Topic topic) throws Exception {
		getMapper().deleteTopic(topic);
		getTopics(false).remove(topic);
		Environment.getEnv().fireTopicDeleted(topic);
	}

	/**
	 * Same reload and added or deleted event logic as getBrokers.
	 */
	public List<Consumer> getConsumers(boolean reload) throws Exception {
		if (null == consumers || reload) {
			List<Consumer> newObjects = getMapper().getConsumers();
			List<Consumer> oldObjects = consumers;
			consumers = newObjects;
			Environment env = Environment.getEnv();
			for (Consumer temp : changes(oldObjects, newObjects))
				env.fireConsumerAdded(temp);
			for (Consumer temp : changes(newObjects, oldObjects))
				env.fireConsumerDeleted(temp);
		}
		return consumers;
	}

	/**
	 * Neither the cached consumer list nor any event is updated here.
	 */
	public void addConsumer(Partition partition, String consumerName, Long offset) throws Exception {
		getMapper().addConsumer(partition, consumerName, offset);
	}

	/**
	 * The cache is edited only if it has been loaded, but the deleted event fires either way once
	 * the cluster delete succeeds.
	 */
	public void deleteConsumer(Consumer consumer) throws Exception {
		getMapper().deleteConsumer(consumer);
		if (null != consumers)
			consumers.remove(consumer);
		Environment.getEnv().fireConsumerDeleted(consumer);
	}

	/**
	 * The reload flag is handed to the mapper; this class keeps no cache of offsets.
	 */
	public List<ConsumerOffset> getOffsets(Consumer consumer, boolean reload) throws Exception {
		return getMapper().getOffsets(consumer, reload);
	}

	public void updateConsumerOffset(Consumer consumer, Topic topic, Partition partition, long offset)
			throws Exception {
		getMapper().updateConsumerOffset(consumer, topic, partition, offset);
	}

	public void resetConsumer(Topic topic, Consumer consumer, boolean start) throws Exception {
		getMapper().resetConsumer(topic, consumer, start);
	}

	/**
	 * Cached like the other lists, but a reload fires no events.
	 */
	public List<AclBindingWrapper> getACLs(boolean reload) throws Exception {
		if (null == acls || reload)
			acls = getMapper().getACLs();
		return acls;
	}

	public void createACL(String resourceName, ResourceType resourceType, String principal, String aclHost,
			AclOperation operation, AclPermissionType permissionType) throws Exception {
		// Every ACL created through here uses the literal pattern type.
		getMapper().createACL(resourceName, resourceType, principal, aclHost, operation, permissionType, PatternType.LITERAL);
	}

	/**
	 * Removed from the cache only after the cluster delete succeeds, and only if the cache is
	 * loaded.
	 */
	public void deleteACL(AclBindingWrapper acl) throws Exception {
		getMapper().deleteACL(acl);
		if (null != acls)
			acls.remove(acl);
	}

	// ---- partitions, configs, messages

	public List<Partition> getPartitions(Topic topic) throws Exception {
		return getMapper().getPartitions(topic);
	}

	public void reloadReplicas(Partition partition) throws Exception {
		getMapper().reloadReplicas(partition);
	}

	public OffsetInfo getOffsetInfo(Partition partition) throws Exception {
		return getMapper().getOffsetInfo(partition, null);
	}

	public List<TopicProperty> getProperties(Topic topic) throws Exception {
		return getMapper().getProperties(topic);
	}

	public List<TopicProperty> setProperties(Topic topic, List<TopicProperty> values) throws Exception {
		return getMapper().setProperties(topic, values);
	}

	public void addProperty(Topic topic, TopicProperty property) throws Exception {
		getMapper().addProperty(topic, property);
	}

	public void updateProperty(Topic topic, TopicProperty property) throws Exception {
		getMapper().updateProperty(topic, property);
	}

	public void deleteProperty(Topic topic, TopicProperty property) throws Exception {
		getMapper().deleteProperty(topic, property);
	}

	/**
	 * Returns nothing itself; the rows are handed to the given loader.
	 */
	public void getDataRows(Partition partition, DynamicDataLoader loader, DataLoadingOptions options) {
		getMapper().getDataRows(partition, loader, options);
	}

	public Long addMessage(Partition partition, byte[] key, byte[] message, List<Header> headers) throws Exception {
		return getMapper().addMessage(partition, key, message, headers);
	}

	public List<Long> addMessages(Partition partition, List<byte[]> keys, List<byte[]> messages, List<Header> headers)
			throws Exception {
		return getMapper().addMessages(partition, keys, messages, headers);
	}

	public List<ZookeeperNode> getZookeeperNodes(ZookeeperNode parent) {
		return getMapper().getZookeeperNodes(parent);
	}

	public String getZookeeperNodeValue(ZookeeperNode node) {
		return getMapper().getZookeeperNodeValue(node);
	}

	/** Those of the items that are not among the others. */
	private static <T> List<T> changes(List<T> others, List<T> items) {
		// A null items list gives an empty result and a null others list gives all items;
		// membership goes by equals.
		List<T> ret = new ArrayList<>();
		if (null == items)
			return ret;
		for (T item : items) {
			if (null == others || !others.contains(item))
				ret.add(item);
		}
		return ret;
	}

	// ---- topic folders

	public static boolean checkFolderName(String folderName) {
		// True for any folder name that is not blank.
		return !StringUtils.allWhitespace(folderName);
	}

	public List<TopicFolder> getFolders() {
		return folders;
	}

	public void setFolders(List<TopicFolder> folders) {
		this.folders = folders;
	}

	/**
	 * A folder whose name already exists is refused with the topic_folder_exists message and fires
	 * no event.
	 */
	public void addFolder(TopicFolder folder) throws Exception {
		if (null != findTopicFolder(folder.getName()))
			throw I18NHelper.createException("umessages", "topic_folder_exists", folder.getName());
		folders.add(folder);
		Environment.getEnv().fireTopicFolderAdded(folder);
	}

	/**
	 * Exact name match; returns the first matching folder or null.
	 */
	public TopicFolder findTopicFolder(String folderName) {
		for (TopicFolder folder : folders) {
			if (folder.getName().equals(folderName))
				return folder;
		}
		return null;
	}

	/**
	 * Puts each named topic in the given folder, overwriting any earlier entry; the folder is not
	 * checked to exist and no event fires.
	 */
	public void renameTopicFolder(List<String> topicNames, String folderName) {
		for (String topicName : topicNames)
			parentFolders.put(topicName, folderName);
	}

	public Map<String, String> getParentFolders() {
		return parentFolders;
	}

	public void setParentFolders(Map<String, String> parentFolders) {
		this.parentFolders = parentFolders;
	}

	/**
	 * Null when the topic has no folder entry.
	 */
	public String getParentFolder(Topic topic) {
		return parentFolders.get(topic.getName());
	}

	public void setParentFolder(Topic topic, String folderName) {
		parentFolders.put(topic.getName(), folderName);
	}

	public void deleteParentFolder(String topicName) {
		parentFolders.remove(topicName);
	}

	// ---- per-topic display settings

	/** The topics that have any display setting of their own. */
	public List<String> getCustomizedTopics() {
		// A set, so a topic found in several maps is listed once; the resulting order is not
		// defined. Having a folder entry is enough to count.
		HashSet<String> ret = new HashSet<>(keyDecoders.keySet());
		ret.addAll(messageDecoders.keySet());
		ret.addAll(stringTypes.keySet());
		ret.addAll(headerTypes.keySet());
		ret.addAll(offsetRequestTypes.keySet());
		ret.addAll(parentFolders.keySet());
		return new ArrayList<>(ret);
	}

	public MessageDecoder getKeyDecoder(Topic topic) {
		MessageDecoder ret = keyDecoders.get(topic.getName());
		// Falls back to the environment's default key decoder when the topic has none of its own.
		return null == ret ? Environment.getEnv().getDefaultKeyDecoder() : ret;
	}

	public void setKeyDecoder(Topic topic, MessageDecoder decoder) {
		keyDecoders.put(topic.getName(), decoder);
	}

	public MessageDecoder getMessageDecoder(Topic topic) {
		MessageDecoder ret = messageDecoders.get(topic.getName());
		// Falls back to the environment's default message decoder in the same way.
		return null == ret ? Environment.getEnv().getDefaultMessageDecoder() : ret;
	}

	public void setMessageDecoder(Topic topic, MessageDecoder decoder) {
		messageDecoders.put(topic.getName(), decoder);
	}

	public StringType getStringType(Topic topic) {
		// Unlike the decoders, no default is filled in: a topic without its own string type gives
		// null.
		return stringTypes.get(topic.getName());
	}

	public void setStringType(Topic topic, StringType stringType) {
		stringTypes.put(topic.getName(), stringType);
	}

	public StringType getHeaderType(Topic topic) {
		// Also null when the topic has no header type of its own.
		return headerTypes.get(topic.getName());
	}

	public void setHeaderType(Topic topic, StringType stringType) {
		headerTypes.put(topic.getName(), stringType);
	}

	public OffsetRequestType getOffsetRequestType(Topic topic) {
		OffsetRequestType ret = offsetRequestTypes.get(topic.getName());
		// A topic without its own setting reads from the newest offsets.
		return null == ret ? OffsetRequestType.NEWEST : ret;
	}

	public void setOffsetRequestType(Topic topic, OffsetRequestType type) {
		offsetRequestTypes.put(topic.getName(), type);
	}

	public Map<String, MessageDecoder> getKeyDecoders() {
		return keyDecoders;
	}

	public void setKeyDecoders(Map<String, MessageDecoder> keyDecoders) {
		this.keyDecoders = keyDecoders;
	}

	public Map<String, MessageDecoder> getMessageDecoders() {
		return messageDecoders;
	}

	public void setMessageDecoders(Map<String, MessageDecoder> messageDecoders) {
		this.messageDecoders = messageDecoders;
	}

	public Map<String, StringType> getStringTypes() {
		return stringTypes;
	}

	public void setStringTypes(Map<String, StringType> stringTypes) {
		this.stringTypes = stringTypes;
	}

	public Map<String, StringType> getHeaderTypes() {
		return headerTypes;
	}

	public void setHeaderTypes(Map<String, StringType> headerTypes) {
		this.headerTypes = headerTypes;
	}

	public Map<String, OffsetRequestType> getOffsetRequestTypes() {
		return offsetRequestTypes;
	}

	public void setOffsetRequestTypes(Map<String, OffsetRequestType> offsetRequestTypes) {
		this.offsetRequestTypes = offsetRequestTypes;
	}

	// ---- settings

	public ServerGroup getServerGroup() {
		// Looked up anew on each call, so it reflects the current serverGroupId.
		return Environment.getEnv().getServerGroupManager().getGroup(serverGroupId);
	}

	public long getServerGroupId() {
		return serverGroupId;
	}

	public void setServerGroupId(long serverGroupId) {
		this.serverGroupId = serverGroupId;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ClusterVersion getVersion() {
		return version;
	}

	public void setVersion(ClusterVersion version) {
		this.version = version;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Long getPort() {
		return port;
	}

	public void setPort(Long port) {
		this.port = port;
	}

	public String getChroot() {
		return chroot;
	}

	public void setChroot(String chroot) {
		this.chroot = chroot;
	}

	public BrokerSecurityType getBrokerSecurityType() {
		return brokerSecurityType;
	}

	public void setBrokerSecurityType(BrokerSecurityType brokerSecurityType) {
		this.brokerSecurityType = brokerSecurityType;
	}

	public String getTrustStoreLocation() {
		return trustStoreLocation;
	}

	public void setTrustStoreLocation(String trustStoreLocation) {
		this.trustStoreLocation = trustStoreLocation;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public void setTrustStorePassword(String trustStorePassword) {
		this.trustStorePassword = trustStorePassword;
	}

	public String getKeyStoreLocation() {
		return keyStoreLocation;
	}

	public void setKeyStoreLocation(String keyStoreLocation) {
		this.keyStoreLocation = keyStoreLocation;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public String getKeyStorePrivatekey() {
		return keyStorePrivatekey;
	}

	public void setKeyStorePrivatekey(String keyStorePrivatekey) {
		this.keyStorePrivatekey = keyStorePrivatekey;
	}

	public String getBootstrapServers() {
		return bootstrapServers;
	}

	public void setBootstrapServers(String bootstrapServers) {
		this.bootstrapServers = bootstrapServers;
	}

	public boolean getValidateSslEndpointHostname() {
		return validateSslEndpointHostname;
	}

	public void setValidateSslEndpointHostname(boolean validateSslEndpointHostname) {
		this.validateSslEndpointHostname = validateSslEndpointHostname;
	}

	public String getSaslMechanism() {
		return saslMechanism;
	}

	public void setSaslMechanism(String saslMechanism) {
		this.saslMechanism = saslMechanism;
	}

	public String getSaslCallback() {
		return saslCallback;
	}

	public void setSaslCallback(String saslCallback) {
		this.saslCallback = saslCallback;
	}

	public String getJaasConfig() {
		return jaasConfig;
	}

	public void setJaasConfig(String jaasConfig) {
		this.jaasConfig = jaasConfig;
	}

	public boolean isEnablePoller() {
		return enablePoller;
	}

	public void setEnablePoller(boolean enablePoller) {
		this.enablePoller = enablePoller;
	}

	public String getSchemaRegistryEndpoint() {
		return schemaRegistryEndpoint;
	}

	public void setSchemaRegistryEndpoint(String schemaRegistryEndpoint) {
		this.schemaRegistryEndpoint = schemaRegistryEndpoint;
	}

	public String getSchemaRegistryBasicAuth() {
		return schemaRegistryBasicAuth;
	}

	public void setSchemaRegistryBasicAuth(String schemaRegistryBasicAuth) {
		this.schemaRegistryBasicAuth = schemaRegistryBasicAuth;
	}

	public String getSchemaRegistrySSLTruststoreLocation() {
		return schemaRegistrySSLTruststoreLocation;
	}

	public void setSchemaRegistrySSLTruststoreLocation(String location) {
		this.schemaRegistrySSLTruststoreLocation = location;
	}

	public String getSchemaRegistrySSLTruststorePassword() {
		return schemaRegistrySSLTruststorePassword;
	}

	public void setSchemaRegistrySSLTruststorePassword(String password) {
		this.schemaRegistrySSLTruststorePassword = password;
	}

	public String getSchemaRegistrySSLKeystoreLocation() {
		return schemaRegistrySSLKeystoreLocation;
	}

	public void setSchemaRegistrySSLKeystoreLocation(String location) {
		this.schemaRegistrySSLKeystoreLocation = location;
	}

	public String getSchemaRegistrySSLKeystorePassword() {
		return schemaRegistrySSLKeystorePassword;
	}

	public void setSchemaRegistrySSLKeystorePassword(String password) {
		this.schemaRegistrySSLKeystorePassword = password;
	}

	public String getSchemaRegistrySSLKeystorePrivateKey() {
		return schemaRegistrySSLKeystorePrivateKey;
	}

	public void setSchemaRegistrySSLKeystorePrivateKey(String privateKey) {
		this.schemaRegistrySSLKeystorePrivateKey = privateKey;
	}

	@Override
	public int compareTo(ServerConnection other) {
		// A null other sorts after this one; otherwise the order goes by id.
		return null == other ? -1 : getId().compareTo(other.getId());
	}

	@Override
	public boolean equals(Object other) {
		// Equal exactly when the ids are equal, which matches hashCode.
		return other instanceof ServerConnection && compareTo((ServerConnection) other) == 0;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		// The display name, used wherever the connection is shown as text.
		return name;
	}
}
