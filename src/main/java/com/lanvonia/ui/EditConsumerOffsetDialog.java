/*
 * Modal dialog that shows a consumer offset's topic, partition and allowed range, with a field for
 * the new offset. OK commits the value to the cluster through the consumer's connection, then
 * updates the ConsumerOffset model, sets the updated flag and closes; an error is shown and the
 * dialog stays open. Since the dialog is modal, a caller can read isAllUpdated once setVisible
 * returns.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.ui.common.LongValidator;
import com.lanvonia.ui.common.ValidatingField;

/**
 * Changes a Kafka consumer group's committed offset on one partition, between the partition's first and last.
 */
public class EditConsumerOffsetDialog extends JDialog {

	protected ConsumerOffset consumerOffset;
	protected ValidatingField offsetField;
	private boolean allUpdated;

	public EditConsumerOffsetDialog(Frame parent, ConsumerOffset consumerOffset) {
		super(parent, I18NHelper.getUIString("editconsumeroffsetdialog_title"), true);
		this.consumerOffset = consumerOffset;
		// The validator's bounds come from the offset's start and end, which are also shown as the
		// range.
		offsetField = new ValidatingField(new LongValidator(consumerOffset.getStart(), consumerOffset.getEnd(), false));
		offsetField.setText(consumerOffset.getOffset() + "");
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel(I18NHelper.getUIString("commonui_topic")));
		fields.add(new JLabel(consumerOffset.getTopic().getName()));
		fields.add(new JLabel(I18NHelper.getUIString("commonui_partition")));
		fields.add(new JLabel(consumerOffset.getPartition().getId() + ""));
		fields.add(new JLabel(I18NHelper.getUIString("editconsumeroffsetdialog_range")));
		fields.add(new JLabel(consumerOffset.getStart() + " - " + consumerOffset.getEnd()));
		fields.add(new JLabel(I18NHelper.getUIString("commonui_offset")));
		fields.add(offsetField);
		JButton okButton = new JButton(I18NHelper.getUIString("commonui_ok"));
		okButton.addActionListener(e -> save());
		JButton cancelButton = new JButton(I18NHelper.getUIString("commonui_cancel"));
		cancelButton.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	protected void save() {
		try {
			long offset = (Long) offsetField.getNativeValue();
			// The cluster update runs first; the model offset and the flag change only if it
			// succeeds, so a failed commit leaves both untouched.
			consumerOffset.getConsumer().getServerConnection().updateConsumerOffset(consumerOffset.getConsumer(),
					consumerOffset.getTopic(), consumerOffset.getPartition(), offset);
			consumerOffset.setOffset(offset);
			allUpdated = true;
			dispose();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/** Whether the new offset was committed. */
	public boolean isAllUpdated() {
		return allUpdated;
	}
}
