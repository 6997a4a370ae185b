package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.model.Partition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddMessageDialog extends JDialog {
	private static final String dialogKey = "add_message";

	private static Logger LOG = LoggerFactory.getLogger(AddMessageDialog.class);
	protected Partition partition;
	protected MessagePanel keyPanel;
	protected MessagePanel messagePanel;

	public AddMessageDialog(Frame parent, Partition partition) {
		super(parent, I18NHelper.getUIString("addmessagedialog_title"), true);

		this.partition = partition;

		try {
			init();

			pack();

			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.6, parent);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent ev) {
					wantToExit();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void wantToExit() {
		if (!StringUtils.allWhitespace(dialogKey)) {
			Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		}

		dispose();
	}

	protected void init() {
		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, true), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

		JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
		JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		okButton.addActionListener(e -> {
			save();
		});

		cancelButton.addActionListener(e -> {
			wantToExit();
		});

		JPanel controlPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		MessageEntryMethod keyType = partition.getTopic().getKeyDecoder().getMessageEntryMethod();
		MessageEntryMethod messageType = partition.getTopic().getMessageDecoder().getMessageEntryMethod();

		keyPanel = new MessagePanel(keyType);
		constraints.weightx = 1;
		constraints.weighty = .01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		keyPanel.setPreferredSize(new Dimension(600, 160));
		keyPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_key")));
		if (hasKey()) {
			controlPanel.add(keyPanel, constraints);
		}

		messagePanel = new MessagePanel(messageType);
		constraints.weightx = 1;
		constraints.weighty = .01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		messagePanel.setPreferredSize(new Dimension(600, 160));
		messagePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_message")));
		controlPanel.add(messagePanel, constraints);

		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		controlPanel.add(new JPanel(), constraints);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(controlPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(okButton);
	}

	private boolean hasKey() {
		return partition.getTopic().hasKey();
	}

	private void save() {
		try {
			byte[] key = hasKey() ? this.keyPanel.getValue() : null;
			byte[] message = this.messagePanel.getValue();

			Long offset = partition.addMessage(key, message);
			int iSelection;

			if (null != offset) {
				iSelection = MessageDialog.showConfirmDialog(this, "messagepanel_success_adding", "commonui_success", JOptionPane.OK_OPTION,
						offset);
			} else {
				iSelection = MessageDialog.showConfirmDialog(this, "messagepanel_success_adding_no_offset", "commonui_success",
						JOptionPane.OK_OPTION);

			}

			if (iSelection == 1) {
				wantToExit();
			}
		} catch (Exception ex) {
			LOG.warn("Error adding message", ex);
			MessageDialog.showExceptionDialog(this, ex, "messagepanel_exception_adding");
		}
	}
}
