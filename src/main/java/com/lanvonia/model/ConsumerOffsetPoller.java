/*
 * Reads the offsets topic from a window near its end, records every group name it sees, and keeps
 * committed offsets per group. run drives the loop on one thread until forceStop clears the flag.
 * Meanwhile getOffsets and getConsumers read the collected state under the same lock as
 * processRecord, so readers never see a record half applied.
 */
package com.lanvonia.model;

import com.lanvonia.enums.ConsumerType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Poll the __consumer_offsets topic to get consumers and offsets.
 */
public class ConsumerOffsetPoller {

    private static Logger LOG = LoggerFactory.getLogger(ConsumerOffsetPoller.class);

    private static final String OFFSET_TOPIC_NAME = "__consumer_offsets";

    /**
     * Upper bound on how many of the newest messages per partition are replayed on start.
     */
    private final int maxMessages;
    private Set<String> groupNames = new HashSet<>();
    /**
     * Keyed by group name; getOffsets looks up a consumer's name here.
     */
    private Map<String, List<ConsumerOffsetHolder>> offsets =  new HashMap<>();
    // Use to shut-down
    private volatile boolean run;
    private int count = 0;

    public ConsumerOffsetPoller(int maxMessages) {
        run = true;
        this.maxMessages = maxMessages;
    }

    public void run(KafkaConsumer<byte[],byte[]> consumer) {
        try {
            List<TopicPartition> partitions = new ArrayList<>();
            LOG.info("Offset poller starting running");
            List<PartitionInfo> partitionInfos = consumer.partitionsFor(OFFSET_TOPIC_NAME);
            for (PartitionInfo partitionInfo : partitionInfos) {
                partitions.add(new TopicPartition(partitionInfo.topic(), partitionInfo.partition()));
            }
            // Partitions are assigned by hand, so no group membership is involved and nothing is
            // committed.
            consumer.assign(partitions);

            for (TopicPartition tp : partitions) {
                List<TopicPartition> list = new ArrayList<>();
                list.add(tp);
                consumer.seekToBeginning(list);
                long first = consumer.position(tp);
                consumer.seekToEnd(list);
                long last = consumer.position(tp);
                // With first 0, last 50000 and maxMessages 10000 reading starts at 40000; with
                // last 3000 the start falls back to first, 0.
                consumer.seek(tp, Math.max(first, last - maxMessages));
            }
            LOG.info("Offset poller starting polling, partition count=" + partitions.size());

            // Progress is logged every min(maxMessages, 10000) records.
            long loggingInteval = Math.min(maxMessages, 10000);

            while (run) {
                ConsumerRecords<byte[], byte[]> records = consumer.poll(300);
                for (ConsumerRecord<byte[], byte[]> record : records) {
                    processRecord(record.value(), record.key());
                    count++;
                    if (count % loggingInteval == 0) {
                        LOG.info("Processed " + count + " messages from the offset topic");
                    }
                }
            }
        } catch (Exception e) {
            // Any error, including one while setting up, ends polling; the finally block still
            // closes the consumer.
            LOG.error("Error starting consumer offset poller", e);
        }
        finally {
            if (null != consumer) {
                consumer.close();
            }
        }
    }

    public synchronized List<ConsumerOffsetHolder> getOffsets(Consumer consumer) throws Exception {
        List<ConsumerOffsetHolder> ret = new ArrayList<>();
        LOG.info("Checking offsets for consumer " + consumer.getName());
        if (offsets.containsKey(consumer.getName())) {
            List<ConsumerOffsetHolder> list = offsets.get(consumer.getName());
            LOG.info("Found offset holders " + list.size());
            for(ConsumerOffsetHolder consumerOffsetHolder: list) {
                // Holders are copied, so callers can change the returned list without touching
                // poller state.
                ret.add(consumerOffsetHolder.copy());
            }
        }
        LOG.info("Got " + ret.size() + " offsets for consumer " + consumer.getName());
        return ret;
    }

    /**
     * Return consumers for the poller's group names that are not in the given list.
     * Matching ZooKeeper consumers in the given list are changed to dual.
     */
    public synchronized List<Consumer> getConsumers(ServerConnection serverConnection, List<Consumer> consumers)  {

        List<Consumer> ret = new ArrayList<>();

        LOG.info("Getting consumers from poller, poller consumers=" + groupNames + ", non-poller consumers=" + consumers);

        // A group not in the given list becomes a new KAFKA_KAFKA consumer bound to this
        // connection; one that is present is not added to the result.
        for (String groupName : groupNames) {
            Consumer consumer = KafkaMapper.findConsumer(consumers, groupName);
            if (null == consumer) {
                consumer = new Consumer(groupName, ConsumerType.KAFKA_KAFKA);
                consumer.setServerConnection(serverConnection);
                ret.add(consumer);
            }
            else {
                // If we found a group name from the offset poller, that also exists in the zookeeper consumers list,
                // change its type to dual
                if (consumer.getConsumerType().equals(ConsumerType.KAFKA_ZOOKEEPER)) {
                    consumer.setConsumerType(ConsumerType.DUAL);
                }
            }
        }

        return ret;
    }

    private synchronized void processRecord(byte[] value, byte[] key) {
        try {
            // Records without a key are ignored; a keyed record still adds its group name even
            // when the value is empty.
            if ( null != key && key.length > 0)  {
                OffsetTopicHelper.addConsumerGroups(ByteBuffer.wrap(key), groupNames);
                if (null != value && value.length > 0) {
                    OffsetTopicHelper.addConsumerOffset(offsets, ByteBuffer.wrap(key),value);
                }
            }
        } catch(Exception e) {
            // A bad record is logged and skipped so the polling loop keeps going.
            LOG.warn("Error processing message from __consumer_offsets", e);
        }
    }

    // Stop the polling loop.
    public void forceStop() {
        run = false;
    }
}
