package com.lanvonia.export;

import java.io.File;
import java.util.List;

import com.lanvonia.common.DataRow;
import com.lanvonia.common.FileUtils;
import com.lanvonia.model.Partition;

/**
 * Writes each row's key and value, as the settings ask, to files of the destination folder named by the
 * key and value file patterns.
 */
public class ExportDirectoryWriter implements IExportWriter {

	private final ExportSettings settings;
	private volatile boolean cancel;
	private volatile Exception exception;

	public ExportDirectoryWriter(ExportSettings settings) {
		this.settings = settings;
	}

	public synchronized void write(Partition partition, List<DataRow> dataRows) {
		if (cancel || null != exception)
			return;
		File directory = new File(settings.getDestinationDirectory());
		try {
			for (DataRow row : dataRows) {
				if (settings.exportKey() && row.hasKey())
					FileUtils.writeBinaryFile(row.getKey().getMessage(),
							new File(directory, settings.getKeyFileName(partition, row.getOffset())).getPath());
				if (settings.exportMessage())
					FileUtils.writeBinaryFile(row.getMessage().getMessage(),
							new File(directory, settings.getMessageFileName(partition, row.getOffset())).getPath());
			}
		} catch (Exception e) {
			exception = e;
		}
	}

	/** Each write is finished when it returns. */
	public boolean done() {
		return true;
	}

	public void cancel() {
		cancel = true;
	}

	public Exception getException() {
		return exception;
	}
}
