/*
 * Runs a ServerConnection's connect call on a new thread, then queues a callback on the Swing
 * event thread whether the connect succeeded or threw. The caller starts it with connect and reads
 * failed, getException and complete inside that callback.
 */
package com.lanvonia.common;

import com.lanvonia.model.ServerConnection;

import javax.swing.SwingUtilities;

/**
 * Class for asynchronously connecting to a Kafka server
 */
public class AsyncServerConnector implements Runnable {
	private ServerConnection server;
	private Exception exception = null;
	private boolean running = true;
	private Runnable callback;
	
	public AsyncServerConnector(ServerConnection server) {
		this.server = server;
	}
	
	public void connect(Runnable callback)  {
		Thread th = new Thread(this);
		running = true;
		exception = null;
		this.callback = callback;
		th.start();
	}

	
	public void run() {
		try {
			if (running) {
				server.connect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			exception = ex;
		}
		
		// Cleared before the callback is queued, so complete already reports true when the
		// callback runs.
		running = false;
		SwingUtilities.invokeLater(callback);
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
