/*
 * Accepts batches of rows per partition and exposes completion, cancellation and any stored
 * failure for polling.
 */
package com.lanvonia.export;

import com.lanvonia.common.DataRow;
import com.lanvonia.model.Partition;

import java.util.List;

public interface IExportWriter {
	public void write(Partition partition, List<DataRow> dataRows);
	public boolean done();
	public void cancel();
	public Exception getException();
}
