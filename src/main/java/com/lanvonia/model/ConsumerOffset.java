/*
 * Holds one consumer's position in one topic partition, along with the partition's start and end
 * offsets and an optional commit timestamp. Lag is derived from the end and the committed offset
 * only while the offset is active.
 */
package com.lanvonia.model;

import java.util.Date;

public class ConsumerOffset implements Comparable<ConsumerOffset> {

    protected Consumer consumer;
    protected Topic topic;
    protected Partition partition;
    protected Long start;
    protected Long end;
    protected Long offset;
    /**
     * Set only by the seven-argument constructor and null otherwise, in which case
     * getTimestampAsDate returns null.
     */
    protected Long timestamp;

    public ConsumerOffset(Consumer consumer, Topic topic, Partition partition, Long start, Long end, Long offset) {
        this.consumer = consumer;
        this.topic = topic;
        this.partition = partition;
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public ConsumerOffset(Consumer consumer, Topic topic, Partition partition, Long start, Long end, Long offset, Long timestamp) {
        this(consumer, topic, partition, start, end, offset);
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Date getTimestampAsDate() {
        return null == timestamp ? null : new Date(timestamp);
    }

    /** A removed or expired offset is written without a value. */
    public boolean isActive() {
        return null != offset && offset != OffsetTopicHelper.NO_OFFSET_INFORMATION;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public Topic getTopic() {
        return topic;
    }

    public Partition getPartition() {
        return partition;
    }

    public Long getLag() {
        // For example, end 100 and offset 95 give 5; an offset of 105 past the end gives 0, and an
        // inactive offset gives null.
        return isActive() ? Math.max(0L, end - offset) : null;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public Long getOffset() {
        return offset;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    @Override
    public int compareTo(ConsumerOffset other) {
        // Offsets order by consumer, then by topic; the partition is not compared, so two
        // partitions of one topic compare as 0.
        if (getConsumer().compareTo(other.getConsumer()) != 0) {
            return getConsumer().compareTo(other.getConsumer());
        }
        return getTopic().compareTo(other.getTopic());
    }

}
