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
import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AlterConfigsResult;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.CreateAclsResult;
import org.apache.kafka.clients.admin.DeleteAclsResult;
import org.apache.kafka.clients.admin.DeleteConsumerGroupsResult;
import org.apache.kafka.clients.admin.DeleteTopicsResult;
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
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.requests.IsolationLevel;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourcePattern;
import org.apache.kafka.common.resource.ResourcePatternFilter;
import org.apache.kafka.common.resource.ResourceType;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.utils.AppInfoParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaMapper {

    private static Logger LOG = LoggerFactory.getLogger(KafkaMapper.class);
    private static final String OFFSET_TOPIC_NAME = "__consumer_offsets";

    private ServerConnection serverConnection;
    private UserSettings settings;
    protected ConsumerOffsetPoller offsetPoller;
    protected OffsetTopicHelper offsetTopicHelper;

    public KafkaMapper(ServerConnection serverConnection) {
        this.serverConnection = serverConnection;
        this.settings = Environment.getEnv().getUserSettings();
        this.offsetTopicHelper = new OffsetTopicHelper();
    }

    protected void startPoller() {
        try {
            if(!this.serverConnection.hasTopic(OFFSET_TOPIC_NAME)) {
                return;
            }

            List<Broker> brokers = this.serverConnection.getBrokers(false);
            Broker broker = brokers.get(0);
            LOG.info("Starting offset poller");
            KafkaConsumer consumer = this.getNewConsumer(broker, null);

            this.offsetPoller = new ConsumerOffsetPoller(this.getMessagesPerOffsetPartition());
            Thread th = new Thread(() -> this.offsetPoller.run(consumer));
            th.start();
        } catch (Exception e) {
            LOG.error("Error starting consumer offset poller", e);
            this.offsetPoller = null;
        }
    }

    protected ZkClient getClient(boolean includeChroot) {
        int timeout = settings.getIntSetting("zookeeper_timeout");
        String root = "";
        if (includeChroot) {
            root = serverConnection.getChroot();
        }

        ZkClient ret = new ZkClient(serverConnection.getHost() + ":" + serverConnection.getPort() + root, timeout);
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
        if (null != this.offsetPoller) {
            this.offsetPoller.forceStop();
        }

        this.offsetPoller = null;
    }

    public List<AclBindingWrapper> getACLs() throws Exception {
        List<AclBindingWrapper> ret = new ArrayList<>();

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
        } catch (Exception e) {
            LOG.error("Error getting ACLs", e);
            throw e;
        }
    }

    private AdminClient getAdminClient() throws Exception {
        Broker broker = getBrokers().get(0);
        Properties props = this.getProperties(broker);
        this.setSecurityProperties(props);

        return AdminClient.create(props);
    }

    public void deleteACL(AclBindingWrapper acl) throws Exception {
        try {

            AdminClient adminClient = getAdminClient();
            AclBinding binding = acl.getBinding();

            AccessControlEntryFilter entryFilter = new AccessControlEntryFilter(binding.entry().principal(), binding.entry().host(), binding.entry().operation(), binding.entry().permissionType());
            ResourcePatternFilter patternFilter = new ResourcePatternFilter(binding.pattern().resourceType(), binding.pattern().name(),binding.pattern().patternType());
            AclBindingFilter filter = new AclBindingFilter(patternFilter, entryFilter);
            Collection<AclBindingFilter> filters = new ArrayList<>();
            filters.add(filter);

            DeleteAclsResult result = adminClient.deleteAcls(filters);
            Map<AclBindingFilter, KafkaFuture<DeleteAclsResult.FilterResults>> map = result.values();
            for (AclBindingFilter aclBinding : map.keySet()) {
                KafkaFuture<DeleteAclsResult.FilterResults> future = map.get(aclBinding);
                future.get();
            }
        } catch (Exception e) {
            LOG.error("Error deleting acl " + acl, e);
            throw e;
        }
    }

    public void deleteTopic(Topic topic) throws Exception {
        try {
            AdminClient adminClient = getAdminClient();

            List<String> topics = new ArrayList<>();
            topics.add(topic.getName());
            DeleteTopicsResult result = adminClient.deleteTopics(topics);
            result.all().get();

            adminClient.close();
        } catch (Exception e) {
            LOG.error("Error deleting topic " + topic, e);
            throw e;
        }
    }

    public void deleteConsumer(Consumer consumer) throws Exception {
        try {
            AdminClient adminClient = getAdminClient();
            List<String> consumers = new ArrayList<>();
            consumers.add(consumer.getName());
            DeleteConsumerGroupsResult result = adminClient.deleteConsumerGroups(consumers);
            KafkaFuture<Void> future = result.all();
            future.get();

            adminClient.close();
        } catch (Exception e) {
            LOG.error("Error deleting consumer " + consumer, e);
            throw e;
        }
    }

    public void createACL(String resourceName, ResourceType resourceType, String principal, String host, AclOperation operation, AclPermissionType permissionType, PatternType patternType) throws Exception {
        try {
            AdminClient adminClient = getAdminClient();

            Collection<AclBinding> bindings = new ArrayList<>();
            ResourcePattern pattern = new ResourcePattern(resourceType, resourceName, patternType);
            AccessControlEntry entry = new AccessControlEntry("User:" + principal, host, operation, permissionType);
            bindings.add(new AclBinding(pattern, entry));
            CreateAclsResult createAclsResult = adminClient.createAcls(bindings);
            Map<AclBinding, KafkaFuture<Void>> map = createAclsResult.values();
            for (AclBinding aclBinding : map.keySet()) {
                KafkaFuture<Void> future = map.get(aclBinding);
                future.get();
            }

        } catch (ExecutionException e) {
            Throwable t = e;
            if (e.getCause() != null) {
                t = e.getCause();
            }

            LOG.error("Error adding ACL, " +
                    "resourceName=" + resourceName +
                    ", resourceType=" + resourceType +
                    ", principal=" + principal +
                    ", host=" + host +
                    ", operation=" + operation +
                    ", permissionType=" + permissionType, e);

            throw new Exception(t.getMessage());

        } catch (Exception e) {
            LOG.error("Error adding ACL, " +
                    "resourceName=" + resourceName +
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

    public Topic createTopic(String name, int partitions, short replicationFactor, Map<String,String> configs) throws Exception {
        try {
            Broker broker = getBrokers().get(0);
            Properties props = getProperties(broker);
            this.setSecurityProperties(props);

            AdminClient adminClient = AdminClient.create(props);

            NewTopic newTopic = new NewTopic(name, partitions, replicationFactor);
            List<NewTopic> list = new ArrayList<>();
            list.add(newTopic);
            newTopic.configs(configs);
            adminClient.createTopics(list);

            adminClient.close();

            Topic ret = new Topic();
            ret.setName(name);
            ret.setServerConnection(this.serverConnection);
            return ret;
        } catch (Exception e) {
            LOG.error("Error creating topic, name=" + name + ", partitions=" + partitions + ", replication factor=" + replicationFactor, e);
            throw e;
        }
    }

    private String getRoot() {
        String ret = this.serverConnection.getChroot();
        if(StringUtils.allWhitespace(ret)) {
            return "/";
        }

        // child paths are appended directly, so the root must end with a slash
        if(!ret.endsWith("/")) {
            ret += "/";
        }

        return ret;
    }

    public List<Broker> getBrokers() throws Exception {
        if(StringUtils.allWhitespace(this.serverConnection.getBootstrapServers())) {
            return this.getBrokersZookeeper();
        }

        return this.getBrokersKafka();
    }

    public List<Broker> getBrokersKafka() throws Exception {
        List<Broker> ret = new ArrayList<>();
        String servers = this.serverConnection.getBootstrapServers();

        try {
            Properties props = new Properties();
            props.put("bootstrap.servers", servers);
            this.setSecurityProperties(props);
            AdminClient adminClient = AdminClient.create(props);
            DescribeClusterResult describeClusterResult = adminClient.describeCluster();
            KafkaFuture<Collection<Node>> nodeFuture = describeClusterResult.nodes();
            Collection<Node> nodes = nodeFuture.get(30, TimeUnit.SECONDS);
            for (Node node : nodes) {
                Broker temp = new Broker(this.serverConnection, node.id(), node.host(), node.port());
                ret.add(temp);
            }

            adminClient.close();
            LOG.info("Getting brokers from kafka, found " + ret.size());
            return ret;
        } catch (TimeoutException e) {
            String msg = "Timeout connecting to broker(s), bootstrap.servers=" + servers;
            LOG.error(msg, e);
            throw new Exception(msg);
        } catch (Exception e) {
            LOG.error("Error getting brokers using admin client", e);
            throw e;
        }
    }

    public String getZookeeperNodeValue(ZookeeperNode parent){
        String ret = "";
        ZkClient zkClient = null;
        String path = null == parent ? "/" : parent.getPath();
        try {
            zkClient = this.getClient(false);
            ret = zkClient.readData(path);
        } catch (Throwable e) {
            LOG.error("Error getting node value", e);
            throw e;
        } finally {
            if (null != zkClient) {
                zkClient.close();
            }
        }

        return ret;
    }

    public List<ZookeeperNode> getZookeeperNodes(ZookeeperNode parent) {
        List<ZookeeperNode> ret = new ArrayList<>();
        ZkClient zkClient = null;
        String path = null == parent ? "/" : parent.getPath();
        try {
            zkClient = this.getClient(false);
            List<String> nodes = zkClient.getChildren(path);
            for(String node : nodes) {
                ZookeeperNode temp = new ZookeeperNode(this.serverConnection, parent, node);
                ret.add(temp);
            }
        } catch (Throwable e) {
            LOG.error("Error getting child nodes", e);
            throw e;
        } finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }

        return ret;
    }

    protected List<Broker> getBrokersZookeeper() throws Exception {
        List<Broker> ret = new ArrayList<>();
        String path = this.getRoot() + "brokers/ids";
        ZkClient zkClient = null;
        try {
            zkClient = this.getClient(false);
            List<String> ids = zkClient.getChildren(path);
            for(String id : ids) {
                String json = zkClient.readData(path + "/" + id);
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                Broker broker = gson.fromJson(json, Broker.class);
                broker.init(this.serverConnection, Long.parseLong(id));
                ret.add(broker);
            }
            LOG.info("Getting brokers from zookeeper, found " + ret.size());

        } catch(Throwable e) {
            LOG.error("Error getting brokers from zookeeper", e);
            throw e;
        } finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }

        return ret;
    }

    public List<Topic> getTopics() throws Exception {
        List<Topic> ret = new ArrayList<>();

        try {
            try(KafkaConsumer consumer = this.getNewConsumer()) {
                Map<String,List<PartitionInfo>> map = consumer.listTopics();
                List<String> topicNames = new ArrayList<>(map.keySet());
                Collections.sort(topicNames);
                for(String s : topicNames) {
                    Topic t = new Topic();
                    t.setServerConnection(this.serverConnection);
                    t.setName(s);
                    ret.add(t);
                }
            }
        } catch (Exception e) {
            LOG.error("Error getting topics", e);
            throw e;
        }

        return ret;
    }

    protected Topic readTopic(ZkClient zkClient, String name) {
        Topic topic = null;
        String path = this.getRoot() + "brokers/topics";
        String json = "";
        try {
            Gson gson = new Gson();
            json = zkClient.readData(path + "/" + name);
            topic = gson.fromJson(json, Topic.class);
            topic.setServerConnection(this.serverConnection);
            topic.setName(name);
        } catch (Exception e) {
            LOG.error("Error reading topic " + name + ", json=" + json, e);
        }
        return topic;
    }

    // calculate offset to start at
    protected long calculateOffset(Partition partition, DataLoadingOptions dataLoadingOptions, OffsetInfo offsetInfo) throws Exception {
        try {
            if (OffsetRequestType.CUSTOM.equals(dataLoadingOptions.getOffsetRequestType())) {
                return dataLoadingOptions.getStartOffset();
            }

            if(null == offsetInfo) {
                offsetInfo = partition.getOffsetInfo(true);
            }

            if (OffsetRequestType.OLDEST.equals(dataLoadingOptions.getOffsetRequestType())) {
                return offsetInfo.getFirst();
            }

            return Math.max(offsetInfo.getFirst(), offsetInfo.getLast() - dataLoadingOptions.getMaxRows());
        } catch (Exception e) {
            LOG.error("Unable to get partition offsets", e);
            throw e;
        }
    }

    private int getMaxMessageSize() {
        return this.settings.getIntSetting("max.messages.bytes");
    }

    public List<TopicProperty> setProperties(Topic topic, List<TopicProperty> values) throws Exception {
        AdminClient adminClient = getAdminClient();

        Map<ConfigResource, Config> configs = new HashMap<>();
        List<ConfigEntry> entries = new ArrayList<>();
        ConfigResource resource = new ConfigResource(ConfigResource.Type.TOPIC, topic.getName());
        for(TopicProperty value : values) {
            entries.add(new ConfigEntry(value.getName(), value.getValue()));
        }
        configs.put(resource, new Config(entries));
        AlterConfigsResult alterConfigsResult = adminClient.alterConfigs(configs);

        KafkaFuture<Void> future = alterConfigsResult.values().get(resource);
        future.get();

        if(future.isCompletedExceptionally()) {
            throw I18NHelper.createException("kafkamapper_exception_updating_topic_configs");
        }

        return this.getProperties(topic);
    }

    private boolean noZookeeperMode() {
        return this.serverConnection.noZookeeperMode();
    }

    public List<TopicProperty> getProperties(Topic topic) throws Exception {
        if(true == this.noZookeeperMode()) {
            throw I18NHelper.createException("kafkamapper_no_zookeeper_specified");
        }

        List<TopicProperty> ret = new ArrayList<>();
        String path = this.getRoot() + "config/topics/" + topic.getName();
        ZkClient zkClient = null;
        try {
            zkClient = getClient(false);
            String json = zkClient.readData(path);
            if(!StringUtils.allWhitespace(json)) {
                Gson gson = new Gson();
                TopicConfig config = gson.fromJson(json, TopicConfig.class);
                if(null != config) {
                    Map<String,String> map = config.getConfig();
                    for(String key : map.keySet()) {
                        TopicProperty temp = new TopicProperty(key, map.get(key));
                        ret.add(temp);
                    }
                }
            }

        } catch (Exception e) {
            LOG.error("Error getting topic config for topic " + topic, e);
            throw e;
        } finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }
        return ret;
    }

    public void reloadReplicas(Partition p) throws Exception {
        Topic topic = p.getTopic();
        try {
            try(KafkaConsumer consumer = this.getNewConsumer()) {
                List<PartitionInfo> partitions = consumer.partitionsFor(topic.getName());
                for(PartitionInfo partitionInfo : partitions) {
                    if(partitionInfo.partition() == p.getId().longValue()) {
                        for(Node node : partitionInfo.replicas()) {
                            p.addReplica(node.id());
                        }
                        for(Node node : partitionInfo.inSyncReplicas()) {
                            p.addInsyncReplica(node.id());
                        }
                    }
                }
            }
        } catch(Throwable e) {
            LOG.error("Error refreshing replicas for partition " + p, e);
            throw e;
        }
    }

    public List<Partition> getPartitions(Topic topic) throws Exception {
        List<Partition> ret = new ArrayList<>();
        try {
            try(KafkaConsumer consumer = this.getNewConsumer()) {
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
        } catch(Throwable e) {
            LOG.error("Error loading partitions for topic " + topic, e);
            throw e;
        }

        ret.sort((p1, p2) -> {
            return p1.getId().compareTo(p2.getId());
        });

        return ret;
    }

    public void updateConsumerOffset(Consumer consumer, Topic topic, Partition partition, long val) throws Exception {
        this.updateConsumerOffset(consumer, topic, partition, val, null);
    }

    public void addConsumer(Partition partition, String name, Long offset) throws Exception {
        KafkaConsumer c = getNewConsumer(name);
        TopicPartition tp = new TopicPartition(partition.getTopic().getName(), partition.getId().intValue());
        List<TopicPartition> topicPartitions = new ArrayList<>();
        topicPartitions.add(tp);
        c.assign(topicPartitions);
        c.poll(4000);
        c.seek(tp, offset);
        c.commitSync();
        c.close();
    }

    private void updateConsumerOffset(Consumer consumer, Topic topic, Partition partition, long val, KafkaConsumer c) throws Exception {
        boolean createConsumer = null == c;
        if(createConsumer) {
            c = getNewConsumer(consumer.getName());
        }

        TopicPartition tp = new TopicPartition(topic.getName(), partition.getId().intValue());
        List<TopicPartition> topicPartitions = new ArrayList<>();
        topicPartitions.add(tp);
        c.assign(topicPartitions);
        c.poll(4000);
        c.seek(tp, val);
        c.commitSync();
        if(createConsumer) {
            c.close();
        }
    }

    public List<Consumer> getConsumers() throws Exception {
        List<Consumer> ret = new ArrayList<>();
        if(false == noZookeeperMode()) {
            ret.addAll(getZookeeperConsumers());
        }

        ret.addAll(this.getConsumersKafka(ret, this.serverConnection));

        return ret;
    }

    private List<Consumer> getZookeeperConsumers() throws Exception {
        List<Consumer> ret = new ArrayList<>();
        String path = this.getRoot() + "consumers";
        ZkClient zkClient = null;
        try {
            zkClient = getClient(false);
            List<String> names = zkClient.getChildren(path);
            for(String name : names) {
                Consumer consumer = new Consumer(name, ConsumerType.KAFKA_ZOOKEEPER);
                consumer.setServerConnection(this.serverConnection);
                ret.add(consumer);
            }

            ret.addAll(getStormConsumers(zkClient, this.serverConnection));
        } catch (Exception e) {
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
        return settings.getStringSetting("storm_root");
    }

    private static String guaranteeTrailingSlash(String root) {
        if("/".equals(root)) {
            return root;
        }

        if(!root.endsWith("/")) {
            return root + "/";
        }

        return root;
    }

    private static String removeTrailingSlash(String root) {
        if("/".equals(root)) {
            return root;
        }

        if(root.endsWith("/")) {
            return root.substring(0, root.length()-1);
        }

        return root;
    }

    protected int getMessagesPerOffsetPartition() {
        return this.settings.getIntSetting("offset.partition.messages");
    }

    private List<Consumer> getConsumersKafka(List<Consumer> consumers, ServerConnection serverConnection) throws Exception {
        if(null != this.offsetPoller) {
            return this.offsetPoller.getConsumers(serverConnection, consumers);
        }

        List<Consumer> ret = new ArrayList<>();
        Topic t = serverConnection.findTopic(KafkaMapper.OFFSET_TOPIC_NAME);
        if(null == t) {
            return ret;
        }

        DataLoadingOptions options = new DataLoadingOptions(OffsetRequestType.NEWEST);
        DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();
        Map<String,List<ConsumerOffsetHolder>> offsetMap = new HashMap<>();
        options.setMaxRows(this.getMessagesPerOffsetPartition());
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
            if(!StringUtils.allWhitespace(groupName)) {
                Consumer consumer = KafkaMapper.findConsumer(consumers, groupName);
                if(null == consumer) {
                    consumer = new Consumer(groupName, ConsumerType.KAFKA_KAFKA);
                    consumer.setServerConnection(serverConnection);
                    ret.add(consumer);
                } else if(consumer.getConsumerType().equals(ConsumerType.KAFKA_ZOOKEEPER)) {
                    consumer.setConsumerType(ConsumerType.DUAL);
                }
                consumer.setActive(OffsetTopicHelper.activelyConsuming(offsetMap, groupName));
            }
        }

        return ret;
    }

    public static Consumer findConsumer(List<Consumer> consumers, String name) {
        for(Consumer consumer : consumers) {
            if(name.equals(consumer.getName())) {
                return consumer;
            }
        }
        return null;
    }

    private void processOffsetTopicRows(List<DataRow> rows, Map<String,List<ConsumerOffsetHolder>> consumerOffsetMap) {
        Set<String> groups = new HashSet<>();

        for(DataRow row : rows) {
            KeyWrapper key = row.getKey();
            if(null == key || null == key.getMessage()) {
                continue;
            }

            byte[] keyBytes = key.getMessage();

            String group = this.offsetTopicHelper.addConsumerGroups(ByteBuffer.wrap(keyBytes), groups);

            if (null != group) {
                this.offsetTopicHelper.addConsumerOffset(consumerOffsetMap, ByteBuffer.wrap(keyBytes), row.getMessage().getMessage(), row.getTimestamp());
            }
        }
    }

    private List<Consumer> getStormConsumers(ZkClient zkClient, ServerConnection serverConnection) throws Exception {
        List<Consumer> ret = new ArrayList<>();
        String root = this.getStormRoot();
        if(StringUtils.allWhitespace(root)) {
            return ret;
        }

        try {
            if(!zkClient.exists(removeTrailingSlash(root))) {
                return ret;
            }
            List<String> ids = zkClient.getChildren(removeTrailingSlash(root));
            for(String name : ids) {
                String part0 = guaranteeTrailingSlash(root) + name + "/partition_0";
                if(zkClient.exists(part0)) {
                    String data = zkClient.readData(part0);
                    if(StringUtils.allWhitespace(data)) {
                        continue;
                    }

                    Consumer consumer = checkStormConsumer(data, name);
                    if (null != consumer) {
                        consumer.setServerConnection(serverConnection);
                        ret.add(consumer);
                    }
                }
            }

        } catch (Exception e) {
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
            if (null != m &&
                    (m.get("offset") instanceof Number) &&
                    (m.get("partition") instanceof Number) &&
                    m.containsKey("topology")) {
                ret = new Consumer(name, ConsumerType.STORM);
            }
        } catch(Exception e) {
            // data that can't be parsed is not a storm consumer
            LOG.info("Not a valid Storm consumer: " + name, e);
        }

        return ret;
    }

    public void resetConsumer(Topic topic, Consumer consumer, boolean start) throws Exception {
        KafkaConsumer kafkaConsumer = null;
        KafkaConsumer consumerToBeReset = null;
        try {
            kafkaConsumer = getNewConsumer();
            consumerToBeReset = getNewConsumer(consumer.getName());
            long val;
            for(Partition partition : this.getPartitions(topic)) {
                OffsetInfo info = this.getOffsetInfo(partition, kafkaConsumer);
                if(start) {
                    val = info.getFirst();
                } else {
                    val = info.getLast();
                }
                this.updateConsumerOffset(consumer, topic, partition, val, consumerToBeReset);
            }
        } catch (Exception e) {
            LOG.error("Error error resetting consumer offsets for topic " + topic, e);
            throw e;
        } finally {
            if(null != kafkaConsumer) {
                kafkaConsumer.close();
            }

            if(null != consumerToBeReset) {
                consumerToBeReset.close();
            }
        }
    }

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
            consumer.assign(topicPartitions);

            consumer.seekToBeginning(topicPartitions);
            long first = consumer.position(tp);

            consumer.seekToEnd(topicPartitions);
            long last = consumer.position(tp);

            return new OffsetInfo(first, last);
        } catch(Throwable e) {
            LOG.error("Error loading offset info for partition " + partition, e);
            throw e;
        } finally {
            if (closeConsumer) {
                consumer.close();
            }
        }
    }

    public List<ConsumerOffset> getOffsets(Consumer consumer, boolean reload) throws Exception {
        LOG.error("Getting offsets for consumer " + consumer + ", type=" + consumer.getType());
        if(ConsumerType.STORM.equals(consumer.getConsumerType())) {
            return getOffsetsStorm(consumer, reload);
        } else if(ConsumerType.KAFKA_KAFKA.equals(consumer.getConsumerType()) || ConsumerType.DUAL.equals(consumer.getConsumerType())) {
            return getOffsetsKafka(consumer, reload);
        }
        return getOffsetsZookeeper(consumer, reload);
    }

    private List<ConsumerOffset> getOffsetsStorm(Consumer consumer, boolean reload) throws Exception {
        List<ConsumerOffset> ret = new ArrayList<>();
        ZkClient zkClient = null;

        String root = this.getStormRoot();
        if(StringUtils.allWhitespace(root)) {
            return ret;
        }
        String path = guaranteeTrailingSlash(root) + consumer.getName();

        try {
            zkClient = getClient(false);
            if(zkClient.exists(path)) {
                List<String> partitions = zkClient.getChildren(path);
                for (String partition : partitions) {
                    String data = zkClient.readData(path + "/" + partition);
                    Gson g = new Gson();
                    Map m = g.fromJson(data, Map.class);
                    if (null != m &&
                            (m.get("offset") instanceof Number) &&
                            (m.get("partition") instanceof Number) &&
                            m.containsKey("topology") &&
                            m.containsKey("topic")) {
                        String t = (String) m.get("topic");
                        int p = ((Number) m.get("partition")).intValue();
                        Topic topic = consumer.getServerConnection().findTopic(t);
                        if (null != topic) {
                            Partition part = topic.getPartition(p);
                            if (null != part) {
                                OffsetInfo offsetInfo = part.getOffsetInfo(reload);
                                long offset = ((Number) m.get("offset")).longValue();
                                ret.add(new ConsumerOffset(consumer, topic, part, offsetInfo.getFirst(), offsetInfo.getLast(), offset, null));
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            LOG.error("Error getting consumer storm offsets for consumer " + consumer, e);
            throw e;
        } finally {
            if(null != zkClient) {
                zkClient.close();
            }
        }

        Collections.sort(ret, (a, b) -> {
            if(a.getTopic().compareTo(b.getTopic()) != 0) {
                return a.getTopic().compareTo(b.getTopic());
            }
            return a.getPartition().getId().compareTo(b.getPartition().getId());
        });

        return ret;
    }

    private List<ConsumerOffset> getOffsetsFromPoller(Consumer consumer, boolean reload) throws Exception {
        List<ConsumerOffset> ret = new ArrayList<>();
        List<ConsumerOffsetHolder> holders = this.offsetPoller.getOffsets(consumer);
        KafkaConsumer kafkaConsumer = this.getNewConsumer();
        try {
            for(ConsumerOffsetHolder holder : holders) {
                Topic t = this.serverConnection.findTopic(holder.getTopic());
                if(null != t) {
                    Partition p = t.getPartition(holder.getPartition());
                    if(null != p) {
                        OffsetInfo offsetInfo;
                        if(null != kafkaConsumer && (false == p.hasOffsetInfoLoaded() || reload)) {
                            offsetInfo = this.getOffsetInfo(p, kafkaConsumer);
                            p.setOffsetInfo(offsetInfo);
                        } else {
                            offsetInfo = p.getOffsetInfo(reload);
                        }

                        ConsumerOffset consumerOffset = new ConsumerOffset(consumer, t, p, offsetInfo.getFirst(), offsetInfo.getLast(), holder.getOffset(), holder.getTimestamp());
                        ret.add(consumerOffset);
                    }
                }
            }
        } catch(Exception e) {
            LOG.error("Error getting offsets from poller for consumer " + consumer.getName(), e);
        } finally {
            if(null != kafkaConsumer) {
                kafkaConsumer.close();
            }
        }

        return ret;
    }

    private List<ConsumerOffset> getOffsetsKafka(Consumer consumer, boolean reload) throws Exception {
        if(null != this.offsetPoller) {
            LOG.info("Getting offsets from poller for consumer " + consumer.getName());
            List<ConsumerOffset> temp = getOffsetsFromPoller(consumer, reload);
            LOG.info("Got " + temp.size() + " offsets for consumer " + consumer.getName());
            return temp;
        }

        List<ConsumerOffset> ret = new ArrayList<>();
        Topic t = this.serverConnection.findTopic(KafkaMapper.OFFSET_TOPIC_NAME);
        if(null == t) {
            return ret;
        }

        String consumerName = consumer.getName();
        Map<String,ConsumerOffset> processedPartitions = new HashMap<>();
        DataLoadingOptions options = new DataLoadingOptions(OffsetRequestType.NEWEST);
        DynamicDataLoader dynamicDataLoader = new DynamicDataLoader();
        options.setMaxRows(this.getMessagesPerOffsetPartition());
        dynamicDataLoader.addListener(new DynamicDataLoaderListener() {

            @Override
            public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
                processConsumerRow(ret, KafkaMapper.this.serverConnection, consumer, processedPartitions, consumerName, newItems, reload);
            }

            @Override
            public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
                processConsumerRow(ret, KafkaMapper.this.serverConnection, consumer, processedPartitions, consumerName, newItems, reload);
            }
        });

        // read the rows of every offset topic partition to find the latest offsets for this consumer
        for(Partition partition : t.getPartitions(false)) {
            partition.getDataRows(dynamicDataLoader, options);
        }

        //only return active rows, we have to read through all the contents to find all of the active ones
        List<ConsumerOffset> temp = new ArrayList<>();
        for(ConsumerOffset consumerOffset : ret) {
            if(consumerOffset.isActive()) {
                temp.add(consumerOffset);
            }
        }

        return temp;
    }

    private void processConsumerRow(List<ConsumerOffset> offsets, ServerConnection conn, Consumer consumer, Map<String,ConsumerOffset> processedPartitions, String consumerName, List<DataRow> rows, boolean reload) {
        for(DataRow row : rows) {
            KeyWrapper key = row.getKey();
            MessageWrapper message = row.getMessage();
            if(null == key || null == key.getMessage()) {
                continue;
            }

            byte[] ba = key.getMessage();
            ByteBuffer keyBuffer = ByteBuffer.wrap(ba);

            OffsetTopicHelper.getConsumerOffset(offsets, conn, consumer, processedPartitions, consumerName, keyBuffer, message.getMessage(), row.getTimestamp(), reload);
        }
    }

    private List<ConsumerOffset> getOffsetsZookeeper(Consumer consumer, boolean reload) throws Exception {
        List<ConsumerOffset> ret = new ArrayList<>();
        String path = this.getRoot() + "consumers/" + consumer.getName() + "/offsets";
        ZkClient zkClient = null;
        KafkaConsumer kafkaConsumer = getNewConsumer();
        try {
            zkClient = getClient(false);
            if(zkClient.exists(path)) {
                List<String> topics = zkClient.getChildren(path);
                for (String topicName : topics) {
                    Topic topic = this.serverConnection.findTopic(topicName);
                    if (null != topic) {
                        List<String> partitions = zkClient.getChildren(path + "/" + topicName);
                        for (String partition : partitions) {
                            Partition p = topic.getPartition(Integer.parseInt(partition));
                            if (null != p) {
                                OffsetInfo offsetInfo;
                                if (null != kafkaConsumer && (false == p.hasOffsetInfoLoaded() || reload)) {
                                    offsetInfo = this.getOffsetInfo(p, kafkaConsumer);
                                    p.setOffsetInfo(offsetInfo);
                                } else {
                                    offsetInfo = p.getOffsetInfo(reload);
                                }

                                String val = zkClient.readData(path + "/" + topicName + "/" + partition);
                                if (!StringUtils.allWhitespace(val)) {
                                    ret.add(new ConsumerOffset(consumer, topic, p, offsetInfo.getFirst(), offsetInfo.getLast(), Long.parseLong(val), null));
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            LOG.error("Error getting consumer offsets for consumer " + consumer, e);
            throw e;
        } finally {
            if(null != zkClient) {
                zkClient.close();
            }

            if(null != kafkaConsumer) {
                kafkaConsumer.close();
            }
        }
        Collections.sort(ret, (a, b) -> {
            if(a.getTopic().compareTo(b.getTopic()) != 0) {
                return a.getTopic().compareTo(b.getTopic());
            }
            return a.getPartition().getId().compareTo(b.getPartition().getId());
        });
        return ret;
    }

    protected void setSecurityProperties(Properties props) {
        BrokerSecurityType brokerSecurityType = this.serverConnection.getBrokerSecurityType();
        if(null != brokerSecurityType) {
            props.put("security.protocol", brokerSecurityType.getConfigValue());
            if(this.serverConnection.getBrokerSecurityType().isSSL()) {
                setSSLProperties(props, this.serverConnection);
            }
        }
        if(!StringUtils.allWhitespace(serverConnection.getSaslMechanism())) {
            props.put("sasl.mechanism", serverConnection.getSaslMechanism().trim());
        }
        if(!StringUtils.allWhitespace(serverConnection.getJaasConfig())) {
            props.put("sasl.jaas.config", serverConnection.getJaasConfig().trim());
        }

        String id = Constants.APP_NAME + " " + Constants.VERSION_STRING;
        if(!props.containsKey("group.id")) {
            props.put("group.id", id);
        }
    }

    public List<Long> addMessages(Partition partition, List<byte[]> keys, List<byte[]> messages, List<Header> headers) throws Exception {
        try {
            String bootstrapServers = partition.getLeader().getSecurityTypeConnectString();
            LOG.info("Addding message [" + AppInfoParser.getVersion() + "] to server " + bootstrapServers + ", topic " + partition.getTopic().getName() + ", partition " + partition.getId());

            KafkaProducer<byte[], byte[]> producer = this.getProducer(partition);
            RecordMetadata recordMetadata;
            Future<RecordMetadata> future;
            List<Long> ret = new ArrayList<>();

            if (keys.size() < 1) {
                byte[] key = new byte[0];
                for (byte[] message : messages) {

                    future = producer.send(new ProducerRecord<byte[], byte[]>(partition.getTopic().getName(), partition.getId().intValue(), key, message, headers));

                    recordMetadata = future.get();
                    ret.add(recordMetadata.offset());
                }
            } else if (messages.size() < 1) {
                byte[] message = new byte[0];
                for (byte[] key : keys) {

                    future = producer.send(new ProducerRecord<byte[], byte[]>(partition.getTopic().getName(), partition.getId().intValue(), key, message, headers));

                    recordMetadata = future.get();
                    ret.add(recordMetadata.offset());
                }
            } else {
                for (int i = 0; i < messages.size(); i++) {
                    future = producer.send(new ProducerRecord<byte[], byte[]>(partition.getTopic().getName(), partition.getId().intValue(), keys.get(i), messages.get(i), headers));

                    recordMetadata = future.get();
                    ret.add(recordMetadata.offset());
                }
            }

            return ret;
        } catch (Exception e) {
            LOG.error("Error adding messages to partition", e);
            throw e;
        }
    }

    Long addMessage(Partition partition, byte[] key, byte[] message, List<Header> headers) throws Exception {
        try {
            String bootstrapServers = partition.getLeader().getSecurityTypeConnectString();
            LOG.info("Addding message [" + AppInfoParser.getVersion() + "] to server " + bootstrapServers + ", topic " + partition.getTopic().getName() + ", partition " + partition.getId());

            KafkaProducer<byte[], byte[]> producer = this.getProducer(partition);
            Future<RecordMetadata> future = producer.send(new ProducerRecord<byte[], byte[]>(partition.getTopic().getName(), partition.getId().intValue(), key, message, headers));

            RecordMetadata recordMetadata = future.get();
            return recordMetadata.offset();
        } catch (Exception e) {
            LOG.error("Error adding message to partition", e);
            throw e;
        }
    }

    public KafkaProducer<byte[], byte[]> getProducer(Partition partition) throws Exception {
        Broker broker;
        if(null != partition) {
            broker = partition.getLeader();
        } else {
            broker = this.getBrokers().get(0);
        }

        Properties props = getProperties(broker);
        props.put("key.serializer", ByteArraySerializer.class);
        props.put("value.serializer", ByteArraySerializer.class);
        props.put("max.request.size", getMaxMessageSize());
        setSecurityProperties(props);

        return new KafkaProducer<>(props);
    }

    private static void setSSLProperties(Properties props, ServerConnection serverConnection) {
        if(!StringUtils.allWhitespace(serverConnection.getTrustStoreLocation())) {
            props.put("ssl.truststore.location", serverConnection.getTrustStoreLocation());
        }

        if(!StringUtils.allWhitespace(serverConnection.getTrustStorePassword())) {
            props.put("ssl.truststore.password", serverConnection.getTrustStorePassword());
        }

        if(!StringUtils.allWhitespace(serverConnection.getKeyStoreLocation())) {
            props.put("ssl.keystore.location", serverConnection.getKeyStoreLocation());
        }

        if(!StringUtils.allWhitespace(serverConnection.getKeyStorePassword())) {
            props.put("ssl.keystore.password", serverConnection.getKeyStorePassword());
        }

        if(!StringUtils.allWhitespace(serverConnection.getKeyStorePrivatekey())) {
            props.put("ssl.key.password", serverConnection.getKeyStorePrivatekey());
        }

        if(!serverConnection.getValidateSslEndpointHostname()) {
            props.put("ssl.endpoint.identification.algorithm", "");
        }
    }

    protected KafkaConsumer getNewConsumer() throws Exception {
        return this.getNewConsumer(null);
    }

    protected KafkaConsumer getNewConsumer(String groupId) throws Exception {
        List<Broker> brokers = this.serverConnection.getBrokers(false);
        if (null == brokers || brokers.size() < 1) {
            throw new Exception("Unable to find any brokers");
        }

        Broker broker = brokers.get(0);
        return this.getNewConsumer(broker, groupId);
    }

    protected KafkaConsumer getNewConsumer(Broker broker, String groupId) throws Exception {
        int fetchBufferSize =  this.getMaxMessageSize();
        Properties props = this.getProperties(broker);
        if(null != groupId) {
            props.put("group.id", groupId);
        }
        props.put("max.partition.fetch.bytes", fetchBufferSize);
        props.put("enable.auto.commit", "false");
        props.put("session.timeout.ms", "30000");
        props.put("key.deserializer", ByteArrayDeserializer.class);
        props.put("value.deserializer", ByteArrayDeserializer.class);
        props.put("isolation.level", IsolationLevel.READ_UNCOMMITTED.toString().toLowerCase());

        this.setSecurityProperties(props);

        try {
            return new KafkaConsumer(props);
        } catch (Exception ex) {
            LOG.error("Error building consumer", ex);
            throw new Exception("Unable to connect to broker " + broker.getId());
        }
    }

    protected long getBrokerReadTimeoutMs() {
        return this.settings.getIntSetting("broker_read_timeout");
    }

    protected void getDataRows(Partition partition, DynamicDataLoader loader, DataLoadingOptions dataLoadingOptions) {
        int partitionId = partition.getId().intValue();
        KafkaConsumer consumer = null;
        int totalRows = 0;
        long beginOffset = 0;
        long totalBytes = 0;
        int clientNotifyInterval = loader.getNotifyInterval();
        String topic = partition.getTopic().getName();
        long maxRows = dataLoadingOptions.getMaxRows();
        long lastUpdateTime = System.currentTimeMillis();
        long startTime = lastUpdateTime;
        List<DataRow> data = new ArrayList<>();
        try {
            boolean timedOut = false;
            String servers = partition.getLeader().getSecurityTypeConnectString();
            List<TopicPartition> topicPartitions = new ArrayList<>();
            OffsetInfo offsetInfo = partition.getOffsetInfo(true);

            beginOffset = this.calculateOffset(partition, dataLoadingOptions, offsetInfo);

            if (beginOffset > offsetInfo.getLast()) {
                throw new Exception("Start offset after end offset");
            }

            if (!offsetInfo.isEmpty()) {
                boolean moreFetches = true;
                long lastReadOffset = -1;
                long timeoutMs = getBrokerReadTimeoutMs();
                long lastReadTime = System.currentTimeMillis();

                LOG.info("Start reading [" + AppInfoParser.getVersion() + "] from server " + servers + ", topic " + topic + ", partition " + partitionId + ", max rows=" + maxRows + "begin=" + beginOffset + ", info=" + offsetInfo);

                consumer = getNewConsumer(partition.getLeader(), null);
                topicPartitions.add(new TopicPartition(topic, partitionId));
                consumer.assign(topicPartitions);
                consumer.seek(topicPartitions.get(0), beginOffset);

                while (moreFetches) {
                    //max wait of 100 ms for the broker to respond
                    ConsumerRecords<byte[], byte[]> records = consumer.poll(100);
                    for (ConsumerRecord<byte[], byte[]> record : records) {
                        lastReadOffset = record.offset();
                        lastReadTime = System.currentTimeMillis();

                        if (lastReadOffset < beginOffset || totalRows >= maxRows) {
                            //skip records before the start offset and any beyond the row limit
                            continue;
                        }
                        byte[] keyBytes = (byte[]) record.key();
                        byte[] messageBytes = (byte[]) record.value();
                        long timestamp = record.timestamp();
                        KeyWrapper key;
                        if (null != keyBytes) {
                            key = new KeyWrapper(keyBytes);
                        } else {
                            key = new KeyWrapper(null);
                        }

                        data.add(new DataRow(partition, lastReadOffset, key, new MessageWrapper(messageBytes), timestamp, record.headers()));

                        if (null != messageBytes) {
                            totalBytes += messageBytes.length;
                        }

                        ++totalRows;
                        //notify ui at every clientNotifyInterval, first row, or if it has taken over 2 seconds
                        long timediff = System.currentTimeMillis() - lastUpdateTime;
                        if (totalRows == 1 || (totalRows % clientNotifyInterval) == 0 || timediff > 2000) {
                            //send to the ui
                            loader.addData(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, null, totalBytes));
                            //clear all the data out and re-use the arraylist
                            data.clear();
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }

                    if (System.currentTimeMillis() - lastReadTime > timeoutMs) {
                        timedOut = true;
                    }

                    moreFetches = totalRows < maxRows && loader.wasStopped() == false && (lastReadOffset + 1) < offsetInfo.getLast() && false == timedOut;
                }
            }

            LOG.info("Done reading from topic " + topic + ", partition " + partitionId + ", total rows=" + totalRows + ", stopped=" + loader.wasStopped() + ", timedOut=" + timedOut);
            loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, null, totalBytes));

        } catch (Throwable e) {
            LOG.error("Error loading messages from topic " + topic + ", partition=" + partition + ", starting offset=" + beginOffset, e);
            loader.setComplete(data, new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, e, totalBytes));
        } finally {
            if(null != consumer) {
                consumer.close();
            }
        }
    }
}
