package com.lanvonia.importer;

/**
 * Finds the files to import, in its own thread.
 */
public interface IImportReader {

	void startRunning();

	boolean done();

	void cancel();

	Exception getException();
}
