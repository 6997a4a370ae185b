/*
 * Runs a task on a new thread and passes the rows it produces to registered listeners. The task
 * reports rows through addData and finishes with setComplete. forceStop marks the loader complete
 * and makes later addData calls drop their rows, while setComplete still notifies listeners.
 */
package com.lanvonia.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for dynamic data loading implementations. 
 */
public class DynamicDataLoader implements Runnable {
	protected List<DynamicDataLoaderListener> listeners = new ArrayList<DynamicDataLoaderListener>();
	
	protected volatile boolean started = false;
	protected volatile boolean complete = true;
	protected volatile boolean forceStop = false;
	
	protected Runnable task = null;
	protected long key = 0;
	
	protected int notifyInterval = 200;

	
	/**
	 * Copies the list on each change, so a loop over listeners on the loading thread keeps
	 * iterating the old list without a ConcurrentModificationException.
	 */
	public void addListener(DynamicDataLoaderListener listener) {
		List<DynamicDataLoaderListener> temp = new ArrayList<DynamicDataLoaderListener>(listeners);
		temp.add(listener);
		
		listeners = temp;
	}
	
	public void removeListener(DynamicDataLoaderListener listener) {
		List<DynamicDataLoaderListener> temp = new ArrayList<DynamicDataLoaderListener>(listeners);
		temp.remove(listener);
		
		listeners = temp;
	}
	
	public long getKey() {
		return key;
	}

	/**
	 * Starts the thread first, then stores and returns a new random key for this run.
	 */
	public synchronized long newThread() {
		Thread th = new Thread(this, "Dynamic Data Loader");
		th.start(); 
		key = (long) (Math.random() * Long.MAX_VALUE);
		return key;
	}
	
	public void setTask(Runnable task) {
		this.task = task;
	}
	
	/**
	 * Resets the flags at the start of each run, so a forceStop from an earlier run is cleared.
	 */
	public void run() {
		started = true;
		complete = false;
		forceStop = false;
	
		if (null != task) {
			task.run();
		}
	}
	
	public void forceStop() {
		forceStop = true;
		complete = true;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean wasStopped() {
		return forceStop;
	}

	public void addData(List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		if (!forceStop) {
			for (DynamicDataLoaderListener dl : listeners) {
				dl.addData(this, newItems, dynamicDataLoaderStats);
			}
		}
	}
	
	public void setComplete(List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
		complete = true;
		for (DynamicDataLoaderListener listener : listeners) {
			listener.complete(this, newItems, dynamicDataLoaderStats);
		}
	}
	
	public int getNotifyInterval() {
		return notifyInterval;
	}
}
