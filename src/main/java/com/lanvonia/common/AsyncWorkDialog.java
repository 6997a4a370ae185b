/*
 * Shows a modal progress dialog while a Runnable runs on a background AsyncWorker thread. show
 * starts the worker and then blocks in setVisible. The block ends when the worker's callback, run
 * on the event thread, records the outcome in done and disposes the dialog, or when Cancel
 * disposes it. While working, the task can call either stepCompleted method to update the labels
 * and learn from the return value whether Cancel was pressed. Afterwards the caller reads
 * completed and getException.
 */
package com.lanvonia.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A modal dialog with a cancel button that runs a background task. The dialog is
 * disposed when the task finishes in the background.
 */
public class AsyncWorkDialog extends JDialog implements ProgressListener {

	private static Logger LOG = LoggerFactory.getLogger(AsyncWorkDialog.class);
	private Exception exc = null;
	protected JButton cancelButton;
	protected JProgressBar progressBar;
	private boolean workCompleted = false;
	private String message;
	private JLabel messageLabel;
	private JLabel currentTaskLabel;
	/**
	 * Advanced once per call to the two-argument stepCompleted, on the event thread, and used as
	 * the numerator of the shown percentage.
	 */
	private int currentStep = 0;
	/**
	 * Set by the Cancel button and returned by each stepCompleted call, so the background task can
	 * poll for cancellation.
	 */
	private boolean cancelPressed = false;

	public AsyncWorkDialog(JDialog parent, String title, String message) {
		super(parent, title, true);

		try {
			this.message = message;
			init();
			this.pack();
			this.setSize(new Dimension(280, 150));
			this.setLocationRelativeTo(parent);
		} catch (Exception ex) {
			LOG.warn("Error creating work dialog", ex);
		}
	}

	public AsyncWorkDialog(JFrame parent, String title, String message) {
		super(parent, title, true);

		try {
			this.message = message;
			init();
			this.pack();
			this.setSize(new Dimension(280, 150));
			this.setLocationRelativeTo(parent);
		} catch (Exception ex) {
			LOG.warn("Error creating work dialog", ex);
		}
	}

	/**
	 * Queues the label update on the event thread and returns at once; a null description clears
	 * the task label. The flag is read on the calling thread, so it reflects only Cancel presses
	 * handled so far.
	 */
	public boolean stepCompleted(final String currentTaskDesc) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if (null != currentTaskDesc) {
					currentTaskLabel.setText(currentTaskDesc);
				} else {
					currentTaskLabel.setText("");
				}
			}
		});
		return cancelPressed;
	}

	public boolean stepCompleted(final int totalSteps, final String currentTaskDesc) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// Example: with totalSteps 4, the third call makes the step 3, giving 3/4*100 = 75
				// and a label ending in [75%]. Calls beyond the fourth are capped at 100.
				double percentage = ++currentStep;
				percentage /= totalSteps;
				percentage *= 100;

				if (percentage > 100) {
					percentage = 100;
				}

				messageLabel.setText(message + " [" + (int) percentage + "%]");

				if (null != currentTaskDesc) {
					currentTaskLabel.setText(currentTaskDesc);
				} else {
					currentTaskLabel.setText("");
				}
			}
		});
		return cancelPressed;
	}

	protected void init() {
		cancelButton = new JButton(I18NHelper.getUIString("adddriverdialog_cancelbutton"));
		JPanel progressPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		progressPanel.setBorder(BorderFactory.createEtchedBorder());

		messageLabel = new JLabel(message, JLabel.CENTER);
		currentTaskLabel = new JLabel("", JLabel.CENTER);

		progressPanel.add(messageLabel, constraints);
		progressPanel.add(currentTaskLabel, constraints);
		constraints.fill = GridBagConstraints.NONE;
		progressPanel.add(progressBar, constraints);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		constraints.fill = GridBagConstraints.NONE;
		buttonPanel.add(cancelButton, constraints);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(progressPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Acts only while the dialog is shown; it sets the flag the task polls and marks
				// the work as not completed.
				if (isVisible()) {
					cancelPressed = true;
					workCompleted = false;
					AsyncWorkDialog.this.dispose();
				}
			}
		});

	}

	/**
	 * Runs an asynchronous job. The dialog is disposed of when the task
	 * finishes.
	 */
	public void show(Runnable runnable) {
		final AsyncWorker worker = new AsyncWorker(runnable);
		Runnable r = new Runnable() {
			public void run() {
				done(worker);
			}
		};
		// The worker starts before the dialog is shown. If it has already finished, setVisible is
		// skipped. Otherwise the modal setVisible blocks this thread until done or Cancel disposes
		// the dialog.
		worker.work(r);

		try {
			if (!worker.complete()) {
				super.setVisible(true);
			}
		} catch (Exception ex) {
			LOG.warn("Exception", ex);
		}

	}

	/**
	 * Runs on the event thread through the worker's callback. A failure stores the exception,
	 * success marks the work completed, and the dialog is disposed only if it is showing.
	 */
	private void done(AsyncWorker worker) {
		if (worker.failed()) {
			exc = worker.getException();
			workCompleted = false;
		} else {
			workCompleted = !worker.failed();
		}

		if (this.isShowing()) {
			dispose();
		}
	}

	public boolean completed() {
		return workCompleted;
	}

	public Exception getException() {
		return exc;
	}

}
