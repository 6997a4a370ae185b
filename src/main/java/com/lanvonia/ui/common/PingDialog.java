/*
 * Modal dialog that tests whether a TCP connection to host and port can be opened. ping() starts a
 * worker thread that connects, then blocks in setVisible until the worker or the Cancel button
 * disposes the dialog. Afterwards the caller reads isUserCancel and getException; a null exception
 * with no cancel means the connect succeeded.
 */
package com.lanvonia.ui.common;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import com.lanvonia.common.I18NHelper;

/**
 * Opens a TCP connection to host:port while showing that it does; the user may cancel.
 */
public class PingDialog extends JDialog {

	private static final int TIMEOUT_MS = 5000;

	private final String host;
	private final int port;
	/**
	 * These are volatile because the worker thread, the event thread and the caller of ping all
	 * read or write them.
	 */
	private volatile boolean userCancel;
	private volatile Exception exception;
	private volatile boolean finished;

	public PingDialog(Frame parent, String host, int port) {
		super(parent, I18NHelper.getUIString("pingdialog_title"), true);
		this.host = host;
		this.port = port;
		JLabel label = new JLabel(I18NHelper.getUIString("pingdialog_pinging", host, "" + port));
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JButton cancel = new JButton(I18NHelper.getUIString("commonui_cancel"));
		cancel.addActionListener(e -> {
			userCancel = true;
			dispose();
		});
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(cancel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// If the worker has already finished when the window opens, the dialog closes at
				// once so the modal wait still ends.
				if (finished)
					dispose();
			}
		});
	}

	/** Shows the dialog until the connection is made, fails, or the user cancels. */
	public void ping() {
		Thread worker = new Thread(() -> {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
			} catch (Exception e) {
				exception = e;
			}
			SwingUtilities.invokeLater(() -> {
				finished = true;
				dispose();
			});
		}, "Ping " + host);
		worker.start();
		setVisible(true);
		try {
			// After setVisible returns, this waits up to the timeout plus one second for the
			// worker, or only 1 ms after a cancel.
			worker.join(userCancel ? 1 : TIMEOUT_MS + 1000);
		} catch (InterruptedException e) {
			userCancel = true;
		}
	}

	public boolean isUserCancel() {
		return userCancel;
	}

	public Exception getException() {
		return exception;
	}
}
