package com.lanvonia.model;

import com.lanvonia.common.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.protocol.types.Field;
import org.apache.kafka.common.protocol.types.Schema;
import org.apache.kafka.common.protocol.types.Struct;
import org.apache.kafka.common.protocol.types.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConsumerOffset messages are not directly readable from the offset topic.
 * Parse them, using the various versions of types of messages, using partial schemas.
 */
public class OffsetTopicHelper {

    private static Logger LOG = LoggerFactory.getLogger(OffsetTopicHelper.class);

    private static final int CURRENT_OFFSET_KEY_SCHEMA_VERSION = 1;
    private static final int MAX_KNOWN_MESSAGE_TYPE_SCHEMA = 2;

    private static Schema OFFSET_COMMIT_KEY_SCHEMA = new Schema(new Field("group", Type.STRING), new Field("topic", Type.STRING),
            new Field("partition", Type.INT32));
    private static Field OFFSET_KEY_GROUP_FIELD = OFFSET_COMMIT_KEY_SCHEMA.get("group");
    private static Field OFFSET_KEY_TOPIC_FIELD = OFFSET_COMMIT_KEY_SCHEMA.get("topic");
    private static Field OFFSET_KEY_PARTITION_FIELD = OFFSET_COMMIT_KEY_SCHEMA.get("partition");

    // Key schema for group metadata messages (key version 2)
    private static Schema GROUP_METADATA_KEY_SCHEMA = new Schema(new Field("group", Type.STRING));

    private static Schema OFFSET_COMMIT_VALUE_SCHEMA_V0 = new Schema(new Field("offset", Type.INT64),
            new Field("metadata", Type.STRING, "Associated metadata.", ""),
            new Field("timestamp", Type.INT64));

    private static Schema OFFSET_COMMIT_VALUE_SCHEMA_V1 = new Schema(new Field("offset", Type.INT64),
            new Field("metadata", Type.STRING, "Associated metadata.", ""),
            new Field("commit_timestamp", Type.INT64),
            new Field("expire_timestamp", Type.INT64));

    private static Field OFFSET_COMMIT_OFFSET_FIELD = OFFSET_COMMIT_VALUE_SCHEMA_V0.get("offset");

    private static Map<Integer, Schema> MESSAGE_TYPE_SCHEMAS = new HashMap<>();
    static {
        MESSAGE_TYPE_SCHEMAS.put(0, OFFSET_COMMIT_KEY_SCHEMA);
        MESSAGE_TYPE_SCHEMAS.put(1, OFFSET_COMMIT_KEY_SCHEMA);
        MESSAGE_TYPE_SCHEMAS.put(2, GROUP_METADATA_KEY_SCHEMA);
    }
    private static Map<Integer, Schema> OFFSET_VALUE_SCHEMAS = new HashMap<>();
    static {
        OFFSET_VALUE_SCHEMAS.put(0, OFFSET_COMMIT_VALUE_SCHEMA_V0);
        OFFSET_VALUE_SCHEMAS.put(1, OFFSET_COMMIT_VALUE_SCHEMA_V1);
    }

