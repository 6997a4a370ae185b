/*
 * Runs a task once on a new thread and catches any Exception it throws, then queues the callback,
 * if not null, on the Swing event thread. complete turns true once the task has ended, and failed
 * and getException report a thrown exception.
 */
package com.lanvonia.common;

import javax.swing.SwingUtilities;

/**
 * Class for performing some work in the background. 
 */
public class AsyncWorker implements Runnable {
	
	private Runnable task;
	
	private Exception exception = null;
	private boolean running = true;
	private Runnable callback;
	
	public AsyncWorker(Runnable task) {
		this.task = task;
	}
	
	public void work(Runnable callback)  {
		Thread th = new Thread(this);
		running = true;
		exception = null;
		this.callback = callback;
		th.start();
	}

	
	public void run() {
		try {
			if (running) {
				task.run();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			exception = ex;
		}
		
		running = false;
		
		if (null != callback) {
			SwingUtilities.invokeLater(callback);
		}
	}
	
	public Exception getException() {
		return exception;
	}
	
	public boolean failed() {
		return exception != null;
	}

	public boolean complete() {
		return !running;
	}
	
}
