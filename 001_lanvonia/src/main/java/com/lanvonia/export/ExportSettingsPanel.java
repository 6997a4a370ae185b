package com.lanvonia.export;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.ExportOffsetType;
import com.lanvonia.ui.IconHelper;
import com.lanvonia.ui.common.LongValidator;
import com.lanvonia.ui.common.QuickHelpButton;
import com.lanvonia.ui.common.UIUtils;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

public class ExportSettingsPanel extends JPanel {

	protected JDialog parentDialog;
	protected UserSettings userSettings;
	protected ExportSettings settings;

	protected JTextField directoryField;
	protected JCheckBox exportKeyCheck;
	protected JTextField keyPatternField;
	protected JCheckBox exportMessageCheck;
	protected JTextField messagePatternField;
	protected ValidatingField messageCountField;
	protected ExportPartitionsPanel partitionsPanel;
	protected JComboBox<ExportOffsetType> offsetCombo;

	public ExportSettingsPanel(JDialog parentDialog, ExportSettings settings) {
		this.parentDialog = parentDialog;
		this.settings = settings;
		this.userSettings = Environment.getEnv().getUserSettings();

		GridBagConstraints constraints = new GridBagConstraints();

		JPanel destinationPanel = new JPanel(new GridBagLayout());
		ImageIcon openIcon = IconHelper.getFileOpen();
		JButton openButton = UIUtils.setQueryPanelButton(new JButton(openIcon));
		destinationPanel
				.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_destination_directory")));
		directoryField = new JTextField("");
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.weightx = .1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		destinationPanel.add(directoryField, constraints);
		constraints.weightx = .1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		openButton.setPreferredSize(new Dimension(openIcon.getIconWidth() + 10, (int) directoryField.getPreferredSize()
				.getHeight()));
		openButton.setToolTipText(I18NHelper.getUIString("exportdialog_openbutton_tooltip"));
		openButton.addActionListener((ActionEvent e) -> {
			open();
		});
		destinationPanel.add(openButton, constraints);

		JPanel messagesPanel = new JPanel(new GridBagLayout());
		messagesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_messages")));
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;

		exportKeyCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_export_key"));
		exportKeyCheck.addChangeListener((ChangeEvent event) -> {
			setButtons();
		});
		messagesPanel.add(exportKeyCheck, constraints);
		messagesPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_key_pattern")), constraints);
		keyPatternField = new JTextField();
		messagesPanel.add(keyPatternField, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01;
		messagesPanel.add(new QuickHelpButton(this, "quickhelp_export_pattern"), constraints);

		exportMessageCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_export_message"));
		exportMessageCheck.addChangeListener((ChangeEvent event) -> {
			setButtons();
		});
		constraints.gridwidth = 1;
		messagesPanel.add(exportMessageCheck, constraints);
		constraints.weightx = 1;
		messagesPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_message_pattern")), constraints);
		messagePatternField = new JTextField();
		messagesPanel.add(messagePatternField, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01;
		messagesPanel.add(new QuickHelpButton(this, "quickhelp_export_pattern"), constraints);

		JPanel offsetsPanel = new JPanel(new GridBagLayout());
		offsetsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offsets")));
		constraints.gridwidth = 1;
		offsetsPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_messages_to_export")), constraints);
		offsetCombo = new JComboBox<ExportOffsetType>();
		offsetCombo.addItem(ExportOffsetType.FIRST);
		offsetCombo.addItem(ExportOffsetType.LAST);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetsPanel.add(offsetCombo, constraints);
		constraints.gridwidth = 1;
		offsetsPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_number_of_messages")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		messageCountField = new ValidatingField(new LongValidator(1, Long.MAX_VALUE, false));
		offsetsPanel.add(messageCountField, constraints);
		partitionsPanel = new ExportPartitionsPanel();

		setLayout(new GridBagLayout());

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = .01;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add(destinationPanel, constraints);
		add(messagesPanel, constraints);
		add(offsetsPanel, constraints);
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		add(partitionsPanel, constraints);

		init();

	}

	private void init() {
		exportMessageCheck.setSelected(true);
	}

	private void setButtons() {
		keyPatternField.setEditable(exportKeyCheck.isSelected());
		messagePatternField.setEditable(exportMessageCheck.isSelected());
	}

	public void load() {
		String directory;
		directory = userSettings.getStringSetting("dataexport_dest_dir");
		partitionsPanel.setWrappers(settings.getWrappers());
		directoryField.setText(StringUtils.allWhitespace(directory) ? "" : new File(directory).getAbsolutePath());
		keyPatternField.setText(userSettings.getStringSetting("dataexport_key_file_pattern"));
		messagePatternField.setText(userSettings.getStringSetting("dataexport_message_file_pattern"));
		exportKeyCheck.setSelected(userSettings.getBooleanSetting("dataexport_export_key"));
		exportMessageCheck.setSelected(userSettings.getBooleanSetting("dataexport_export_message"));
		messageCountField.setText(userSettings.getLongSetting("dataexport_message_ccount") + "");
		ExportOffsetType exportOffsetType = ExportOffsetType.valueOf(userSettings.getStringSetting("dataexport_offset_type"));
		offsetCombo.setSelectedItem(exportOffsetType);
	}

	public List<PartitionWrapper> getSelectedPartitions() {
		return partitionsPanel.getSelectedPartitions();
	}

	public void save() throws Exception {
		if (false == exportKeyCheck.isSelected() && false == exportMessageCheck.isSelected()) {
			throw new Exception(I18NHelper.getUIString("exportdialog_no_key_or_message"));
		}
		if (exportKeyCheck.isSelected()) {
			if (StringUtils.allWhitespace(keyPatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_no_key_pattern"));
			}
			if (false == validPattern(keyPatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_invalid_key_pattern"));
			}
		}
		if (exportMessageCheck.isSelected()) {
			if (StringUtils.allWhitespace(messagePatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_no_message_pattern"));
			}
			if (false == validPattern(messagePatternField.getText())) {
				throw new Exception(I18NHelper.getUIString("exportdialog_invalid_message_pattern"));
			}
		}
		if (exportKeyCheck.isSelected() && exportMessageCheck.isSelected()
				&& StringUtils.safeEquals(messagePatternField.getText(), keyPatternField.getText())) {
			throw new Exception(I18NHelper.getUIString("exportdialog_same_message_pattern"));
		}
		if (false == messageCountField.isValid()) {
			throw new Exception(I18NHelper.getUIString("exportdialog_invalid_message_count"));
		}

		if (StringUtils.allWhitespace(directoryField.getText())) {
			throw new Exception(I18NHelper.getUIString("exportdialog_nofileselected"));
		}

		Path p = Paths.get(directoryField.getText());
		if (false == Files.exists(p)) {
			throw new Exception(I18NHelper.getUIString("exportdialog_folder_doesnot_exists"));
		}
		if (false == Files.isDirectory(p)) {
			throw new Exception(I18NHelper.getUIString("exportdialog_folder_not_folder"));
		}

		List<PartitionWrapper> temp = getSelectedPartitions();
		if (temp.size() < 1) {
			throw new Exception(I18NHelper.getUIString("exportdialog_nopartitionselected"));
		}
		userSettings.getSetting("dataexport_export_key").setNewValue(exportKeyCheck.isSelected());
		userSettings.getSetting("dataexport_export_message").setNewValue(exportMessageCheck.isSelected());
		userSettings.getSetting("dataexport_dest_dir").setNewValue(directoryField.getText());
		userSettings.getSetting("dataexport_key_file_pattern").setNewValue(keyPatternField.getText());
		userSettings.getSetting("dataexport_message_file_pattern").setNewValue(messagePatternField.getText());
		userSettings.getSetting("dataexport_message_ccount").setNewValue(messageCountField.getNativeValue());
		ExportOffsetType exportOffsetType = (ExportOffsetType) offsetCombo.getSelectedItem();
		userSettings.getSetting("dataexport_offset_type").setNewValue(exportOffsetType.name());
	}

	protected boolean validPattern(String text) {
		if (text.contains("#pid#") && text.contains("#oid#")) {
			return true;
		}
		return false;
	}

	protected void open() {
		String file = directoryField.getText();

		JFileChooser chooser;
		if (file == null || file.trim().length() < 1) {
			chooser = new JFileChooser();
		} else {
			chooser = new JFileChooser(file);
		}
		chooser.setApproveButtonText(I18NHelper.getUIString("commonui_open"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		switch (chooser.showDialog(this, I18NHelper.getUIString("commonui_openfile"))) {
		case JFileChooser.APPROVE_OPTION:
			File outputFile = chooser.getSelectedFile();
			if (null != outputFile) {
				directoryField.setText(outputFile.getAbsolutePath());
			}
			break;
		default:
			break;

		}

	}

}