    /**
     * Read an offset commit message from the offset topic and record its offset in the map, keyed by group.
     */
    public static void addConsumerOffset(Map<String, List<ConsumerOffsetHolder>> map, ByteBuffer keyBuffer, byte[] messageBytes) {

        try {
            int version = keyBuffer.getShort();
            if (version > CURRENT_OFFSET_KEY_SCHEMA_VERSION) {
                if (version > (MAX_KNOWN_MESSAGE_TYPE_SCHEMA)) {
                    LOG.warn("Schema version too old " + version);
                }
                return;
            }
            Schema messageTypeSchema = MESSAGE_TYPE_SCHEMAS.get(version);
            if (null != messageTypeSchema) {

                Struct keyStruct = (Struct) messageTypeSchema.read(keyBuffer);

                String group = (String) keyStruct.get(OFFSET_KEY_GROUP_FIELD.name);
                String topic = (String) keyStruct.get(OFFSET_KEY_TOPIC_FIELD.name);
                Integer partition = (Integer) keyStruct.get(OFFSET_KEY_PARTITION_FIELD.name);

                ByteBuffer messageBuffer = ByteBuffer.wrap(messageBytes);
                int messageVersion = messageBuffer.getShort();

                Schema offsetValueSchema = OFFSET_VALUE_SCHEMAS.get(messageVersion);
                if (null != offsetValueSchema) {
                    Struct messageStruct = (Struct) offsetValueSchema.read(messageBuffer);
                    Long offset = (Long) messageStruct.get(OFFSET_COMMIT_OFFSET_FIELD.name);

                    if (!map.containsKey(group)) {
                        map.put(group, new ArrayList<>());
                    }
                    List<ConsumerOffsetHolder> holders = map.get(group);

                    ConsumerOffsetHolder holder = findHolder(holders,topic,partition);
                    if (null == holder) {
                        LOG.info("Found offset for consumer " + group + " topic " + topic + " partition " + partition);
                        holders.add(new ConsumerOffsetHolder(topic,partition,offset));
                    }
                    else {
                        holder.setOffset(offset);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Error loading consumers offsets", e);
        }
    }

    private static ConsumerOffsetHolder findHolder(List<ConsumerOffsetHolder> holders, String topic, int partition) {
        for(ConsumerOffsetHolder holder: holders) {
            if (holder.getPartition() == partition && StringUtils.safeEquals(topic, holder.getTopic())) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Read an offset commit message from the offset topic and, if it belongs to the named consumer,
     * add or update its consumer offset.
     */
    public static void getConsumerOffset(List<ConsumerOffset> offsets, ServerConnection conn, Consumer consumer,  Map<String,ConsumerOffset> processedPartitions,
            String consumerName, ByteBuffer keyBuffer, byte[] messageBytes, boolean reload) {

        try {
            if (messageBytes.length <  1) {
                return;
            }

            int version = keyBuffer.getShort();
            if (version > CURRENT_OFFSET_KEY_SCHEMA_VERSION) {
                if (version > (MAX_KNOWN_MESSAGE_TYPE_SCHEMA)) {
                    LOG.warn("Schema version too old " + version);
                }
                return;
            }
            Schema messageTypeSchema = MESSAGE_TYPE_SCHEMAS.get(version);
            if (null != messageTypeSchema) {

                Struct keyStruct = (Struct) messageTypeSchema.read(keyBuffer);

                String group = (String) keyStruct.get(OFFSET_KEY_GROUP_FIELD.name);

                // Skip non-matching consumers
                if (! consumerName.equals(group)) {
                    return;
                }
                String topic = (String) keyStruct.get(OFFSET_KEY_TOPIC_FIELD.name);
                Integer partition = (Integer) keyStruct.get(OFFSET_KEY_PARTITION_FIELD.name);

                ByteBuffer messageBuffer = ByteBuffer.wrap(messageBytes);
                int messageVersion = messageBuffer.getShort();

                Schema offsetValueSchema = OFFSET_VALUE_SCHEMAS.get(messageVersion);
                if (null != offsetValueSchema) {

                    Topic t = conn.findTopic(topic);
                    if (null != t) {
                        Partition p = t.getPartition(partition);
                        if (null != p) {

                            String key = topic + ":" + partition;
                            ConsumerOffset consumerOffset = processedPartitions.get(key);

                            Struct messageStruct = (Struct) offsetValueSchema.read(messageBuffer);
                            Long offset = (Long) messageStruct.get(OFFSET_COMMIT_OFFSET_FIELD.name);

                            if (null == consumerOffset) {
                                OffsetInfo offsetInfo = p.getOffsetInfo(reload);
                                consumerOffset = new ConsumerOffset(consumer, t, p, 
                                        offsetInfo.getFirst(), offsetInfo.getLast(),
                                        offset);

                                processedPartitions.put(key,consumerOffset);
                                offsets.add(consumerOffset);
                            }
                            else {
                                consumerOffset.setOffset(offset);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Error loading offsets from offset topic for consumer " + consumerName, e);
        }
    }

    /**
     * Read the group name from an offset topic message key and add it to the set of group names.
     */
    public static void addConsumerGroups(ByteBuffer keyBuffer, Set<String> groupNames) {
        try {
            int version = keyBuffer.getShort();

            Schema schema = MESSAGE_TYPE_SCHEMAS.get(version);
            if (null != schema) {
                Struct struct = (Struct) schema.read(keyBuffer);

                if (struct.hasField(OFFSET_KEY_GROUP_FIELD.name)) {
                    String group = (String) struct.get(OFFSET_KEY_GROUP_FIELD.name);
                    if (null != group) {
                        if (!groupNames.contains(group)) {
                            groupNames.add(group);
                            LOG.info("Found new group " + group);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Error loading consumers from offset topic ", e);
        }

    }

}
