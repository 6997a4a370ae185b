/*
 * Shows a modal progress dialog while a server connection is attempted in the background, and
 * keeps the outcome for the caller. show starts an AsyncServerConnector with a callback to done,
 * and opens the dialog only while the attempt is still running. done records success or the
 * exception, then closes the dialog if it is visible. After show returns, callers read connected()
 * and getException().
 */
package com.lanvonia.ui;

import com.lanvonia.common.AsyncServerConnector;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class AsyncConnectionDialog extends JDialog
{
	private Exception exception = null;

	protected JButton cancelButton;
	protected JProgressBar progress;

	private boolean connected = false;
	private Frame parentFrame = null;

	public AsyncConnectionDialog(Frame parent)
	{
		this(parent, null);
	}

	public AsyncConnectionDialog(Frame parent, ServerConnection conn)
	{
		// A null connection gives the generic title instead of naming the server.
		super(parent, conn == null ? "Connecting..." : "Connecting to " + conn.getName() + " ...", true);
		try
		{
			parentFrame = parent;
			init();
			pack();

			// Overrides the packed size with a fixed 280 by 150 dialog.
			setSize(new Dimension(280, 150));
			setLocationRelativeTo(parent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void init()
	{
		cancelButton = new JButton(I18NHelper.getUIString("adddriverdialog_cancelbutton"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				connected = false;
				dispose();
			}
		});

		JPanel progressPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		progress = new JProgressBar();
		progress.setIndeterminate(true);

		constraints.weightx = 1;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		progressPanel.setBorder(BorderFactory.createEtchedBorder());
		progressPanel.add(new JLabel("Connecting to the server", SwingConstants.CENTER), constraints);

		// The label stretches across the row, but the progress bar keeps its preferred size.
		constraints.fill = GridBagConstraints.NONE;
		progressPanel.add(progress, constraints);

		JPanel buttonPanel = new JPanel(new GridBagLayout());

		constraints.fill = GridBagConstraints.NONE;
		buttonPanel.add(cancelButton, constraints);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(progressPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}


	public void show(ServerConnection temp)
	{
		final AsyncServerConnector conn = new AsyncServerConnector(temp);
		Runnable done = new Runnable()
		{
			public void run()
			{
				AsyncConnectionDialog.this.done(conn);
			}
		};
		conn.connect(done);
		try
		{
			// When complete() reports true, the dialog is never opened. done disposes only a
			// showing dialog, so opening it after the callback had run would leave the modal call
			// blocked.
			if (!conn.complete())
			{
				// A modal setVisible(true) blocks here until done or the cancel button disposes
				// the dialog.
				super.setVisible(true);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void done(AsyncServerConnector conn)
	{
		if(conn.failed()){
			exception = conn.getException();
			connected = false;
		} else {
			// Always true in this branch, since failed() was just false.
			connected = !conn.failed();
		}

		if (isShowing())
		{
			dispose();
		}
	}

	/**
	* Check if we are able to connect.
	*/
	public boolean connected()
	{
		return connected;
	}

	public Exception getException()
	{
		return exception;
	}
}
