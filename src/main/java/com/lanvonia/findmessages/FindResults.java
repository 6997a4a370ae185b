/*
 * Collects the outcome of one search run: the start time given at construction, the elapsed
 * milliseconds set afterwards, and one result per searched partition.
 */
package com.lanvonia.findmessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindResults
{
    private long timeTaken;
    private final Date start;    
    private final List<FindMessagesPartitionResult> partitionResults;

    public FindResults(Date _start)
    {
        start = _start;        
        partitionResults = new ArrayList<FindMessagesPartitionResult>();
    }

    public Date getStart()
    {
        return start;
    }

    public long getTimeTaken()
    {
        return timeTaken;
    }

    /**
     * Returns the live list, which MessageFinder appends to directly; the totals below are
     * recomputed from it on each call.
     */
    public List<FindMessagesPartitionResult> getPartitionResults()
    {
        return partitionResults;
    }

    public void setTimeTaken(long _timeTaken)
    {
        timeTaken = _timeTaken;
    }
    
    /**
     * Sums the per-partition message counts; with no partition results, both totals are 0.
     */
    public long getTotalMessagesSearched()
    {
        long ret = 0;
        for (FindMessagesPartitionResult partitionResult : partitionResults)
        {
            ret += partitionResult.getMessages();
        }
        return ret;
    }

    public long getTotalMessagesFound()
    {
        long ret = 0;
        for (FindMessagesPartitionResult partitionResult : partitionResults)
        {
            ret += partitionResult.getMatches().size();
        }
        return ret;
    }    
}
