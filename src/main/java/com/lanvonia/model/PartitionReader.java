/*
 * Runs the read of one partition on its own thread and passes each batch of rows from a
 * DynamicDataLoader to the TopicReader. Row limits and the offset request type come from the
 * TopicReader. A failure is stored in exception and ends the running state, whether run throws it
 * or the loader reports it through stats. Cancelling stops the loader, and done turns true
 * straight away.
 */
package com.lanvonia.model;

import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;

import java.util.List;

public class PartitionReader extends Thread implements DynamicDataLoaderListener {

    /**
     * Cleared on error or completion. While it is false, both loader callbacks drop their data.
     */
    private volatile boolean running;

    private volatile boolean cancel;

    private Partition partition;

    private DynamicDataLoader dynamicDataLoader;

    private TopicReader topicReader;

    private volatile Exception exception = null;

    public PartitionReader(Partition partition, TopicReader topicReader) {
        this.cancel = false;
        this.running = false;
        this.partition = partition;
        this.topicReader = topicReader;
        this.dynamicDataLoader = new DynamicDataLoader();
        this.dynamicDataLoader.addListener(this);
    }

    /**
     * running is set before start(), so callbacks that arrive early are not discarded by their
     * running check.
     */
    public void startRunning() {
        this.running = true;
        this.start();
    }

    public Exception getException() {
        return exception;
    }

    public void run() {
        try {
            DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(topicReader.getOffsetRequestType());
            dataLoadingOptions.setMaxRows(topicReader.getMaxRows());
            partition.getDataRows(this.dynamicDataLoader, dataLoadingOptions);
        } catch (Exception e) {
            exception = e;
            running = false;
        }
    }

    public boolean isCancel() {
        return this.cancel;
    }

    public void cancel() {
        this.cancel = true;
        this.dynamicDataLoader.forceStop();
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * True once cancelled or no longer running, which also holds before startRunning is called.
     */
    public boolean done() {
        return this.cancel || !this.running;
    }

    @Override
    public void addData(DynamicDataLoader loader, List<DataRow> newItems,
                        DynamicDataLoaderStats dynamicDataLoaderStats) {
        // Ignores batches from any other loader and batches that arrive after an error or after
        // completion.
        if (loader != this.dynamicDataLoader || !this.running) {
            return;
        }
        if (null != dynamicDataLoaderStats && null != dynamicDataLoaderStats.getThrowable()) {
            // Only the throwable's message is kept, wrapped with the partition id. running is
            // cleared, so any later callbacks are ignored.
            exception = new Exception("Error reading from partition " + partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());
            running = false;
        } else {
            topicReader.addData(partition, newItems, dynamicDataLoaderStats);
        }
    }

    @Override
    public void complete(DynamicDataLoader loader, List<DataRow> newItems,
                         DynamicDataLoaderStats dynamicDataLoaderStats) {
        if (loader != this.dynamicDataLoader || !this.running) {
            return;
        }
        if (null != dynamicDataLoaderStats && null != dynamicDataLoaderStats.getThrowable()) {
            exception = new Exception("Error reading from partition " + partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());
        } else {
            topicReader.addData(partition, newItems, dynamicDataLoaderStats);
        }
        // Cleared even after the final batch is forwarded, so done becomes true.
        this.running = false;
    }
}
