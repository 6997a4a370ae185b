package com.lanvonia.importer;

import java.io.File;
import java.util.ArrayList;

import com.lanvonia.common.FileUtils;
import com.lanvonia.model.Partition;

/**
 * Puts the key and value files given to it on one partition, one message a pair, and counts them.
 */
public class PartitionImporter {

	private final Partition partition;
	private final ImportSettings settings;
	private long messages;

	public PartitionImporter(Partition partition, ImportSettings settings) {
		this.partition = partition;
		this.settings = settings;
	}

	public Partition getPartition() {
		return partition;
	}

	public long getMessages() {
		return messages;
	}

	/** Adds one message; a missing key or value file gives a message without it. */
	public void imp(ImportFile keyFile, ImportFile valueFile) throws Exception {
		partition.addMessage(read(keyFile), read(valueFile), new ArrayList<>());
		messages++;
	}

	private byte[] read(ImportFile file) throws Exception {
		return null == file ? null : FileUtils.readBinaryFile(new File(settings.getSourceDirectory(), file.getName()).getPath());
	}
}
