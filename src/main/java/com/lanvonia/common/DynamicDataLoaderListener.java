/*
 * Receives rows from a DynamicDataLoader: addData for each batch, and complete for the final rows
 * and totals.
 */
package com.lanvonia.common;

import java.util.List;

public interface DynamicDataLoaderListener {
	public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats);
	public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats);
}
