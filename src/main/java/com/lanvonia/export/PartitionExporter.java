/*
 * Loads rows from one partition on its own thread through a DynamicDataLoader. It hands each batch
 * to the shared writer and tallies counts, sizes and offsets into a PartitionResult. The loader
 * calls addData for each batch and complete at the end, and either callback can store an error.
 * The running flag, which done() reports to the polling Exporter, is set before the thread starts
 * and is cleared on completion or failure.
 */
package com.lanvonia.export;

import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.model.Partition;

import java.util.List;

public class PartitionExporter extends Thread implements DynamicDataLoaderListener {

	private volatile boolean cancel;
	private volatile boolean running;
	private Partition partition;
	private DynamicDataLoader dynamicDataLoader;
	private IExportWriter exportWriter;
	private ExportSettings exportSettings;
	private PartitionResult partitionResult;
	private volatile Exception exception = null;

	public PartitionExporter(Partition partition, IExportWriter exportWriter, ExportSettings exportSettings) {
		this.dynamicDataLoader = new DynamicDataLoader();
		this.dynamicDataLoader.addListener(this);
		this.cancel = false;
		this.running = false;
		this.partition = partition;
		this.exportWriter = exportWriter;
		this.exportSettings = exportSettings;
		this.partitionResult = new PartitionResult(partition);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void cancel() {
		cancel = true;
		dynamicDataLoader.forceStop();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean done() {
		// A cancelled exporter counts as done at once, even if the loader is still delivering
		// rows.
		return cancel || (false == running);
	}

	public void startRunning() {
		// Set before start() so that done() cannot report true in the gap before run() begins.
		running = true;
		start();
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public void run() {
		try {
			DataLoadingOptions dataLoadingOptions = new DataLoadingOptions(exportSettings.getOffsetRequestType());
			dataLoadingOptions.setMaxRows(exportSettings.getMessageCount());
			// Returning from getDataRows does not clear running. done() only turns true after
			// complete(), a stored load error, a caught failure or a cancel.
			partition.getDataRows(dynamicDataLoader, dataLoadingOptions);
		} catch (Exception e) {
			exception = e;
			running = false;
		}
	}

	public PartitionResult getPartitionResult() {
		return partitionResult;
	}

	private void updateResults(List<DataRow> newItems) {
		for (DataRow newItem : newItems) {
			partitionResult.setOffset(newItem.getOffset());
			partitionResult.increaseMessages();
			partitionResult.increaseMessageSize(newItem.getMessage().getLength());
			if (newItem.hasKey()) {
				partitionResult.increaseKeySize(newItem.getKey().getLength());
			}
		}
	}

	@Override
	public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		// Callbacks from another loader, or arriving after finish or cancel, are ignored, so late
		// batches are neither written nor counted.
		if (loader != dynamicDataLoader || false == running || cancel) {
			return;
		}
		// A load error becomes a stored exception that the Exporter's poll picks up. The batch
		// that carried the error is not written.
		if (dynamicDataLoaderStats != null && dynamicDataLoaderStats.getThrowable() != null) {
			exception = new Exception("Error reading from partition " + partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());
			running = false;
			return;
		}
		exportWriter.write(partition, newItems);
		updateResults(newItems);
	}

	@Override
	public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		if (loader != dynamicDataLoader || false == running || cancel) {
			return;
		}
		if (dynamicDataLoaderStats != null && dynamicDataLoaderStats.getThrowable() != null) {
			exception = new Exception("Error reading from partition " + partition.getId() + ": " + dynamicDataLoaderStats.getThrowable().getMessage());
		} else {
			exportWriter.write(partition, newItems);
			updateResults(newItems);
		}
		// Cleared last, whether the final batch was written or failed, so done() turns true only
		// after the final write and tally.
		running = false;
	}

}
