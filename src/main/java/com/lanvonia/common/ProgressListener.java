package com.lanvonia.common;

/**
 * Told of each step of a long task; answers true when the user wants the task cancelled.
 */
public interface ProgressListener {

	boolean stepCompleted(String currentTaskDesc);

	/**
	 * Each call counts one more step out of totalSteps.
	 */
	boolean stepCompleted(int totalSteps, String currentTaskDesc);
}
