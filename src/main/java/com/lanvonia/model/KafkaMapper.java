package com.lanvonia.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvonia.common.Constants;
import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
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
import org.apache.kafka.clients.CommonClientConfigs;
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.AlterConfigsResult;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.CreateAclsResult;
import org.apache.kafka.clients.admin.CreateTopicsResult;
import org.apache.kafka.clients.admin.DeleteAclsResult;
import org.apache.kafka.clients.admin.DeleteConsumerGroupsResult;
import org.apache.kafka.clients.admin.DeleteTopicsResult;
import org.apache.kafka.clients.admin.DescribeAclsResult;
import org.apache.kafka.clients.admin.DescribeClusterResult;
import org.apache.kafka.clients.admin.DescribeConfigsResult;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerConfig;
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
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.config.SaslConfigs;
import org.apache.kafka.common.config.SslConfigs;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.IsolationLevel;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourcePattern;
import org.apache.kafka.common.resource.ResourcePatternFilter;
import org.apache.kafka.common.resource.ResourceType;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.utils.AppInfoParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for mapping between Zookeeper/Kafka objects and Java objects
 *
 */
public class KafkaMapper {

    private static Logger LOG = LoggerFactory.getLogger(KafkaMapper.class);

    /**
     * Kafka's internal topic that holds committed group offsets. Both the poller and the fallback
     * scans read it.
     */
    private static final String OFFSET_TOPIC_NAME = "__consumer_offsets";

    private ServerConnection serverConnection;

    private UserSettings settings;

    /**
     * Null when no poller is running. getConsumersKafka and getOffsetsKafka then rescan the
     * offsets topic on every call.
     */
    protected ConsumerOffsetPoller offsetPoller;
    protected OffsetTopicHelper offsetTopicHelper;

    public KafkaMapper(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        this.settings = Environment.getEnv().getUserSettings();
        offsetTopicHelper = new OffsetTopicHelper();
    }

    /**
     * Starts the offset poller
     */
    protected void startPoller() {
        try {

            // Without the internal offsets topic there is nothing to poll. offsetPoller stays null
            // and the scanning paths are used.
            if(!serverConnection.hasTopic(OFFSET_TOPIC_NAME)) {
                return;
            }

            List<Broker> brokers = serverConnection.getBrokers(false);
            // Uses the first broker listed. An empty list throws, the catch below handles it, and
            // no poller is started.
            Broker broker = brokers.get(0);

            LOG.info("Starting offset poller");
            // A null group id makes setSecurityProperties fill in the default application group
            // id.
            KafkaConsumer consumer = getNewConsumer(broker, null);

            offsetPoller = new ConsumerOffsetPoller(getMessagesPerOffsetPartition());
            // The thread itself is not kept. close() stops the poller through forceStop instead.
            Thread th = new Thread(() -> offsetPoller.run(consumer));
            th.start();

        }
        catch(Exception e) {
            LOG.error("Error starting consumer offset poller", e);
            // Any failure leaves offsetPoller null, so later calls fall back to scanning the
            // offsets topic.
            offsetPoller = null;
        }
    }

    /**
     * Returns Zookeeper client
     * @return the Zookeeper client
     */
    protected ZkClient getClient(boolean includeChroot) {
        // The connect string is host:port followed by the chroot when requested, e.g.
        // "zk1:2181/kafka". Every caller here passes false and prefixes its paths with getRoot()
        // instead. The caller must close the client.
        int timeout = settings.getIntSetting(UserSettings.KEY_ZOOKEEPER_TIMEOUT);

        String root = includeChroot ? serverConnection.getChroot() : "";
        ZkClient ret = new ZkClient(serverConnection.getHost() + ":" +
                serverConnection.getPort() +
                root,
                timeout);
        ret.setZkSerializer(new ZkSerializer() {
            @Override
            public byte[] serialize(Object data) throws ZkMarshallingError {
                // Only String data can be written, because of this cast. Strings are stored as
                // UTF-8.
                return ((String)data).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Object deserialize(byte[] bytes) throws ZkMarshallingError {
                // A node without data reads back as null rather than an empty string.
                if(bytes == null) return null;
                return new String(bytes, StandardCharsets.UTF_8);
            }
        });
        return ret;
    }

    /**
     * Shutdown anything required for this mapper
     */
    public void close() {
        // Can be called more than once. After the first call offsetPoller is null and nothing more
        // happens.
        if(null != offsetPoller) {
            offsetPoller.forceStop();
        }
        offsetPoller = null;
    }

    /**
     * Gets a list of ACLs
     * @return a list of ACLs
     */
    public List<AclBindingWrapper> getACLs() throws Exception {

        List<AclBindingWrapper> ret = new ArrayList<>();

        try (AdminClient adminClient = getAdminClient()) {
            // AclBindingFilter.ANY matches every binding on the cluster. A null result gives an
            // empty list.
            DescribeAclsResult describeAclsResult = adminClient.describeAcls(AclBindingFilter.ANY);
            Collection<AclBinding> bindings = describeAclsResult.values().get();
            if(null != bindings) {
                for(AclBinding binding : bindings) {
                    AclBindingWrapper temp = new AclBindingWrapper(binding);
                    ret.add(temp);
                }
            }
            return ret;
        } catch(Exception e) {
            LOG.error("Error getting ACLs", e);
            throw e;
        }
    }

    /**
     * Bootstraps from the first broker only, with the connection's security settings applied. The
     * caller owns the client and must close it.
     */
    private AdminClient getAdminClient() throws Exception {
        Broker broker = getBrokers().get(0);
        Properties props = getProperties(broker);
        setSecurityProperties(props);
        return AdminClient.create(props);
    }

    public void deleteACL(AclBindingWrapper acl) throws Exception {

        try (AdminClient adminClient = getAdminClient()) {
            AclBinding binding = acl.getBinding();

            // The filter is built from every field of the binding. It therefore matches only
            // bindings identical to this one.
            AccessControlEntryFilter entryFilter = new AccessControlEntryFilter(binding.entry().principal(),
                    binding.entry().host(), binding.entry().operation(), binding.entry().permissionType());
            ResourcePatternFilter patternFilter = new ResourcePatternFilter(binding.pattern().resourceType(), binding.pattern().name(), binding.pattern().patternType());
            AclBindingFilter filter = new AclBindingFilter(patternFilter, entryFilter);

            Collection<AclBindingFilter> filters = new ArrayList<>();
            filters.add(filter);
            DeleteAclsResult result = adminClient.deleteAcls(filters);

            Map<AclBindingFilter, KafkaFuture<DeleteAclsResult.FilterResults>> map = result.values();
            // Waiting on each filter result makes a failed deletion throw here as an
            // ExecutionException instead of passing silently.
            for(AclBindingFilter aclBinding : map.keySet()) {
                KafkaFuture<DeleteAclsResult.FilterResults> future = map.get(aclBinding);
                future.get();
            }

        } catch(Exception e) {
            LOG.error("Error deleting acl " + acl, e);
            throw e;
        }
    }

    /**
     * Deletes a topic
     * @param topic the topic
     * @throws Exception on error
     */
    public void deleteTopic(Topic topic) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {

            List<String> topics = new ArrayList<>();
            topics.add(topic.getName());
            DeleteTopicsResult result = adminClient.deleteTopics(topics);
            // Blocks until the broker accepts or rejects the deletion. A rejection arrives as an
            // ExecutionException, which is logged and rethrown.
            result.all().get();

        } catch(Exception e) {
            LOG.error("Error deleting topic " + topic, e);
            throw e;
        }
    }

