package com.lanvonia.importer;

import com.lanvonia.export.ExportPartitionsPanel;

/**
 * The partitions to import into, each with a check box: the same table the export shows.
 */
public class ImportPartitionsPanel extends ExportPartitionsPanel {
}
