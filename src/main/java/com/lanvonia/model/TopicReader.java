/*
 * Starts one PartitionReader per partition of the topic, each running in its own thread, and waits
 * for all of them while the readers push rows back through addData. addData and stats share the
 * running row and byte totals under this object's lock, because the readers call in from their own
 * threads. Once every reader is done, read tells the loader it is complete, with the first error
 * found.
 */
package com.lanvonia.model;

import java.util.ArrayList;
import java.util.List;

import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.enums.OffsetRequestType;

/**
 * Reads every partition of a topic at once, a PartitionReader each, and hands the rows on to one loader.
 */
public class TopicReader {

	private final Topic topic;
	private final DataLoadingOptions options;
	private final DynamicDataLoader loader;
	private final long startTime = System.currentTimeMillis();
	private long totalRows;
	private long totalBytes;

	public TopicReader(Topic topic, DataLoadingOptions options, DynamicDataLoader loader) {
		this.topic = topic;
		this.options = options;
		this.loader = loader;
	}

	public OffsetRequestType getOffsetRequestType() {
		return options.getOffsetRequestType();
	}

	public long getMaxRows() {
		return options.getMaxRows();
	}

	/** Reads until each partition is done or the loader is stopped. */
	public void read() {
		List<PartitionReader> readers = new ArrayList<>();
		Exception exception = null;
		try {
			for (Partition partition : topic.getPartitions(false)) {
				PartitionReader reader = new PartitionReader(partition, this);
				readers.add(reader);
				reader.startRunning();
			}
			boolean done = false;
			// Polls every 50 ms; the loop ends only when every reader reports done in the same
			// pass.
			while (!done) {
				Thread.sleep(50);
				done = true;
				for (PartitionReader reader : readers) {
					// A stopped loader cancels each reader, but the loop still waits for each to
					// report done.
					if (loader.wasStopped())
						reader.cancel();
					done = done && reader.done();
				}
			}
			// Only the first error, in partition order, is passed on.
			for (PartitionReader reader : readers) {
				if (null == exception)
					exception = reader.getException();
			}
		} catch (Exception e) {
			exception = e;
			// An interruption of the sleep or another failure cancels all readers without waiting
			// for them.
			for (PartitionReader reader : readers)
				reader.cancel();
		}
		// Called exactly once, with no rows and the final totals, whether reading succeeded or
		// failed.
		loader.setComplete(new ArrayList<>(), stats(exception));
	}

	private synchronized DynamicDataLoaderStats stats(Throwable throwable) {
		return new DynamicDataLoaderStats(totalRows, System.currentTimeMillis() - startTime, throwable, totalBytes);
	}

	public synchronized void addData(Partition partition, List<DataRow> newItems, DynamicDataLoaderStats stats) {
		if (newItems.isEmpty())
			return;
		totalRows += newItems.size();
		// Counts only the value bytes, not the key bytes.
		for (DataRow row : newItems)
			totalBytes += row.getMessage().getLength();
		// The rows are passed on as a copy, so the caller may reuse its list.
		loader.addData(new ArrayList<>(newItems), stats(null));
	}
}