    /**
     * Deletes a consumer, supports kafka managed consumers
     * @param consumer the consumer
     * @throws Exception on error
     */
    public void deleteConsumer(Consumer consumer) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {

            List<String> consumers = new ArrayList<>();
            consumers.add(consumer.getName());
            DeleteConsumerGroupsResult result = adminClient.deleteConsumerGroups(consumers);

            // The broker rejects deleting a group that still has active members. That error
            // surfaces here and is rethrown.
            KafkaFuture<Void> future = result.all();
            future.get();

        } catch(Exception e) {
            LOG.error("Error deleting consumer " + consumer, e);
            throw e;
        }
    }

    /**
     * Adds an ACL
     * @param resourceName the resource name
     * @param resourceType the resource type
     * @param principal the principal
     * @param host the host
     * @param operation the operation
     * @param permissionType the permission type
     * @param patternType the pattern type
     * @throws Exception on error
     */
    public void createACL(String resourceName,
            ResourceType resourceType,
            String principal,
            String host,
            AclOperation operation,
            AclPermissionType permissionType,
            PatternType patternType) throws Exception {
        try (AdminClient adminClient = getAdminClient()) {

            Collection<AclBinding> bindings = new ArrayList<>();

            ResourcePattern pattern = new ResourcePattern(resourceType, resourceName, patternType);
            // The principal is prefixed with "User:", so callers pass the bare name. "app1"
            // becomes "User:app1", while "User:app1" would become "User:User:app1".
            AccessControlEntry entry = new AccessControlEntry("User:" + principal,
                    host,
                    operation,
                    permissionType);
            bindings.add(new AclBinding(pattern, entry));
            CreateAclsResult createAclsResult = adminClient.createAcls(bindings);

            Map<AclBinding, KafkaFuture<Void>> map = createAclsResult.values();

            // Each binding's future is awaited, so the first rejected binding throws.
            for(AclBinding aclBinding : map.keySet()) {
                KafkaFuture<Void> future = map.get(aclBinding);
                future.get();
            }

        } catch(ExecutionException e) {
            // Unwraps the broker's error. The new Exception keeps only its message, not its type
            // or cause; the full trace is logged.
            Throwable t = e.getCause() != null ? e.getCause() : e;
            LOG.error("Error adding ACL, resourceName=" + resourceName +
                    ", resourceType=" + resourceType +
                    ", principal=" + principal +
                    ", host=" + host +
                    ", operation=" + operation +
                    ", permissionType=" + permissionType,
                    e);
            throw new Exception(t.getMessage());
        } catch(Exception e) {
            LOG.error("Error adding ACL, resourceName=" + resourceName +
                    ", resourceType=" + resourceType +
                    ", principal=" + principal +
                    ", host=" + host +
                    ", operation=" + operation +
                    ", permissionType=" + permissionType,
                    e);
            throw e;
        }
    }

    /**
     * Gets properties for a broker
     * @param broker the broker
     * @return properties for the broker
     */
    protected Properties getProperties(Broker broker) throws Exception {
        // Holds only the bootstrap servers. Security settings are added separately through
        // setSecurityProperties, so callers need both steps.
        Properties props = new Properties();
        props.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getSecurityTypeConnectString());
        return props;
    }

    /**
     * Creates a new topic
     * @param name the topic name
     * @param partitions the number of partitions
     * @param replicationFactor the replication factor
     * @param configs the topic config values
     * @return the newly created topic
     * @throws Exception on error
     */
    public Topic createTopic(String name, int partitions, short replicationFactor, Map<String, String> configs) throws Exception {

        AdminClient adminClient = null;
        Topic ret;
        try {
            Broker broker = getBrokers().get(0);

            Properties props = getProperties(broker);
            setSecurityProperties(props);

            adminClient = AdminClient.create(props);

            NewTopic newTopic = new NewTopic(name, partitions, replicationFactor);

            List<NewTopic> list = new ArrayList<>();
            list.add(newTopic);
            // configs() changes the NewTopic already in the list, so it may be called after the
            // add.
            newTopic.configs(configs);

            CreateTopicsResult topicsResult = adminClient.createTopics(list);
            KafkaFuture<Void> future = topicsResult.values().get(name);
            // Waits at most 30 seconds. A timeout throws TimeoutException and a broker rejection
            // throws ExecutionException; both are logged and rethrown.
            future.get(30L, TimeUnit.SECONDS);

            if(future.isCompletedExceptionally()) {
                throw I18NHelper.createException("kafkamapper_exception_creating_topic");
            }

            // The returned topic has only its name and connection set.
            ret = new Topic();
            ret.setName(name);
            ret.setServerConnection(serverConnection);
        }
        catch(Exception e) {
            LOG.error("Error creating topic, name=" + name +
                        ", partitions=" + partitions +
                        ", replication factor=" + replicationFactor, e);
            throw e;
        } finally {
            if(null != adminClient) {
                adminClient.close();
            }
        }

        return ret;
    }

    /**
     * Gets the chroot root name
     * @return the root
     */
    private String getRoot() {
        // Normalises the chroot to end with "/" so callers can append relative paths. "/kafka"
        // gives "/kafka/", and a blank chroot gives "/".
        String ret = serverConnection.getChroot();
        if(StringUtils.allWhitespace(ret)) {
            return "/";
        }
        if(!ret.endsWith("/")) {
            ret += "/";
        }
        return ret;
    }

    /**
     * Gets a list of brokers
     * @return the list of brokers
     * @throws Exception on error
     */
    public List<Broker> getBrokers() throws Exception {
        // A blank bootstrap list means brokers are discovered through zookeeper. Otherwise the
        // admin client asks the cluster.
        if(StringUtils.allWhitespace(serverConnection.getBootstrapServers())) {
            return getBrokersZookeeper();
        } else {
            return getBrokersKafka();
        }
    }

    /**
     * Gets a list of brokers from kafka
     * @return the list of brokers
     * @throws Exception on error
     */
    public List<Broker> getBrokersKafka() throws Exception {
        List<Broker> ret = new ArrayList<>();
        String servers = serverConnection.getBootstrapServers();

        AdminClient adminClient = null;

        try {

            // Uses the raw bootstrap list instead of getProperties, because no Broker exists yet
            // at this point.
            Properties props = new Properties();
            props.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, servers);
            setSecurityProperties(props);

            adminClient = AdminClient.create(props);
            DescribeClusterResult describeClusterResult = adminClient.describeCluster();

            KafkaFuture<Collection<Node>> nodeFuture = describeClusterResult.nodes();

            // Waits at most 30 seconds. A timeout is rethrown as a plain Exception naming the
            // servers; the cause is kept only in the log.
            Collection<Node> nodes = nodeFuture.get(30L, TimeUnit.SECONDS);
            for (Node node : nodes) {
                Broker temp = new Broker(serverConnection,
                        node.id(),
                        node.host(),
                        node.port());
                ret.add(temp);
            }
            LOG.info("Getting brokers from kafka, found " + ret.size());

        } catch(TimeoutException e) {
            String msg = "Timeout connecting to broker(s), bootstrap.servers=" + servers;
            LOG.error(msg, e);
            throw new Exception(msg);
        } catch(Exception e) {
            LOG.error("Error getting brokers using admin client", e);
            throw e;
        } finally {
            if(null != adminClient) {
                adminClient.close();
            }
        }

        return ret;
    }

    /**
     * Gets the data for a zookeeper node
     * @param parent the parent node
     * @return the data for the node
     */
    public String getZookeeperNodeValue(ZookeeperNode parent) {
        String ret = "";
        ZkClient zkClient = null;
        // A null parent means the zookeeper root "/". No chroot is applied, so paths are absolute
        // on the ensemble.
        String path = null == parent ? "/" : parent.getPath();

        try {
            zkClient = getClient(false);
            // A client is opened for each call and closed in finally, even when readData throws.
            ret = zkClient.readData(path);
        }
        catch(Throwable e) {
            LOG.error("Error getting node value", e);
            throw e;
        }
        finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }
        return ret;
    }

    /**
     * Gets a list of child nodes for a zookeeper node
     * @param parent the parent node
     * @return a list of child nodes
     */
    public List<ZookeeperNode> getZookeeperNodes(ZookeeperNode parent) {
        List<ZookeeperNode> ret = new ArrayList<>();
        ZkClient zkClient = null;
        String path = null == parent ? "/" : parent.getPath();

        try {
            zkClient = getClient(false);
            List<String> nodes = zkClient.getChildren(path);
            for (String node : nodes) {
                // Each child keeps its parent node, so it can build its own full path.
                ZookeeperNode temp = new ZookeeperNode(serverConnection, parent, node);
                ret.add(temp);
            }
        }
        catch(Throwable e) {
            LOG.error("Error getting child nodes", e);
            throw e;
        }
        finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }
        return ret;
    }

    /**
     * Gets a list of brokers from zookeeper
     * @return the list of brokers
     * @throws Exception on error
     */
    protected List<Broker> getBrokersZookeeper() throws Exception {
        List<Broker> ret = new ArrayList<>();
        // Broker registrations sit under the root, e.g. "/kafka/brokers/ids/1". Each child name is
        // a broker id and its data is JSON.
        String path = getRoot() + "brokers/ids";
        ZkClient zkClient = null;
        try {
            zkClient = getClient(false);
            List<String> ids = zkClient.getChildren(path);
            for (String id : ids) {
                String json = zkClient.readData(path + "/" + id);
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                // This Gson fills only fields marked @Expose, so other JSON fields are ignored.
                Broker broker = gson.fromJson(json, Broker.class);
                // Child names must be numeric ids. Any other name throws NumberFormatException,
                // which is rethrown.
                broker.init(serverConnection, Long.parseLong(id));
                ret.add(broker);
            }
            LOG.info("Getting brokers from zookeeper, found " + ret.size());
        }
        catch(Throwable e) {
            LOG.error("Error getting brokers from zookeeper", e);
            throw e;
        }
        finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }
        return ret;
    }

    /**
     * Gets a list of topics
     * @return the list of topics
     * @throws Exception on error
     */
    public List<Topic> getTopics() throws Exception {
        List<Topic> ret = new ArrayList<>();

        try(KafkaConsumer consumer = getNewConsumer()) {

            // Topic names are sorted alphabetically. Each Topic gets only its name and connection.
            Map<String, List<PartitionInfo>> map = consumer.listTopics();
            List<String> topicNames = new ArrayList<>(map.keySet());
            Collections.sort(topicNames);
            for(String s : topicNames) {
                Topic t = new Topic();
                t.setServerConnection(serverConnection);
                t.setName(s);
                ret.add(t);
            }
        }
        catch(Exception e) {
            LOG.error("Error getting topics", e);
            throw e;
        }

        return ret;
    }


    /**
     * Gets information for a topic using zookeeper
     * @param zkClient the zookeeper client
     * @param name the topic name
     * @return the topic, null on error
     */
    protected Topic readTopic(ZkClient zkClient, String name) {
        Topic topic = null;
        String path = getRoot() + "brokers/topics";
        String json = "";

        try {
            Gson gson = new Gson();
            // A missing node, bad JSON or a null parse result is logged together with the raw
            // JSON. The method then returns null instead of throwing.
            json = zkClient.readData(path + "/" + name);
            topic = gson.fromJson(json, Topic.class);
            topic.setServerConnection(serverConnection);
            topic.setName(name);
        } catch(Exception e) {
            LOG.error("Error reading topic " + name + ", json=" + json, e);
        }

        return topic;
    }

    /**
     * Calculates the starting offset to use when loading data from the server
     * @param partition the partition
     * @param dataLoadingOptions the data loading options
     * @param offsetInfo the offset info to use
     * @return the starting offset
     * @throws Exception on error
     */
    protected long calculateOffset(Partition partition, DataLoadingOptions dataLoadingOptions, OffsetInfo offsetInfo) throws Exception {
        try {
            // A custom start offset is returned as given, without checking it against the
            // partition bounds.
            if(OffsetRequestType.CUSTOM.equals(dataLoadingOptions.getOffsetRequestType())) {
                return dataLoadingOptions.getStartOffset();
            }

            // Partition bounds are fetched only when the caller supplied none and the request type
            // needs them.
            if(null == offsetInfo) {
                offsetInfo = partition.getOffsetInfo(true);
            }

            if(OffsetRequestType.OLDEST.equals(dataLoadingOptions.getOffsetRequestType())) {
                return offsetInfo.getFirst();
            }

            // Reads the newest maxRows, but never before the first offset. With first 100 and last
            // 1000, maxRows 50 gives 950 and maxRows 2000 gives 100.
            return Math.max(offsetInfo.getFirst(), offsetInfo.getLast() - dataLoadingOptions.getMaxRows());
        }
        catch(Exception e) {
            LOG.error("Unable to get partition offsets", e);
            throw e;
        }
    }

    /**
     * Gets the maximum size of a message in bytes
     * @return the max size of a message
     */
    private int getMaxMessageSize() {
        // One setting serves as both the producer's max.request.size and the consumer's
        // max.partition.fetch.bytes.
        return settings.getIntSetting(UserSettings.KEY_MAX_MESSAGE_BYTES);
    }

    /**
     * Updates a property
     * @param topic the topic
     * @param property the property
     * @throws Exception on error
     */
    public void updateProperty(Topic topic, TopicProperty property) throws Exception {
        // Updating and adding both map to SET, which creates the override or replaces it.
        modifyProperty(topic, property, AlterConfigOp.OpType.SET);
    }

    /**
     * Adds a property
     * @param topic the topic
     * @param property the property
     * @throws Exception on error
     */
    public void addProperty(Topic topic, TopicProperty property) throws Exception {
        modifyProperty(topic, property, AlterConfigOp.OpType.SET);
    }

    /**
     * Deletes a property
     * @param topic the topic
     * @param property the property
     * @throws Exception on error
     */
    public void deleteProperty(Topic topic, TopicProperty property) throws Exception {
        // DELETE removes the topic-level override, so the key falls back to its default. The
        // property's value is not used.
        modifyProperty(topic, property, AlterConfigOp.OpType.DELETE);
    }

    /**
     * Modifies a property
     * @param topic the topic
     * @param property the property
     * @param opType set or delete
     * @throws Exception on error
     */
    private void modifyProperty(Topic topic, TopicProperty property, AlterConfigOp.OpType opType) throws Exception {

        try {
            try(AdminClient adminClient = getAdminClient()) {

                Map<ConfigResource, Collection<AlterConfigOp>> map = new HashMap<>();
                ConfigResource resource = new ConfigResource(ConfigResource.Type.TOPIC, topic.getName());

                List<AlterConfigOp> ops = new ArrayList<>();
                ConfigEntry configEntry = new ConfigEntry(property.getName(), property.getValue());
                ops.add(new AlterConfigOp(configEntry, opType));
                map.put(resource, ops);

                // incrementalAlterConfigs changes only the listed key. Every other override on the
                // topic stays as it is.
                AlterConfigsResult alterConfigsResult = adminClient.incrementalAlterConfigs(map);
                KafkaFuture<Void> future = alterConfigsResult.values().get(resource);
                future.get();

                if(future.isCompletedExceptionally()) {
                    throw I18NHelper.createException("kafkamapper_exception_updating_topic_configs");
                }

            }

        } catch(Exception e) {
            LOG.error("Error performing config operation " + opType + " for topic " + topic, e);
            throw e;
        }
    }

    /**
     * Sets property values for a topic
     * @param topic the topic
     * @param values the values
     * @return the new list of properties for the topic
     * @throws Exception on error
     */
    public List<TopicProperty> setProperties(Topic topic, List<TopicProperty> values) throws Exception {

        Map<ConfigResource, Config> configs = new HashMap<>();
        List<ConfigEntry> entries = new ArrayList<>();

        try {
            try(AdminClient adminClient = getAdminClient()) {

                ConfigResource resource = new ConfigResource(ConfigResource.Type.TOPIC, topic.getName());

                for(TopicProperty value : values) {
                    entries.add(new ConfigEntry(value.getName(), value.getValue()));
                }

                configs.put(resource, new Config(entries));
                // alterConfigs replaces the topic's whole set of overrides. Keys absent from
                // values revert to their defaults, so an empty list clears every override.
                AlterConfigsResult alterConfigsResult = adminClient.alterConfigs(configs);
                KafkaFuture<Void> future = alterConfigsResult.values().get(resource);
                future.get();

                if(future.isCompletedExceptionally()) {
                    throw I18NHelper.createException("kafkamapper_exception_updating_topic_configs");
                }
            }
        } catch(Exception e) {
            LOG.error("Error setting topic configs for topic " + topic, e);
            throw e;
        }
        // Returns the properties as read back from the server, not the values passed in.
        return getProperties(topic);
    }

    /**
     * Is the connection used without zookeeper?
     * @return true if no zookeeper is used
     */
    private boolean noZookeeperMode() {
        return serverConnection.noZookeeperMode();
    }

    /**
     * Gets a list of topic properties using new API
     * @param topic the topic
     * @return a list of properties
     */
    private List<TopicProperty> getPropertiesNew(Topic topic) throws Exception {

        List<TopicProperty> ret = new ArrayList<>();
        Collection<ConfigResource> resources = new ArrayList<>();
        resources.add(new ConfigResource(ConfigResource.Type.TOPIC, topic.getName()));

        try {
            try(AdminClient client = getAdminClient()) {
                // describeConfigs returns every effective entry, defaults included, not only
                // overrides. Sensitive entries come back with null values.
                DescribeConfigsResult result = client.describeConfigs(resources);
                Set<ConfigResource> keys = result.values().keySet();
                for(ConfigResource key : keys) {
                    Config config = result.values().get(key).get();
                    for (ConfigEntry entry : config.entries()) {
                        TopicProperty temp = new TopicProperty(entry.name(), entry.value());
                        ret.add(temp);
                    }
                }
            }
        } catch(Exception e) {
            LOG.error("Error getting topic configs for topic " + topic, e);
            throw e;
        }
        return ret;
    }

    /**
     * Gets a list of topic properties
     * @param topic the topic
     * @return a list of properties
     */
    public List<TopicProperty> getProperties(Topic topic) throws Exception {
        // When the connection version reports is0_11(), configs are read through the admin client.
        // Otherwise zookeeper is required.
        if(serverConnection.getVersion().is0_11()) {
            return getPropertiesNew(topic);
        }

        if(noZookeeperMode()) {
            throw I18NHelper.createException("kafkamapper_no_zookeeper_specified");
        }

        List<TopicProperty> ret = new ArrayList<>();
        String path = getRoot() + "config/topics/" + topic.getName();
        ZkClient zkClient = null;
        try {
            zkClient = getClient(false);
            // Reads root + "config/topics/<name>". A missing node throws, while blank data gives
            // an empty list.
            String json = zkClient.readData(path);
            if(!StringUtils.allWhitespace(json)) {
                Gson gson = new Gson();
                TopicConfig config = gson.fromJson(json, TopicConfig.class);
                if(null != config) {
                    Map<String, String> map = config.getConfig();
                    for(String key : map.keySet()) {
                        TopicProperty temp = new TopicProperty(key, map.get(key));
                        ret.add(temp);
                    }
                }
            }
        }
        catch(Exception e) {
            LOG.error("Error getting topic config for topic " + topic, e);
            throw e;
        } finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }
        return ret;
    }

    /**
     * Refreshes the list of replicas for a partition
     * @param p the partition
     * @throws Exception on error
     */
    public void reloadReplicas(Partition p) throws Exception {
        Topic topic = p.getTopic();
        try(KafkaConsumer consumer = getNewConsumer()) {

            List<PartitionInfo> partitions = consumer.partitionsFor(topic.getName());
            for(PartitionInfo partitionInfo : partitions) {
                // Ids are added to whatever the partition already holds. Nothing here clears
                // earlier entries.
                if(partitionInfo.partition() == p.getId()) {
                    for(Node node : partitionInfo.replicas()) {
                        p.addReplica(node.id());
                    }
                    for(Node node : partitionInfo.inSyncReplicas()) {
                        p.addInsyncReplica(node.id());
                    }
                }
            }
        }
        catch(Throwable e) {
            LOG.error("Error refreshing replicas for partition " + p, e);
            throw e;
        }
    }

    /**
     * Gets a list of partitions of the given topic
     * @param topic the topic
     * @return a list of partitions
     * @throws Exception on error
     */
    public List<Partition> getPartitions(Topic topic) throws Exception {
        List<Partition> ret = new ArrayList<>();

        try(KafkaConsumer consumer = getNewConsumer()) {

            List<PartitionInfo> partitions = consumer.partitionsFor(topic.getName());
            for(PartitionInfo partitionInfo : partitions) {
                Node leader = partitionInfo.leader();
                Partition p = new Partition((long)partitionInfo.partition(), topic, (long)leader.id());
                for(Node node : partitionInfo.replicas()) {
                    p.addReplica(node.id());
                }
                for(Node node : partitionInfo.inSyncReplicas()) {
                    p.addInsyncReplica(node.id());
                }
                ret.add(p);
            }
        }
        catch(Throwable e) {
            LOG.error("Error loading partitions for topic " + topic, e);
            throw e;
        }

        // Partitions are sorted by id, because partitionsFor gives no order guarantee.
        ret.sort(
                (p1, p2) -> p1.getId().compareTo(p2.getId())
        );

        return ret;
    }

    /**
     * Updates the offset for a consumer for the given topic/partition
     * @param consumer the consumer
     * @param topic the topic
     * @param partition the partition
     * @param val the new offset value
     * @throws Exception on error
     */
    public void updateConsumerOffset(Consumer consumer, Topic topic, Partition partition, long val) throws Exception {
        // Passing no Kafka consumer makes the private overload create a temporary one in the
        // consumer's group and close it afterwards.
        updateConsumerOffset(consumer, topic, partition, val, null);
    }

    /**
     * Adds a consumer at the given starting offset for the given partition
     * @param partition the partition
     * @param name the name of the consumer
     * @param offset the starting offset
     * @throws Exception on error
     */
    public void addConsumer(Partition partition, String name, Long offset) throws Exception {
        // Committing an offset under a new group id is what creates the group.
        try (KafkaConsumer c = getNewConsumer(name)) {
            TopicPartition tp = new TopicPartition(partition.getTopic().getName(), partition.getId().intValue());
            List<TopicPartition> topicPartitions = new ArrayList<>();
            topicPartitions.add(tp);
            c.assign(topicPartitions);
            // Polling before the seek keeps fetched records from moving the position past the
            // target. commitSync then commits exactly the seeked offset. The poll can block for up
            // to 4 seconds.
            c.poll(4000L);
            c.seek(tp, offset);
            c.commitSync();
        }
    }

    /**
     * Updates the offset for a consumer for the given topic/partition
     * @param consumer the consumer
     * @param topic the topic
     * @param partition the partition
     * @param val the new offset value
     * @param c the kafka consumer to use, will create a new one if value is null
     * @throws Exception on error
     */
    private void updateConsumerOffset(Consumer consumer, Topic topic, Partition partition, long val, KafkaConsumer c) throws Exception {

        // A supplied Kafka consumer is used and left open; only one created here is closed. It
        // must belong to the target group, because commitSync commits under its group id.
        boolean createConsumer = null == c;

        if(createConsumer) {
            c = getNewConsumer(consumer.getName());
        }

        try {
            TopicPartition tp = new TopicPartition(topic.getName(), partition.getId().intValue());
            List<TopicPartition> topicPartitions = new ArrayList<>();
            topicPartitions.add(tp);
            c.assign(topicPartitions);
            c.poll(4000L);
            c.seek(tp, val);
            c.commitSync();
        } finally {
            if(createConsumer) {
                c.close();
            }
        }
    }

    /**
     * Gets consumers. Consumers found only in zookeeper are KAFKA_ZOOKEEPER, consumers found only in kafka are KAFKA_KAFKA and consumers found in both are DUAL.
     * @return a list of consumers
     * @throws Exception on error
     */
    public List<Consumer> getConsumers() throws Exception {
        List<Consumer> ret = new ArrayList<>();

        // Zookeeper consumers are gathered first. This lets the Kafka scan find them by name and
        // mark them DUAL; only Kafka-only consumers are appended.
        if(!noZookeeperMode()) {
            ret.addAll(getZookeeperConsumers());
        }

        ret.addAll(getConsumersKafka(ret, serverConnection));
        return ret;
    }

    /**
     * Gets a list of consumers from zookeeper ONLY
     * @return a list of consumers
     * @throws Exception on error
     */
    private List<Consumer> getZookeeperConsumers() throws Exception {
        List<Consumer> ret = new ArrayList<>();
        String path = getRoot() + "consumers";
        ZkClient zkClient = null;

        try {
            zkClient = getClient(false);
            // Each child of root + "consumers" is a group name. A missing "consumers" node throws,
            // which is logged and rethrown.
            List<String> names = zkClient.getChildren(path);
            for (String name : names) {
                Consumer consumer = new Consumer(name, ConsumerType.KAFKA_ZOOKEEPER);
                consumer.setServerConnection(serverConnection);
                ret.add(consumer);
            }
            ret.addAll(getStormConsumers(zkClient, serverConnection));
        }
        catch(Exception e) {
            LOG.error("Error getting consumers", e);
            throw e;
        } finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }

        return ret;
    }

    private String getStormRoot() {
        return settings.getStringSetting(UserSettings.KEY_STORM_ROOT);
    }

    /**
     * "/a" gives "/a/". Both "/" and "/a/" come back unchanged. The root must not be null.
     */
    private static String guaranteeTrailingSlash(String root) {
        if("/".equals(root)) {
            return root;
        }
        if(!root.endsWith("/")) {
            return root + "/";
        }
        return root;
    }

    /**
     * Removes one trailing slash: "/a/" gives "/a" and "/a//" gives "/a/". "/" is unchanged, since
     * zookeeper accepts the root but no other path ending in "/".
     */
    private static String removeTrailingSlash(String root) {
        if("/".equals(root)) {
            return root;
        }
        if(root.endsWith("/")) {
            return root.substring(0, root.length() - 1);
        }
        return root;
    }

    /**
     * The number of newest rows read from each offsets-topic partition. Commits older than this
     * window are not seen by the scans.
     */
    protected int getMessagesPerOffsetPartition() {
        return settings.getIntSetting(UserSettings.KEY_OFFSET_PARTITION_MESSAGES);
    }

    private List<Consumer> getConsumersKafka(List<Consumer> consumers, ServerConnection serverConnection) throws Exception {

        // When a poller runs, it both finds the groups and marks the types, and the topic is not
        // scanned.
        if(offsetPoller != null) {
            return offsetPoller.getConsumers(serverConnection, consumers);
        }

        List<Consumer> ret = new ArrayList<>();

        Topic t = serverConnection.findTopic(OFFSET_TOPIC_NAME);
        if(null == t) {
            return ret;
        }

        DataLoadingOptions options = new DataLoadingOptions(OffsetRequestType.NEWEST);
        DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();
        Map<String, List<ConsumerOffsetHolder>> offsetMap = new HashMap<>();
        options.setMaxRows(getMessagesPerOffsetPartition());

        // The listener gets interim batches and the final batch. Both are merged into the same
        // offsetMap.
        dynamicDataLoader.addListener(new DynamicDataLoaderListener() {
            @Override
            public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
                processOffsetTopicRows(newItems, offsetMap);
            }

            @Override
            public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
                processOffsetTopicRows(newItems, offsetMap);
            }
        });

        for(Partition partition : t.getPartitions(false)) {
            partition.getDataRows(dynamicDataLoader, options);
        }

        for(String groupName : offsetMap.keySet()) {
            // Blank group names are skipped and never become consumers.
            if(StringUtils.allWhitespace(groupName)) {
                continue;
            }

            // A zookeeper consumer found here is changed in place in the passed list and becomes
            // DUAL. Only new Kafka-only consumers are returned.
            Consumer consumer = findConsumer(consumers, groupName);

            if(null == consumer) {
                consumer = new Consumer(groupName, ConsumerType.KAFKA_KAFKA);
                consumer.setServerConnection(serverConnection);
                ret.add(consumer);
            }
            else if(consumer.getConsumerType().equals(ConsumerType.KAFKA_ZOOKEEPER)) {
                consumer.setConsumerType(ConsumerType.DUAL);
            }

            // The active flag is set for every group in the map, including consumers already in
            // the passed list.
            consumer.setActive(OffsetTopicHelper.activelyConsuming(offsetMap, groupName));
        }

        return ret;
    }

    /**
     * Finds a consumer in a list of consumers
     * @param consumers the list of consumers
     * @param name the name of the consumer to find
     * @return the consumer if found, null if not
     */
    public static Consumer findConsumer(List<Consumer> consumers, String name) {
        // Returns the first exact name match. A null name throws NullPointerException.
        for(Consumer consumer : consumers) {
            if(name.equals(consumer.getName())) {
                return consumer;
            }
        }

        return null;
    }

    private void processOffsetTopicRows(List<DataRow> rows, Map<String, List<ConsumerOffsetHolder>> consumerOffsetMap) {
        // The groups set lives for one batch only. Rows without a key are skipped.
        Set<String> groups = new HashSet<>();
        for(DataRow row : rows) {
            KeyWrapper key = row.getKey();
            if(null == key || null == key.getMessage()) {
                continue;
            }
            byte[] keyBytes = key.getMessage();
            // Only keys that yield a group name are treated as offset commits. The key is wrapped
            // again below so that read starts at byte 0, however far this call advanced.
            String group = offsetTopicHelper.addConsumerGroups(ByteBuffer.wrap(keyBytes), groups);

            if(null != group) {
                offsetTopicHelper.addConsumerOffset(consumerOffsetMap,
                        ByteBuffer.wrap(keyBytes),
                        row.getMessage().getMessage(),
                        row.getTimestamp());
            }
        }
    }

    /**
     * Gets a list of consumers from Storm (if offsets are being managed in zookeeper)
     * @param zkClient the zookeeper client
     * @return a list of consumers
     * @throws Exception on error
     */
    private List<Consumer> getStormConsumers(ZkClient zkClient, ServerConnection serverConnection) throws Exception {
        List<Consumer> ret = new ArrayList<>();

        // A blank Storm root setting turns the Storm lookup off.
        String root = getStormRoot();
        if(StringUtils.allWhitespace(root)) {
            return ret;
        }

        try {
            // exists and getChildren get the root without its trailing slash, because zookeeper
            // rejects such paths.
            if(!zkClient.exists(removeTrailingSlash(root))) {
                return ret;
            }

            List<String> ids = zkClient.getChildren(removeTrailingSlash(root));
            for(String name : ids) {
                // Child paths get the slash back. A root of "/storm/" or "/storm" both give
                // "/storm/<name>/partition_0".
                String part0 = guaranteeTrailingSlash(root) + name + "/partition_0";
                // A child counts as a Storm consumer only if partition_0 exists, holds data, and
                // passes checkStormConsumer.
                if(zkClient.exists(part0)) {
                    String data = zkClient.readData(part0);
                    if(!StringUtils.allWhitespace(data)) {
                        Consumer consumer = checkStormConsumer(data, name);
                        if(null != consumer) {
                            consumer.setServerConnection(serverConnection);
                            ret.add(consumer);
                        }
                    }
                }
            }
        } catch(Exception e) {
            LOG.error("Error getting storm consumers", e);
            throw e;
        }

        return ret;
    }


    /**
     * Checks if a consumer from Storm is valid
     * @param data the data for the consumer
     * @param name the name of the consumer
     * @return the newly created consumer, null if not valid
     */
    private Consumer checkStormConsumer(String data, String name) {
        Consumer ret = null;
        try {
            Gson g = new Gson();
            Map m = g.fromJson(data, Map.class);
            // Needs numeric offset and partition fields and a topology key. Gson parses numbers
            // into a raw Map as Double, which passes the Number check.
            if(null != m &&
                    m.get("offset") instanceof Number &&
                    m.get("partition") instanceof Number &&
                    m.containsKey("topology")) {
                ret = new Consumer(name, ConsumerType.STORM);
            }
        } catch(Exception e) {
            // Parse errors are logged at info and give null. One bad entry therefore never fails
            // the whole listing.
            LOG.info("Not a valid Storm consumer: " + name, e);
        }

        return ret;
    }

    /**
     * Resets or clears a consumer so all messages are read or no messages are read, depending on the value of the start parameter
     * @param topic the topic
     * @param consumer the consumer
     * @param start set to true to read all mesages, false to read no messages
     * @throws Exception on error
     */
    public void resetConsumer(Topic topic, Consumer consumer, boolean start) throws Exception {
        KafkaConsumer kafkaConsumer = null;
        KafkaConsumer consumerToBeReset = null;

        try {
            // Two consumers are used. The default-group one reads partition bounds, and the
            // group-named one commits; each is reused for every partition.
            kafkaConsumer = getNewConsumer();
            consumerToBeReset = getNewConsumer(consumer.getName());

            for(Partition partition : getPartitions(topic)) {
                OffsetInfo info = getOffsetInfo(partition, kafkaConsumer);
                long val;
                // Start commits the first offset, so everything is reread. Otherwise the end
                // offset is committed, so nothing is. A partition holding 100..249 gives 100 or
                // 250.
                if(start) {
                    val = info.getFirst();
                } else {
                    val = info.getLast();
                }
                updateConsumerOffset(consumer, topic, partition, val, consumerToBeReset);
            }
        }
        catch(Exception e) {
            LOG.error("Error error resetting consumer offsets for topic " + topic, e);
            throw e;
        }
        finally {
            if(null != kafkaConsumer) {
                kafkaConsumer.close();
            }
            if(null != consumerToBeReset) {
                consumerToBeReset.close();
            }
        }
    }

    /**
     * Gets offset info for a partition
     * @param partition the partition
     * @param consumer the kafka consumer to use, a new one is created and closed if null
     * @return the offset info, start offset and end offset
     * @throws Exception on error
     */
    public OffsetInfo getOffsetInfo(Partition partition, KafkaConsumer consumer) throws Exception {
        boolean closeConsumer = false;
        if(null == consumer) {
            consumer = getNewConsumer();
            closeConsumer = true;
        }

        try {
            List<TopicPartition> topicPartitions = new ArrayList<>();
            TopicPartition tp = new TopicPartition(partition.getTopic().getName(), partition.getId().intValue());
            topicPartitions.add(tp);
            // assign replaces any earlier assignment of a passed-in consumer with this single
            // partition.
            consumer.assign(topicPartitions);
            consumer.seekToBeginning(topicPartitions);
            // position() forces the lazy seek, so these two calls query the broker.
            long first = consumer.position(tp);
            consumer.seekToEnd(topicPartitions);
            // last is the end offset, one past the final message. Messages at 0..9 give first 0
            // and last 10, and an empty partition has first equal to last.
            long last = consumer.position(tp);
            return new OffsetInfo(first, last);
        }
        catch(Throwable e) {
            LOG.error("Error loading offset info for partition " + partition, e);
            throw e;
        }
        finally {
            if(closeConsumer) {
                consumer.close();
            }
        }
    }

    /**
     * Gets a list of offsets for the given consumer
     * @param consumer the consumer
     * @param reload if true, will refresh offset info
     * @return a list of offsets
     * @throws Exception on error
     */
    public List<ConsumerOffset> getOffsets(Consumer consumer, boolean reload) throws Exception {
        LOG.error("Getting offsets for consumer " + consumer + ", type=" + consumer.getType());
        // Storm and DUAL consumers are routed here. DUAL consumers read Kafka-stored offsets only,
        // and any other type reads zookeeper.
        if(ConsumerType.STORM.equals(consumer.getConsumerType())) {
            return getOffsetsStorm(consumer, reload);
        }

        if(ConsumerType.KAFKA_KAFKA.equals(consumer.getConsumerType()) ||
                ConsumerType.DUAL.equals(consumer.getConsumerType())) {
            return getOffsetsKafka(consumer, reload);
        }

        return getOffsetsZookeeper(consumer, reload);
    }

    private List<ConsumerOffset> getOffsetsStorm(Consumer consumer, boolean reload) throws Exception {
        List<ConsumerOffset> ret = new ArrayList<>();
        ZkClient zkClient = null;

        String root = getStormRoot();
        if(StringUtils.allWhitespace(root)) {
            return ret;
        }

        // Each child of root/<consumer> holds one partition's JSON with offset, partition,
        // topology and topic.
        String path = guaranteeTrailingSlash(root) + consumer.getName();

        try {
            zkClient = getClient(false);
            if(!zkClient.exists(path)) {
                return ret;
            }

            List<String> partitions = zkClient.getChildren(path);
            for(String partition : partitions) {
                String data = zkClient.readData(path + "/" + partition);
                Gson g = new Gson();
                Map m = g.fromJson(data, Map.class);
                if(null != m &&
                        m.get("offset") instanceof Number &&
                        m.get("partition") instanceof Number &&
                        m.containsKey("topology") &&
                        m.containsKey("topic")) {

                    String t = (String)m.get("topic");
                    int p = ((Number)m.get("partition")).intValue();
                    Topic topic = consumer.getServerConnection().findTopic(t);
                    // Entries whose topic or partition is unknown to the connection are skipped.
                    // Storm offsets carry no timestamp.
                    if(null != topic) {
                        Partition part = topic.getPartition(p);
                        if(null != part) {
                            OffsetInfo offsetInfo = part.getOffsetInfo(reload);
                            long offset = ((Number)m.get("offset")).longValue();
                            ret.add(new ConsumerOffset(consumer, topic, part, offsetInfo.getFirst(), offsetInfo.getLast(), offset, null));
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            LOG.error("Error getting consumer storm offsets for consumer " + consumer, e);
            throw e;
        }
        finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }

        // Results are sorted by topic and then by partition id.
        Collections.sort(ret,
                (a, b) -> {
                    if(a.getTopic().compareTo(b.getTopic()) != 0) {
                        return a.getTopic().compareTo(b.getTopic());
                    }
                    return a.getPartition().getId().compareTo(b.getPartition().getId());
                }
        );

        return ret;
    }

    private List<ConsumerOffset> getOffsetsFromPoller(Consumer consumer, boolean reload) throws Exception {
        List<ConsumerOffset> ret = new ArrayList<>();
        List<ConsumerOffsetHolder> holders = offsetPoller.getOffsets(consumer);

        // One Kafka consumer serves every partition, and it is closed in finally.
        KafkaConsumer kafkaConsumer = getNewConsumer();
        try {
            for (ConsumerOffsetHolder holder : holders) {
                Topic t = serverConnection.findTopic(holder.getTopic());

                if (null != t) {
                    Partition p = t.getPartition(holder.getPartition());
                    if (null != p) {
                        OffsetInfo offsetInfo;
                        // Bounds are fetched fresh when not yet loaded or when reload is set, and
                        // stored on the partition. Later calls without reload then reuse them.
                        if (null != kafkaConsumer && (!p.hasOffsetInfoLoaded() || reload)) {
                            offsetInfo = getOffsetInfo(p, kafkaConsumer);
                            p.setOffsetInfo(offsetInfo);
                        } else {
                            offsetInfo = p.getOffsetInfo(reload);
                        }

                        // Unlike the scan path, offsets from the poller are returned without the
                        // isActive filter, in the order the poller gives.
                        ConsumerOffset consumerOffset = new ConsumerOffset(consumer,
                                t,
                                p,
                                offsetInfo.getFirst(),
                                offsetInfo.getLast(),
                                holder.getOffset(),
                                holder.getTimestamp());
                        ret.add(consumerOffset);
                    }
                }
            }
        } catch(Exception e) {
            LOG.error("Error getting offsets from poller for consumer " + consumer.getName(), e);
            throw e;
        } finally {
            if(null != kafkaConsumer) {
                kafkaConsumer.close();
            }
        }

        return ret;
    }
    /**
     * Gets a list of offsets for the given consumer (if consumer is managed by kafka)
     * @param consumer the consumer
     * @param reload if true, will refresh offset info
     * @return a list of offsets
     * @throws Exception on error
     */
    private List<ConsumerOffset> getOffsetsKafka(Consumer consumer, boolean reload) throws Exception {
        if(null != offsetPoller) {
            LOG.info("Getting offsets from poller for consumer " + consumer.getName());
            List<ConsumerOffset> temp = getOffsetsFromPoller(consumer, reload);

            LOG.info("Got " + temp.size() + " offsets for consumer " + consumer.getName());
            return temp;
        }

        List<ConsumerOffset> ret = new ArrayList<>();

        Topic t = serverConnection.findTopic(OFFSET_TOPIC_NAME);
        if(null == t) {
            return ret;
        }

        String consumerName = consumer.getName();
        // Shared by every batch and every offsets partition for this one consumer.
        Map<String, ConsumerOffset> processedPartitions = new HashMap<>();

        DataLoadingOptions options = new DataLoadingOptions(OffsetRequestType.NEWEST);
        DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();

        options.setMaxRows(getMessagesPerOffsetPartition());

        dynamicDataLoader.addListener(new DynamicDataLoaderListener() {
            @Override
            public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
                processConsumerRow(ret, serverConnection, consumer, processedPartitions, consumerName, newItems, reload);
            }

            @Override
            public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
                processConsumerRow(ret, serverConnection, consumer, processedPartitions, consumerName, newItems, reload);
            }
        });

        for(Partition partition : t.getPartitions(false)) {
            partition.getDataRows(dynamicDataLoader, options);
        }

        //only return active offsets
        List<ConsumerOffset> temp = new ArrayList<>();
        for(ConsumerOffset consumerOffset : ret) {
            if(consumerOffset.isActive()) {
                temp.add(consumerOffset);
            }
        }

        return temp;
    }

    private void processConsumerRow(List<ConsumerOffset> offsets, ServerConnection conn, Consumer consumer, Map<String, ConsumerOffset> processedPartitions, String consumerName, List<DataRow> rows, boolean reload) {
        for(DataRow row : rows) {
            KeyWrapper key = row.getKey();
            MessageWrapper message = row.getMessage();
            // Rows without a key cannot be matched to a group and are skipped.
            if(null == key || null == key.getMessage()) {
                continue;
            }
            byte[] ba = key.getMessage();
            ByteBuffer keyBuffer = ByteBuffer.wrap(ba);
            OffsetTopicHelper.getConsumerOffset(offsets, conn, consumer, processedPartitions, consumerName, keyBuffer, message.getMessage(), row.getTimestamp(), reload);
        }
    }

    /**
     * Gets a list of offsets for the given consumer (this version loads offsets from zookeeper)
     * @param consumer the consumer
     * @param reload if true, will refresh offset info
     * @return a list of offsets
     * @throws Exception on error
     */
    private List<ConsumerOffset> getOffsetsZookeeper(Consumer consumer, boolean reload) throws Exception {
        List<ConsumerOffset> ret = new ArrayList<>();

        // Offsets sit at root + "consumers/<group>/offsets/<topic>/<partition>" as decimal text,
        // e.g. ".../offsets/orders/0" holding "42".
        String path = getRoot() + "consumers/" + consumer.getName() + "/offsets";
        ZkClient zkClient = null;
        KafkaConsumer kafkaConsumer = getNewConsumer();

        try {
            zkClient = getClient(false);
            // Returning inside the try still runs finally, which closes both clients.
            if(!zkClient.exists(path)) {
                return ret;
            }
            List<String> topics = zkClient.getChildren(path);
            for(String topicName : topics) {
                Topic topic = serverConnection.findTopic(topicName);
                if(null != topic) {
                    List<String> partitions = zkClient.getChildren(path + "/" + topicName);
                    for (String partition : partitions) {
                        // Partition node names must be numeric. Unknown topics and partitions are
                        // skipped, and blank values produce no entry.
                        Partition p = topic.getPartition(Integer.parseInt(partition));
                        if(null == p) {
                            continue;
                        }
                        OffsetInfo offsetInfo;
                        if(null != kafkaConsumer && (!p.hasOffsetInfoLoaded() || reload)) {
                            offsetInfo = getOffsetInfo(p, kafkaConsumer);
                            p.setOffsetInfo(offsetInfo);
                        } else {
                            offsetInfo = p.getOffsetInfo(reload);
                        }
                        String val = zkClient.readData(path + "/" + topicName +"/" + partition);
                        if(!StringUtils.allWhitespace(val)) {
                            ret.add(new ConsumerOffset(consumer, topic, p, offsetInfo.getFirst(), offsetInfo.getLast(), Long.parseLong(val), null));
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            LOG.error("Error getting consumer offsets for consumer " + consumer, e);
            throw e;
        }
        finally {
            if(null != zkClient) {
                zkClient.close();
            }
            if(null != kafkaConsumer) {
                kafkaConsumer.close();
            }
        }

        Collections.sort(ret,
                (a, b) -> {
                    if(a.getTopic().compareTo(b.getTopic()) != 0) {
                        return a.getTopic().compareTo(b.getTopic());
                    }
                    return a.getPartition().getId().compareTo(b.getPartition().getId());
                }
        );

        return ret;
    }

    /**
     * Updates properties with security properties required for this connection
     * @param props the properties
     */
    protected void setSecurityProperties(Properties props) {
        BrokerSecurityType brokerSecurityType = serverConnection.getBrokerSecurityType();
        if (null != brokerSecurityType) {
            // The protocol is set only when the connection has a security type. SSL settings are
            // added only when that type is SSL.
            props.put(CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, brokerSecurityType.getConfigValue());
            if(serverConnection.getBrokerSecurityType().isSSL()) {
                setSSLProperties(props, serverConnection);
            }
        }

        // SASL values are trimmed, and blank ones are left unset so Kafka's defaults apply.
        if(!StringUtils.allWhitespace(serverConnection.getSaslMechanism())) {
            props.put(SaslConfigs.SASL_MECHANISM, serverConnection.getSaslMechanism().trim());
        }
        if(!StringUtils.allWhitespace(serverConnection.getSaslCallback())) {
            props.put(SaslConfigs.SASL_CLIENT_CALLBACK_HANDLER_CLASS, serverConnection.getSaslCallback().trim());
        }
        if(!StringUtils.allWhitespace(serverConnection.getJaasConfig())) {
            props.put(SaslConfigs.SASL_JAAS_CONFIG, serverConnection.getJaasConfig().trim());
        }

        String id = Constants.APP_NAME + " " + Constants.VERSION_STRING;

        // The group id is set only when absent. This is why getNewConsumer puts an explicit group
        // id before calling this method.
        if(!props.containsKey(ConsumerConfig.GROUP_ID_CONFIG)) {
            props.put(ConsumerConfig.GROUP_ID_CONFIG, id);
        }
    }

    /**
     * Adds multiple messages (specified by array of keys and array of messages) to a topic partition
     * @param partition the partition
     * @param keys a list of keys, if empty will use new byte[0]
     * @param messages a list of messages, if empty will use new byte[0]
     * @return a list of offsets
     * @throws Exception on error
     */
    public List<Long> addMessages(Partition partition, List<byte[]> keys, List<byte[]> messages, List<Header> headers) throws Exception {
        KafkaProducer<byte[], byte[]> producer = null;
        try {
            String bootstrapServers = partition.getLeader().getSecurityTypeConnectString();
            LOG.info("Addding message [" + AppInfoParser.getVersion() + "] to server " + bootstrapServers + ", topic " + partition.getTopic().getName() + ", partition " + partition.getId());

            producer = getProducer(partition);

            List<Long> ret = new ArrayList<>();
            // With no keys, every message gets an empty key. With no messages, every key gets an
            // empty value. With both empty, the result is empty.
            if(keys.size() < 1) {
                byte[] key = new byte[0];
                for(byte[] message : messages) {
                    Future<RecordMetadata> future = producer.send(new ProducerRecord<>(partition.getTopic().getName(), partition.getId().intValue(), key, message, headers));
                    // Each send waits for its acknowledgement before the next one. Offsets are
                    // therefore returned one per record, in order.
                    RecordMetadata recordMetadata = future.get();
                    ret.add(recordMetadata.offset());
                }
            }
            else if(messages.size() < 1) {
                byte[] message = new byte[0];
                for(byte[] key : keys) {
                    Future<RecordMetadata> future = producer.send(new ProducerRecord<>(partition.getTopic().getName(), partition.getId().intValue(), key, message, headers));
                    RecordMetadata recordMetadata = future.get();
                    ret.add(recordMetadata.offset());
                }
            }
            else {
                // Keys pair with messages by index. There must be at least as many keys as
                // messages; extra keys are ignored.
                for(int i = 0; i < messages.size(); i++) {
                    Future<RecordMetadata> future = producer.send(new ProducerRecord<>(partition.getTopic().getName(), partition.getId().intValue(), keys.get(i), messages.get(i), headers));
                    RecordMetadata recordMetadata = future.get();
                    ret.add(recordMetadata.offset());
                }
            }
            return ret;
        } catch(Exception e) {
            LOG.error("Error adding messages to partition", e);
            throw e;
        } finally {
            if(null != producer) {
                producer.close();
            }
        }
    }


    /**
     * Adds a message to a partition
     * @param partition the partition to add the message to
     * @param key the key for the message
     * @param message the message to add
     * @return the offset of the newly created message
     * @throws Exception on error
     */
    Long addMessage(Partition partition, byte[] key, byte[] message, List<Header> headers) throws Exception {
        KafkaProducer<byte[], byte[]> producer = null;
        try {

            String bootstrapServers = partition.getLeader().getSecurityTypeConnectString();

            LOG.info("Addding message [" + AppInfoParser.getVersion() + "] to server " + bootstrapServers + ", topic " + partition.getTopic().getName() + ", partition " + partition.getId());

            producer = getProducer(partition);
            // Waits for the acknowledgement and returns the offset assigned to this record. The
            // producer is created and closed per call.
            Future<RecordMetadata> future = producer.send(new ProducerRecord<>(partition.getTopic().getName(), partition.getId().intValue(), key, message, headers));
            RecordMetadata recordMetadata = future.get();
            return recordMetadata.offset();

        } catch(Exception e) {
            LOG.error("Error adding message to partition", e);
            throw e;
        } finally {
            if(null != producer) {
                producer.close();
            }
        }
    }

    /**
     * Gets a Kafka producer
     * @param partition the partition (can be optionally specified if not needed)
     * @return the Kafka producer
     */
    public KafkaProducer<byte[], byte[]> getProducer(Partition partition) throws Exception {
        Broker broker;
        if(null != partition) {
            // Bootstraps from the partition leader when one is given, otherwise from the first
            // broker. The caller must close the producer.
            broker = partition.getLeader();
        } else {
            broker = getBrokers().get(0);
        }

        Properties props = getProperties(broker);

        props.put("key.serializer", ByteArraySerializer.class);
        props.put("value.serializer", ByteArraySerializer.class);
        props.put("max.request.size", getMaxMessageSize());
        // buffer.memory is twice max.request.size, e.g. 1048576 gives 2097152. The producer
        // rejects a record larger than its buffer.
        props.put("buffer.memory", getMaxMessageSize() * 2);

        setSecurityProperties(props);

        return new KafkaProducer<>(props);
    }

    /**
     * Updates an existing map of properties with security related properties based on the provided {@link ServerConnection} parameter
     * @param props the properties
     * @param serverConnection the server connection object
     */
    private static void setSSLProperties(Properties props, ServerConnection serverConnection) {

        // Each store setting is applied only when non-blank, otherwise Kafka's default is kept.
        if(!StringUtils.allWhitespace(serverConnection.getTrustStoreLocation())) {
            props.put(SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG, serverConnection.getTrustStoreLocation());
        }

        if(!StringUtils.allWhitespace(serverConnection.getTrustStorePassword())) {
            props.put(SslConfigs.SSL_TRUSTSTORE_PASSWORD_CONFIG, serverConnection.getTrustStorePassword());
        }

        if(!StringUtils.allWhitespace(serverConnection.getKeyStoreLocation())) {
            props.put(SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG, serverConnection.getKeyStoreLocation());
        }

        if(!StringUtils.allWhitespace(serverConnection.getKeyStorePassword())) {
            props.put(SslConfigs.SSL_KEYSTORE_PASSWORD_CONFIG, serverConnection.getKeyStorePassword());
        }

        if(!StringUtils.allWhitespace(serverConnection.getKeyStorePrivatekey())) {
            props.put(SslConfigs.SSL_KEY_PASSWORD_CONFIG, serverConnection.getKeyStorePrivatekey());
        }

        if(!serverConnection.getValidateSslEndpointHostname()) {
            // An empty identification algorithm turns off broker hostname verification for TLS.
            props.put(SslConfigs.SSL_ENDPOINT_IDENTIFICATION_ALGORITHM_CONFIG, "");
        }
    }


    /**
     * Gets a new Kafka consumer
     * @return the new Kafka consumer
     * @throws Exception on error
     */
    protected KafkaConsumer getNewConsumer() throws Exception {
        return getNewConsumer(null);
    }

    /**
     * Gets a new Kafka consumer
     * @param groupId the group id, the default group id is used if not specified
     * @return the new Kafka consumer
     * @throws Exception if no broker is found or the consumer can't be built
     */
    protected KafkaConsumer getNewConsumer(String groupId) throws Exception {
        List<Broker> brokers = serverConnection.getBrokers(false);
        // A null or empty broker list throws instead of building a consumer.
        if(null == brokers || brokers.size() < 1) {
            throw new Exception("Unable to find any brokers");
        }
        Broker broker = brokers.get(0);

        return getNewConsumer(broker, groupId);
    }

    /**
     * Gets a new Kafka consumer
     * @param groupId the group id, the default group id is used if not specified
     * @return the new Kafka consumer
     * @throws Exception if the consumer can't be built
     */
    protected KafkaConsumer getNewConsumer(Broker broker, String groupId) throws Exception {
        int fetchBufferSize = getMaxMessageSize();

        Properties props = getProperties(broker);

        // A null group id leaves the default group id for setSecurityProperties to add.
        if(null != groupId) {
            props.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
        }
        props.put(ConsumerConfig.MAX_PARTITION_FETCH_BYTES_CONFIG, fetchBufferSize);
        // With auto commit off, reading never moves a group's committed offsets. Only an explicit
        // commitSync does.
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        props.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, "30000");
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class);
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, ByteArrayDeserializer.class);
        // The config expects the lowercase name, "read_uncommitted". Records of open and aborted
        // transactions are therefore returned too.
        props.put(ConsumerConfig.ISOLATION_LEVEL_CONFIG, IsolationLevel.READ_UNCOMMITTED.toString().toLowerCase());
        setSecurityProperties(props);

        try {
            return new KafkaConsumer(props);
        }
        catch(Exception ex) {
            LOG.error("Error building consumer", ex);
            // The new exception names only the broker id; the cause is kept in the log.
            throw new Exception("Unable to connect to broker " + broker.getId());
        }
    }

    /**
     * Gets the broker read timeout in milliseconds
     * @return the broker read timeout
     */
    protected long getBrokerReadTimeoutMs() {
        return settings.getIntSetting(UserSettings.KEY_BROKER_READ_TIMEOUT);
    }

    /**
     * Gets data rows from the Kafka server
     * @param partition the partition
     * @param loader the dynamic data loader that handles adding data to the visual components
     * @param dataLoadingOptions the data loading options
     */
    protected void getDataRows(Partition partition, DynamicDataLoader loader, DataLoadingOptions dataLoadingOptions) {

        int partitionId = partition.getId().intValue();         /** partition id we're fetching **/
        int totalRows = 0;                                      /** how many rows we have read **/
        long beginOffset = 0;
        long lastReadOffset;                                    /** offset of the last message we read **/
        long totalBytes = 0;                                    /** total bytes we're reading **/
        int clientNotifyInterval = loader.getNotifyInterval();  /** how often we notify the client of new data **/
        String topic = partition.getTopic().getName();
        long maxRows = dataLoadingOptions.getMaxRows();
        long lastUpdateTime = System.currentTimeMillis();
        long startTime = lastUpdateTime;
        List<DataRow> data = new ArrayList<>();

        KafkaConsumer consumer = null;
        try {
            boolean timedOut = false;   //did we timeout trying to read?
            String servers = partition.getLeader().getSecurityTypeConnectString();
            List<TopicPartition> topicPartitions = new ArrayList<>();

            // Bounds are always reloaded, so a new read sees messages appended since the last
            // load.
            OffsetInfo offsetInfo = partition.getOffsetInfo(true);
            beginOffset = calculateOffset(partition, dataLoadingOptions, offsetInfo);

            // A start beyond the end reaches the catch, so the loader is completed with the error.
            if(beginOffset > offsetInfo.getLast()) {
                throw new Exception("Start offset after end offset");
            }

            // An empty partition skips reading, but the loader still receives setComplete with
            // zero rows.
            if(!offsetInfo.isEmpty()) {
                boolean moreFetches = true;
                // Starting at -1 makes the "more to read" check begin from offset 0.
                lastReadOffset = -1;

                long timeoutMs = getBrokerReadTimeoutMs();
                long lastReadTime = System.currentTimeMillis();

                LOG.info("Start reading [" + AppInfoParser.getVersion() + "] from server " + servers + ", topic " + topic + ", partition " + partitionId + ", max rows=" + maxRows + " begin=" + beginOffset + ", info=" + offsetInfo);

                // This consumer uses the default group and never commits, so it leaves stored
                // group offsets untouched.
                consumer = getNewConsumer(partition.getLeader(), null);
                topicPartitions.add(new TopicPartition(topic, partitionId));
                consumer.assign(topicPartitions);
                consumer.seek(topicPartitions.get(0), beginOffset);
                while (moreFetches) {

                    ConsumerRecords<byte[], byte[]> records = consumer.poll(100L);
                    for (ConsumerRecord<byte[], byte[]> record : records) {
                        lastReadOffset = record.offset();
                        lastReadTime = System.currentTimeMillis();
                        // Records before the start offset or past maxRows are dropped, but they
                        // still advance lastReadOffset and reset the timeout clock.
                        if(lastReadOffset < beginOffset || totalRows >= maxRows) {
                            continue;
                        }

                        byte[] keyBytes = record.key();
                        byte[] messageBytes = record.value();
                        long timestamp = record.timestamp();
                        KeyWrapper key;

                        if(null != keyBytes) {
                            key = new KeyWrapper(keyBytes);
                        }
                        else {
                            key = new KeyWrapper(null);
                        }

                        data.add(new DataRow(partition, lastReadOffset, key, new MessageWrapper(messageBytes), timestamp, record.headers()));
                        if(null != messageBytes) {
                            totalBytes += messageBytes.length;
                        }
                        totalRows++;

                        long timediff = System.currentTimeMillis() - lastUpdateTime;
                        // Pushes to the loader on the first row, on every clientNotifyInterval
                        // rows, or after more than 2 s. With an interval of 100, pushes fall at
                        // rows 1, 100 and 200.
                        if(totalRows == 1 || (totalRows % clientNotifyInterval == 0) || timediff > 2000L) {
                            loader.addData(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, null, totalBytes));
                            // Clearing after each push means every row reaches the loader once.
                            // The remainder is sent by setComplete.
                            data.clear();
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }

                    moreFetches = false;
                    // The timeout counts from the last record received, not from the start, so a
                    // steady trickle of records keeps reading.
                    if((System.currentTimeMillis() - lastReadTime) > timeoutMs) {
                        timedOut = true;
                    }

                    // Reading continues while the row count is below maxRows, the loader is not
                    // stopped, and the next offset is below the end. It also stops on timeout;
                    // with end 500, it ends after offset 499.
                    if(totalRows < maxRows &&
                            !loader.wasStopped() &&      /** if the user hasn't asked to stop loading... **/
                            (lastReadOffset + 1) < offsetInfo.getLast() &&
                        !timedOut) {                 /** and there are still more messages to read... **/
                        moreFetches = true;
                    }
                }

            }
            LOG.info("Done reading from topic " + topic + ", partition " + partitionId + ", total rows=" + totalRows +
                        ", stopped=" + loader.wasStopped() + ", timedOut=" + timedOut);

            // setComplete runs once on every path. On failure, the stats carry the Throwable and
            // any rows read so far.
            loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, null, totalBytes));
        } catch(Throwable e) {
            LOG.error("Error loading messages from topic " + topic + ", partition=" + partition + ", starting offset=" + beginOffset, e);
            loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, e, totalBytes));
        }
        finally {
            // The consumer is closed whether the read finished, timed out, or failed.
            if(null != consumer) {
                consumer.close();
            }
        }
    }
}
