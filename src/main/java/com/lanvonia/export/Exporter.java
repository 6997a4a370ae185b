/*
 * Runs one export by starting a background PartitionExporter for each requested partition, all
 * feeding a single ExportDirectoryWriter. It then polls every 50 ms until every exporter and the
 * writer are done, any of them reports an exception, or cancel is set. On cancel or error it stops
 * them all, then rethrows the first stored exception it finds. Otherwise it gathers each
 * partition's result into ExportResults. The settings must already hold a topic.
 */
package com.lanvonia.export;

import com.lanvonia.common.ProgressListener;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Exporter{

	private ExportSettings settings;
	private ProgressListener progressListener;
	private List<PartitionWrapper> partitions;
	/**
	 * Volatile so that a cancel set from another thread is seen by the polling loop in export().
	 */
	private volatile boolean cancel = false;
	private ExportResults exportResults;
	
	public Exporter(ExportSettings settings, ProgressListener progressListener, List<PartitionWrapper> partitions) {
		this.settings = settings;
		this.progressListener = progressListener;
		this.partitions = partitions;
	}

	public void export() throws Exception {
		Topic topic = settings.getTopic();
		List<PartitionExporter> exporters = new ArrayList<PartitionExporter>();
		List<IExportWriter> writers = new ArrayList<IExportWriter>();
		IExportWriter exportWriter = new ExportDirectoryWriter(settings);
		exportResults = new ExportResults(new Date());
		writers.add(exportWriter);
		for (PartitionWrapper wrapper : partitions) {
			Partition p = topic.getPartition(wrapper.getId().intValue());
			exporters.add(new PartitionExporter(p, exportWriter, settings));
		}
		for (PartitionExporter exporter : exporters) {
			exporter.startRunning();
		}

		boolean allCompleted = false;
		boolean exceptions = false;
		// Each pass checks completion first, then exceptions, then sleeps. With an empty partition
		// list allCompleted turns true only once the single writer reports done.
		while (false == cancel && false == allCompleted && false == exceptions) {
			allCompleted = allCompleted(exporters, writers);
			exceptions = exceptions(exporters, writers);
			Thread.sleep(50);
		}
		exportResults.setTimeTaken((System.currentTimeMillis() - exportResults.getStart().getTime()));
		if (cancel || exceptions) {
			for (PartitionExporter exporter : exporters) {
				exporter.cancel();
			}
			for (IExportWriter writer : writers) {
				writer.cancel();
			}
		}
		// Exporter exceptions are checked before the writer's. Only the first one found is thrown,
		// and any others are dropped.
		for (PartitionExporter exporter : exporters) {
			if (exporter.getException() != null) {
				throw exporter.getException();
			}
		}
		for (IExportWriter writer : writers) {
			if (writer.getException() != null) {
				throw writer.getException();
			}
		}
		
		// Also reached after a cancel with no exception, in which case the collected results may
		// hold partial counts.
		for (PartitionExporter exporter : exporters) {
			exportResults.getPartitionResults().add(exporter.getPartitionResult());
		}
		
		

	}

	private boolean exceptions(List<PartitionExporter> exporters, List<IExportWriter> writers) {
		for (PartitionExporter exporter : exporters) {
			if (exporter.getException() != null) {
				return true;
			}
		}
		for (IExportWriter writer : writers) {
			if (writer.getException() != null) {
				return true;
			}
		}
		return false;
	}

	private boolean allCompleted(List<PartitionExporter> exporters, List<IExportWriter> writers) {
		for (PartitionExporter exporter : exporters) {
			if (exporter.done() == false) {
				return false;
			}
		}
		for (IExportWriter writer : writers) {
			if (writer.done() == false) {
				return false;
			}
		}
		return true;
	}

	public ExportResults getResults() {
		return exportResults;
	}
	
	public void cancel() {
		cancel = true;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	

}
