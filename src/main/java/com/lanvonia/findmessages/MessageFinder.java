/*
 * Runs a find across the chosen partitions. find creates one PartitionFinder per wrapper and
 * starts them all. It then polls their state from the calling thread until all are done, one
 * reports an exception, or cancel is set from elsewhere. Afterwards it records the elapsed time,
 * cancels the rest if the run stopped early, and rethrows the first finder exception. Otherwise it
 * gathers each partition result into the FindResults returned by getResults.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.ProgressListener;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageFinder
{
    private static Logger LOG = LoggerFactory.getLogger(MessageFinder.class);

    private FindMessagesSettings settings;        
    private ProgressListener progressListener;
    private List<PartitionWrapper> partitions;    
    private FindResults results = null;
    /**
     * Volatile because cancel and setCancel are called from another thread while find loops
     * reading it.
     */
    private volatile boolean cancel = false;
        
    public MessageFinder(FindMessagesSettings _settings, ProgressListener _progressListener, List<PartitionWrapper> _partitions)
    {
        settings = _settings;        
        progressListener = _progressListener;
        partitions = _partitions;
    }
    
    public FindResults getResults()
    {
        return results;
    }
    
    public void find() throws Exception
    {
        Topic topic = settings.getTopic();        
        List<PartitionFinder> finders = new ArrayList<PartitionFinder>();
        LOG.info("Message finder starting for topic " + topic);

        // Results exist from the start of the run, so getResults returns an object with no
        // partition results while the search is still going.
        results = new FindResults(new Date());
        for (PartitionWrapper wrapper : partitions)
        {                
            // Wrapper ids are looked up on the settings' topic, so the wrappers are expected to
            // come from that same topic.
            Partition p = topic.getPartition(wrapper.getId().intValue());
            finders.add(new PartitionFinder(p, settings));
        }

        for (PartitionFinder temp : finders)
        {
            temp.startRunning();
        }
        
        // Poll until every finder is done, one fails, or the search is cancelled
        boolean allCompleted = false;
        boolean exceptions = false;
        while (false == cancel && false == allCompleted && false == exceptions)
        {
            allCompleted = allCompleted(finders);
            exceptions = exceptions(finders);
            Thread.sleep(50);
        }
                    
        // Elapsed time runs from the start Date through the end of polling.
        results.setTimeTaken(System.currentTimeMillis() - results.getStart().getTime());
        
        // After a cancel or a failure the remaining finders are told to stop; after a normal
        // finish this is skipped, since all are done.
        if (cancel || exceptions)
        {
            for (PartitionFinder exporter : finders)
            {
                exporter.cancel();
            }
        }

        // The first finder in list order with an exception wins, and in that case no partition
        // results are added.
        for (PartitionFinder finder : finders)
        {
            if (finder.getException() != null)
            {
                throw finder.getException();
            }                
        }            

        // Reached on completion or on a plain cancel, so a cancelled run still collects whatever
        // each finder produced.
        for (PartitionFinder finder : finders)
        {
            results.getPartitionResults().add(finder.getPartitionResult());
        }
        
        LOG.info("Message finder completed");
    }

    private boolean exceptions(List<PartitionFinder> exporters)
    {
        for (PartitionFinder partitionFinder : exporters)
        {
            if (partitionFinder.getException() != null)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * An empty finder list counts as completed, so a find with no partitions ends after the first
     * poll.
     */
    private boolean allCompleted(List<PartitionFinder> finders)
    {
        for (PartitionFinder finder : finders)
        {
            if (!finder.done())
            {
                return false;
            }
        }
        
        return true;
    }
    
    public void cancel()
    {
        cancel = true;
    }
    
    /**
     * find never resets the flag itself, so clearing it here is needed before this object can
     * search again after a cancel.
     */
    public void setCancel(boolean _cancel)
    {
        cancel = _cancel;
    }
}
