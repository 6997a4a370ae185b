/*
 * Holds the tally for one partition during a search: how many messages were examined, the first
 * and highest offsets seen, and the matching rows. Instances sort by their partition.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.DataRow;
import com.lanvonia.model.Partition;

import java.util.ArrayList;
import java.util.List;

public class FindMessagesPartitionResult implements Comparable<FindMessagesPartitionResult> {
    private long messages = 0;
    /**
     * -1 means that no offset has been recorded yet; both offset fields keep -1 until setOffset is
     * first called.
     */
    private long firstOffset = -1;
    private long lastOffset = -1;
    private Partition partition;
    private List<DataRow> matches;

    public FindMessagesPartitionResult(Partition partition) {
        this.partition = partition;
        matches = new ArrayList<>();
    }

    public void increaseMessages() {
        messages++;
    }

    public long getMessages() {
        return messages;
    }

    public void addMatch(DataRow row) {
        matches.add(row);
    }

    public Partition getPartition() {
        return partition;
    }

    /**
     * firstOffset is the first value passed, not the smallest. lastOffset is the largest value
     * seen. For example, calls with 5, 3 and 9 give a first offset of 5 and a last offset of 9.
     */
    public void setOffset(long offset) {
        if (firstOffset == -1) {
            firstOffset = offset;
        }
        lastOffset = Math.max(lastOffset, offset);
    }

    @Override
    public int compareTo(FindMessagesPartitionResult o) {
        return this.partition.compareTo(o.getPartition());
    }

    public long getFirstOffset() {
        return firstOffset;
    }

    public long getLastOffset() {
        return lastOffset;
    }

    public List<DataRow> getMatches() {
        return matches;
    }
}
