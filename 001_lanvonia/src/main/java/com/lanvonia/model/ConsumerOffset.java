package com.lanvonia.model;

public class ConsumerOffset implements Comparable<ConsumerOffset> {

    protected Consumer consumer;
    protected Topic topic;
    protected Partition partition;
    protected Long start;
    protected Long end;
    protected Long offset;

    public ConsumerOffset(Consumer consumer, Topic topic, Partition partition, Long start, Long end, Long offset) {
        this.consumer = consumer;
        this.topic = topic;
        this.partition = partition;
        this.start = start;
        this.end = end;
        this.offset = offset;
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
        return Math.max(0L, end - offset);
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
        if (getConsumer().compareTo(other.getConsumer()) != 0) {
            return getConsumer().compareTo(other.getConsumer());
        }
        return getTopic().compareTo(other.getTopic());
    }

}
