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

public class OffsetTopicHelper {

	private static Logger LOG = LoggerFactory.getLogger(OffsetTopicHelper.class);

	public static long NO_OFFSET_INFORMATION = -1;
	
	private static final int CURRENT_OFFSET_KEY_SCHEMA_VERSION = 1;
	private static final int MAX_KNOWN_MESSAGE_TYPE_SCHEMA = 2;

	private static Schema OFFSET_COMMIT_KEY_SCHEMA = new Schema(new Field("group", Type.STRING),
			new Field("topic", Type.STRING), new Field("partition", Type.INT32));
	private static Field OFFSET_KEY_GROUP_FIELD = OFFSET_COMMIT_KEY_SCHEMA.get("group").def;
	private static Field OFFSET_KEY_TOPIC_FIELD = OFFSET_COMMIT_KEY_SCHEMA.get("topic").def;
	private static Field OFFSET_KEY_PARTITION_FIELD = OFFSET_COMMIT_KEY_SCHEMA.get("partition").def;
	private static Schema GROUP_METADATA_KEY_SCHEMA = new Schema(new Field("group", Type.STRING));

	private static Schema OFFSET_COMMIT_VALUE_SCHEMA_V0 = new Schema(new Field("offset", Type.INT64),
			new Field("metadata", Type.STRING, "Associated metadata.", ""), new Field("timestamp", Type.INT64));

	private static Schema OFFSET_COMMIT_VALUE_SCHEMA_V1 = new Schema(new Field("offset", Type.INT64),
			new Field("metadata", Type.STRING, "Associated metadata.", ""), new Field("commit_timestamp", Type.INT64),
			new Field("expire_timestamp", Type.INT64));

	private static Schema OFFSET_COMMIT_VALUE_SCHEMA_V2 = new Schema(new Field("offset", Type.INT64),
			new Field("metadata", Type.STRING, "Associated metadata.", ""), new Field("commit_timestamp", Type.INT64));

	private static Schema OFFSET_COMMIT_VALUE_SCHEMA_V3 = new Schema(new Field("offset", Type.INT64),
			new Field("leader_epoch", Type.INT32), new Field("metadata", Type.STRING, "Associated metadata.", ""),
			new Field("commit_timestamp", Type.INT64));

	private static Field OFFSET_COMMIT_OFFSET_FIELD = OFFSET_COMMIT_VALUE_SCHEMA_V0.get("offset").def;

	private static Map<Integer, Schema> MESSAGE_TYPE_SCHEMAS = new HashMap<Integer, Schema>();
	
	private static Map<Integer, Schema> OFFSET_VALUE_SCHEMAS = new HashMap<Integer, Schema>();
	
	static {
		MESSAGE_TYPE_SCHEMAS.put(0, OFFSET_COMMIT_KEY_SCHEMA);
		MESSAGE_TYPE_SCHEMAS.put(CURRENT_OFFSET_KEY_SCHEMA_VERSION, OFFSET_COMMIT_KEY_SCHEMA);
		MESSAGE_TYPE_SCHEMAS.put(2, GROUP_METADATA_KEY_SCHEMA);
		OFFSET_VALUE_SCHEMAS.put(0, OFFSET_COMMIT_VALUE_SCHEMA_V0);
		OFFSET_VALUE_SCHEMAS.put(1, OFFSET_COMMIT_VALUE_SCHEMA_V1);
		OFFSET_VALUE_SCHEMAS.put(2, OFFSET_COMMIT_VALUE_SCHEMA_V2);
		OFFSET_VALUE_SCHEMAS.put(3, OFFSET_COMMIT_VALUE_SCHEMA_V3);
	}
	
	
	private static boolean warnedAboutMessageVersion = false;

	/**
	 * Reads the committed offset from the value of an offset topic message
	 * 
	 * @param messageBytes array of bytes with the content of the message's value
	 * @return the offset, or NO_OFFSET_INFORMATION if it was not found
	 */
	private static long getOffsetFromMesage(byte[] messageBytes) {
		// An empty or missing value carries no committed offset, so it maps to
		// NO_OFFSET_INFORMATION.
		if (null == messageBytes || messageBytes.length < 1) {
			return NO_OFFSET_INFORMATION;
		}

		ByteBuffer messageBuffer = ByteBuffer.wrap(messageBytes);
		int messageVersion = messageBuffer.getShort();

		// The value carries its own 2-byte version, which picks the layout from V0 to V3; a
		// version outside that range yields NO_OFFSET_INFORMATION rather than an error.
		Schema offsetValueSchema = OFFSET_VALUE_SCHEMAS.get(messageVersion);
		if (null != offsetValueSchema) {
			Struct messageStruct = offsetValueSchema.read(messageBuffer);
			// Every value schema names its first field "offset", so the name taken from V0 reads
			// the offset under any of the four layouts.
			return (Long) messageStruct.get(OFFSET_COMMIT_OFFSET_FIELD.name);
		}
		return NO_OFFSET_INFORMATION;
	}

