/*
 * Searches one partition on a background thread, counting every message read and collecting those
 * the configured matcher accepts. startRunning sets running before start(). run asks the partition
 * to load rows through its own DynamicDataLoader, which reports batches to addData and the last
 * batch to complete on this object. The flags and exception are volatile so another thread can
 * poll done() and getException().
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.model.Partition;

import java.util.List;

public class PartitionFinder extends Thread implements DynamicDataLoaderListener {
    private  volatile boolean cancel = false;
    private volatile boolean running = false;

    private volatile Exception exception = null;
    private final Partition partition;
    private final DynamicDataLoader dynamicDataLoader;
    private final FindMessagesSettings findMessagesSettings;
    private final FindMessagesPartitionResult partitionResult;
    private final FindMessagesMatcher  matcher;


    public PartitionFinder(Partition partition, FindMessagesSettings findMessagesSettings) {

        this.dynamicDataLoader = new DynamicDataLoader();
        this.dynamicDataLoader.addListener(this);
        this.partition = partition;
        this.findMessagesSettings = findMessagesSettings;
        this.partitionResult = new FindMessagesPartitionResult(partition);
        this.matcher = findMessagesSettings.getMatcher();
    }

    public boolean isCancel() {
        return cancel;
    }

    public void cancel() {

        this.cancel = true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * True once cancelled, or once running was cleared by complete or an error; it is also true
     * before startRunning, since running starts false.
     */
    public boolean done() {
        return cancel || !running;
    }

    @Override
    public void run() {
        try {
            DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(this.findMessagesSettings.getOffsetRequestType());
            dataLoadingOptions.setMaxRows(this.findMessagesSettings.getMessageCount());
            this.partition.getDataRows(this.dynamicDataLoader, dataLoadingOptions);
        } catch (Exception e) {
            // A failure from getDataRows itself is kept for getException and clears running, so
            // done() turns true.
            this.exception = e;
            this.running = false;
        }

    }

    public void startRunning() {
        this.running = true;
        this.start();
    }

    public Exception getException() {
        return exception;
    }


    /**
     * For each row, records its offset as the latest seen and counts it, then adds it to the
     * matches if the matcher accepts it; three rows with one match raise the count by three and
     * the matches by one.
     */
    private void updateResults(List<DataRow> newItems) {
        for (DataRow newItem : newItems) {
            this.partitionResult.setOffset(newItem.getOffset());
            this.partitionResult.increaseMessages();
            if (this.matcher.matches(newItem)) {
                this.partitionResult.addMatch(newItem);
            }
        }
    }

    public FindMessagesPartitionResult getPartitionResult() {
        return this.partitionResult;
    }

    @Override
    public void addData(DynamicDataLoader user, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {

        // Callbacks from any other loader are ignored, and so are any that arrive after running
        // was cleared, so a batch after an error or completion does not change the result.
        if (user != this.dynamicDataLoader || !running) {
            return;
        }
        // An error in the loader stats stops the search with an exception naming the partition,
        // and the rows passed with it are not counted.
        if (null != dynamicDataLoaderStats && null != dynamicDataLoaderStats.getThrowable()) {
            this.exception = new Exception("Error reading from partition " + this.partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());
            this.running = false;
        } else {
            updateResults(newItems);
        }
    }

    @Override
    public void complete(DynamicDataLoader user, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
        if (user != this.dynamicDataLoader || !running) {
            return;
        }
        if (null != dynamicDataLoaderStats && null != dynamicDataLoaderStats.getThrowable()) {
            this.exception = new Exception("Error reading from partition " + this.partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());

        } else {
            updateResults(newItems);
        }
        // Cleared whether or not an error was reported, so done() returns true after the final
        // callback.
        this.running = false;
    }
}
