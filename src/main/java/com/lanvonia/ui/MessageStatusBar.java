package com.lanvonia.ui;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.ValidatingField;

/**
 * The status of a message read (state, rows, time, bytes) and the row limit of the next read: per partition
 * when a whole topic is read, else for the partition. The limit is kept in the user settings.
 */
public class MessageStatusBar extends JPanel {

	protected JLabel statusLabel = new JLabel();
	protected JLabel rowsLabel = new JLabel();
	protected JLabel maxRowsLabel = new JLabel();
	protected ValidatingField maxRowsField = new ValidatingField(new IntegerValidator(1, Integer.MAX_VALUE, false));
	private boolean topicMode;

	public MessageStatusBar(boolean topicMode) {
		super(new FlowLayout(FlowLayout.LEFT, 10, 2));
		setBorder(BorderFactory.createEtchedBorder());
		maxRowsField.setColumns(6);
		add(statusLabel);
		add(rowsLabel);
		add(maxRowsLabel);
		add(maxRowsField);
		reloadMaxRows(topicMode);
	}

	private String maxRowsKey() {
		return topicMode ? UserSettings.KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION : UserSettings.KEY_BROWSERWINDOWS_MAXROWS;
	}

	public void reloadMaxRows(boolean topicMode) {
		this.topicMode = topicMode;
		maxRowsLabel.setText(I18NHelper.getUIString(topicMode ? "messagestatusbar_max_rows_per_partition" : "messagestatusbar_max_rows"));
		maxRowsField.setText(Environment.getEnv().getUserSettings().getIntSetting(maxRowsKey()) + "");
	}

	/** The row limit typed, which is kept; the kept one when the typed one is not valid. */
	public int getMaxRows() {
		UserSettings settings = Environment.getEnv().getUserSettings();
		if (maxRowsField.isValid())
			settings.getSetting(maxRowsKey()).setNewValue(maxRowsField.getNativeValueNoCheck());
		return settings.getIntSetting(maxRowsKey());
	}

	public void setText(Color color, String status, long rows, long timeMillis, long bytes, boolean complete) {
		statusLabel.setForeground(color);
		statusLabel.setText(status);
		StringBuilder b = new StringBuilder(I18NHelper.getUIString("messagestatusbar_rows", I18NHelper.formatLong(rows)));
		if (timeMillis >= 0)
			b.append("  ").append(I18NHelper.getUIString("messagestatusbar_time", I18NHelper.formatLong(timeMillis)));
		b.append("  ").append(I18NHelper.getUIString("messagestatusbar_bytes", I18NHelper.formatLong(bytes)));
		rowsLabel.setText(b.toString());
		maxRowsField.setEnabled(complete);
	}
}