	/**
	 * Indicates if the group name is actively in use by any consumer on the cluster
	 * 
	 * @param offsets   the map of consumers and their respective offsets on each
	 *                  partition
	 * @param groupName the group name to be checked whether its being actively
	 *                  consumed
	 * @return true if its being actively consumed, false otherwise.
	 */
	public static boolean activelyConsuming(Map<String, List<ConsumerOffsetHolder>> offsets, String groupName) {

		// A group that is absent, or whose holders are all inactive, counts as not consuming.
		if (offsets.containsKey(groupName)) {
			for (ConsumerOffsetHolder consumerOffsetHolder : offsets.get(groupName)) {
				if (consumerOffsetHolder.isActive()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Adds or updates a consumer offset in the respective map of consumers
	 * 
	 * @param map          the map of consumers
	 * @param keyBuffer    buffer with the content of the message's key
	 * @param messageBytes array of bytes with the content of the message's value
	 * @param timestamp    the timestamp of the message being added.
	 */
	public void addConsumerOffset(Map<String, List<ConsumerOffsetHolder>> map, ByteBuffer keyBuffer,
			byte[] messageBytes, long timestamp) {
		try {
			int version = keyBuffer.getShort();
			// Key versions 0 and 1 are offset commit keys with group, topic and partition. Version
			// 2 is a group metadata key with only a group, so it is skipped without a log line.
			// Anything above 2 is unknown and is logged on every message.
			if (version > CURRENT_OFFSET_KEY_SCHEMA_VERSION) {
				if (version > MAX_KNOWN_MESSAGE_TYPE_SCHEMA) {					
					LOG.warn("Schema version too old " + version);				
				}
				return;
			}
			Schema messageTypeSchema = MESSAGE_TYPE_SCHEMAS.get(version);
			if (null != messageTypeSchema) {
				Struct keyStruct = messageTypeSchema.read(keyBuffer);
				String group = (String) keyStruct.get(OFFSET_KEY_GROUP_FIELD.name);
				String topic = (String) keyStruct.get(OFFSET_KEY_TOPIC_FIELD.name);
				Integer partition = (Integer) keyStruct.get(OFFSET_KEY_PARTITION_FIELD.name);
				long offset = getOffsetFromMesage(messageBytes);
				if (!map.containsKey(group)) {
					map.put(group, new ArrayList<ConsumerOffsetHolder>());
				}
				List<ConsumerOffsetHolder> holders = map.get(group);
				ConsumerOffsetHolder holder = findHolder(holders, topic, partition);
				if (null == holder) {
					LOG.info("Found new offset for consumer " + group + " topic " + topic + " partition " + partition
							+ ", offset=" + offset);
					holders.add(new ConsumerOffsetHolder(topic, partition, offset, timestamp));
				} else {
					
					// A message older than the stored entry leaves the offset alone. On equal
					// timestamps the later message wins.
					if(holder.getTimestamp() <= timestamp) {
						holder.setOffset(offset);
					}
					
				}
			} else {
				// The flag is static and shared with addConsumerGroups, so a missing schema is
				// logged only once for the whole class.
				if (!warnedAboutMessageVersion) {
					LOG.error("Cannot find message type schema for version=" + version);
					warnedAboutMessageVersion = true;					
				}
			}
		} catch (Exception e) {
			LOG.error("Error loading consumers offsets", e);
		}
	}

	/**
	 * Adds or updates a consumer offset read now from the offset topic
	 */
	public static void addConsumerOffset(Map<String, List<ConsumerOffsetHolder>> map, ByteBuffer keyBuffer,
			byte[] messageBytes) {
		// Stamping with the current time makes a message read later replace an earlier one for the
		// same group, topic and partition.
		new OffsetTopicHelper().addConsumerOffset(map, keyBuffer, messageBytes, System.currentTimeMillis());
	}

	private static ConsumerOffsetHolder findHolder(List<ConsumerOffsetHolder> holders, String topic, int partition) {
		for (ConsumerOffsetHolder holder : holders) {
			if (holder.getPartition() == partition && StringUtils.safeEquals(topic, holder.getTopic())) {
				return holder;
			}
		}
		return null;
	}

	/**
	 * Adds or updates the offset of the given consumer for the partition named in
	 * the message key
	 * 
	 * @param offsets             the list of offsets to be filled according to the
	 *                            consumer 's result
	 * @param conn                the consumer's server connection
	 * @param consumer            the consumer
	 * @param processedPartitions the map of partitions already processed, keyed by
	 *                            topic and partition
	 * @param consumerName        the consumer name
	 * @param keyBuffer           buffer with the content of the message's key
	 * @param messageBytes        array of bytes with the content of the message's
	 *                            value
	 * @param timestamp           the timestamp to be set if this is the first
	 *                            processed offset
	 * @param reload              indicate if the offset info should be reloaded from
	 *                            the server
	 */
	public static void getConsumerOffset(List<ConsumerOffset> offsets, ServerConnection conn, Consumer consumer,
			Map<String, ConsumerOffset> processedPartitions, String consumerName, ByteBuffer keyBuffer,
			byte[] messageBytes, long timestamp, boolean reload) {
		try {
			int version = keyBuffer.getShort();
			// Same key version rules as addConsumerOffset: only offset commit keys (0 and 1) are
			// processed.
			if (version > CURRENT_OFFSET_KEY_SCHEMA_VERSION) {
				if (version > MAX_KNOWN_MESSAGE_TYPE_SCHEMA) {					
					LOG.warn("Schema version too old " + version);				
				}
				return;
			}
			Schema messageTypeSchema = MESSAGE_TYPE_SCHEMAS.get(version);
			if (null != messageTypeSchema) {
				Struct keyStruct = messageTypeSchema.read(keyBuffer);
				String group = (String) keyStruct.get(OFFSET_KEY_GROUP_FIELD.name);
				
				// Messages for any other group are ignored.
				if (consumerName.equals(group)) {

					String topic = (String) keyStruct.get(OFFSET_KEY_TOPIC_FIELD.name);
					Integer partition = (Integer) keyStruct.get(OFFSET_KEY_PARTITION_FIELD.name);

					Topic t = conn.findTopic(topic);
					// Topics or partitions this connection does not know are skipped, so no entry
					// is created for them.
					if (null != t) {
						Partition p = t.getPartition(partition);
						if (null != p) {
							// Key in processedPartitions, for example "orders:3" for partition 3
							// of topic orders.
							String key = topic + ":" + partition;
							ConsumerOffset consumerOffset = processedPartitions.get(key);
							
							Long offset = getOffsetFromMesage(messageBytes);
							
							if (null == consumerOffset) {
								
								// The first and last offsets are fetched only the first time a
								// partition is seen. With reload they may come fresh from the
								// server.
								OffsetInfo offsetInfo = p.getOffsetInfo(reload);
								consumerOffset = new ConsumerOffset(consumer, t, p, offsetInfo.getFirst(), offsetInfo.getLast(),
										offset, timestamp);
								processedPartitions.put(key, consumerOffset);
								offsets.add(consumerOffset);
							} else {
								
								// Same rule as addConsumerOffset: a message older than the stored
								// one does not replace its offset.
								if(consumerOffset.getTimestamp() <= timestamp) {
									consumerOffset.setOffset(offset);
								}
								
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
	 * Adds a new group within a set of groups
	 * 
	 * @param keyBuffer
	 * @param groupNames
	 * @return the group name read from the key, or null if none could be read
	 */
	public static String addConsumerGroups(ByteBuffer keyBuffer, Set<String> groupNames) {
		try {
			int version = keyBuffer.getShort();
			// Unlike the offset methods, this accepts key version 2 as well, whose key holds only
			// the group name.
			Schema schema = MESSAGE_TYPE_SCHEMAS.get(version);

			if (null == schema) {
				if (!warnedAboutMessageVersion) {
					LOG.error("Cannot find message type schema for version=" + version);
					warnedAboutMessageVersion = true;					
				}
				return null;
			}

			Struct struct = schema.read(keyBuffer);

			if (!struct.hasField(OFFSET_KEY_GROUP_FIELD.name)) {
				return null;
			}

			String group = (String) struct.get(OFFSET_KEY_GROUP_FIELD.name);

			// Each group is logged only the first time it is added to the set.
			if (null != group && !groupNames.contains(group)) {
				groupNames.add(group);
				LOG.info("Found new group " + group);
			}

			return group;
		} catch (Exception e) {
			LOG.error("Error loading consumers from offset topic ", e);
		}
		return null;
	}

}
