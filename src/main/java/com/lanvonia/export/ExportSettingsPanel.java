/*
 * Builds the export form from four stacked panels: destination, key and value patterns, offsets
 * with message count, and partitions. load() copies user settings and the ExportSettings wrappers
 * into the controls; save() checks the controls in a fixed order, throws an Exception with a
 * localized message at the first problem, and writes user settings only once every check passes.
 */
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

public class ExportSettingsPanel extends JPanel
{
	protected JDialog                 	 parentDialog;
	protected UserSettings            	 userSettings;
	protected ExportSettings          	 settings;

	protected JTextField               	 directoryField;
	protected JCheckBox                	 exportKeyCheck;
	protected JTextField             	 keyPatternField;
	protected JCheckBox                	 exportMessageCheck;
	protected JTextField              	 valuePatternField;
	protected ValidatingField        	 messageCountField;
	protected ExportPartitionsPanel  	 partitionsPanel;
	protected JComboBox<ExportOffsetType>	 offsetCombo;

	public ExportSettingsPanel(JDialog parentDialog, ExportSettings settings)
	{
		this.parentDialog = parentDialog;
		this.settings = settings;
		userSettings = Environment.getEnv().getUserSettings();
	
		JButton openButton;
		JPanel destinationPanel;
		JPanel messagesPanel;
		JPanel offsetsPanel;
		// One constraints object is reused for every add; GridBagLayout copies the constraints at
		// add time, so each component keeps the values set just before its add.
		GridBagConstraints constraints = new GridBagConstraints();

		destinationPanel = new JPanel(new GridBagLayout());
		
		ImageIcon openIcon = IconHelper.getFileOpen();
		openButton = UIUtils.setQueryPanelButton( new JButton( openIcon ));

		destinationPanel.setBorder( BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_destination_directory"))); 
		directoryField = new JTextField("");
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.weightx = 0.1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		// The text field gets weightx 1 and fills its cell, taking the spare width, while the
		// button after it has REMAINDER width and closes the row.
		destinationPanel.add(directoryField, constraints);
		constraints.weightx = 0.1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		openButton.setPreferredSize(new Dimension(openIcon.getIconWidth() + 10, (int)directoryField.getPreferredSize().getHeight()));
		openButton.setToolTipText(I18NHelper.getUIString("exportdialog_openbutton_tooltip"));
		openButton.addActionListener(Event -> open() );
		destinationPanel.add(openButton, constraints);

		messagesPanel = new JPanel(new GridBagLayout());
		messagesPanel.setBorder( BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_messages"))); 
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		exportKeyCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_export_key"));
		// A ChangeListener runs on every model change of the checkbox, not just on ticking;
		// setButtons only copies the current state, so repeated calls are harmless.
		exportKeyCheck.addChangeListener(Event -> setButtons());
		// Each messages row is checkbox, label, pattern field, then a help button whose REMAINDER
		// width ends the row.
		messagesPanel.add(exportKeyCheck, constraints);
		messagesPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_key_pattern")), constraints);
		keyPatternField = new JTextField();
		messagesPanel.add(keyPatternField, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01;
		messagesPanel.add(new QuickHelpButton(this, "quickhelp_export_pattern"), constraints);
		exportMessageCheck = new JCheckBox(I18NHelper.getUIString("exportdialog_export_message"));
		exportMessageCheck.addChangeListener(Event -> setButtons());
		constraints.gridwidth = 1;
		messagesPanel.add(exportMessageCheck, constraints);
		constraints.weightx = 1.0;
		messagesPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_message_pattern")), constraints);
		valuePatternField = new JTextField();
		messagesPanel.add(valuePatternField, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01;
		messagesPanel.add(new QuickHelpButton(this, "quickhelp_export_pattern"), constraints);
		
		offsetsPanel = new JPanel(new GridBagLayout());
		offsetsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offsets")));
		constraints.gridwidth = 1;
		offsetsPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_messages_to_export")), constraints);
		// Only FIRST and LAST are offered; the combo is not editable and the first added item
		// becomes the selection, so save() finds a selected item.
		offsetCombo = new JComboBox<ExportOffsetType>();
		offsetCombo.addItem(ExportOffsetType.FIRST);
		offsetCombo.addItem(ExportOffsetType.LAST);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		offsetsPanel.add(offsetCombo, constraints);
		constraints.gridwidth = 1;
		offsetsPanel.add(new JLabel(I18NHelper.getUIString("exportdialog_number_of_messages")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// Built with bounds 1 and Long.MAX_VALUE; save() refuses the form when the field's
		// isValid() is false.
		messageCountField = new ValidatingField(new LongValidator(1L, Long.MAX_VALUE, false));
		offsetsPanel.add(messageCountField, constraints);

		partitionsPanel = new ExportPartitionsPanel();

		setLayout(new GridBagLayout());

		// The first three panels stretch across but take only a small share of extra height; the
		// partitions panel, added with weighty 1 and full fill, absorbs the rest.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0.01;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		add(destinationPanel, constraints);
		add(messagesPanel, constraints);
		add(offsetsPanel, constraints);

		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		add(partitionsPanel, constraints);
	
		// do any last-minute stuff
		init();
	}
	
	/**
	 * Runs after the listeners are attached, so ticking the message box fires setButtons: the key
	 * pattern field becomes read-only and the value pattern field stays editable until load() sets
	 * the stored states.
	 */
	private void init()
	{
		exportMessageCheck.setSelected(true);
	}
	
	private void setButtons()
	{
		keyPatternField.setEditable(exportKeyCheck.isSelected());
		valuePatternField.setEditable(exportMessageCheck.isSelected());
	}
	
	/**
	 * Call after the ExportSettings topic is set; before that its wrapper list is empty and the
	 * table shows no rows. Setting the checkboxes here fires their listeners, so pattern
	 * editability follows the loaded values.
	 */
	public void load()
	{
		String directory = userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_DEST_DIR);
		
		partitionsPanel.setWrappers(settings.getWrappers());
		// A blank stored directory shows as an empty field; otherwise a relative stored path is
		// shown resolved against the working directory.
		directoryField.setText(StringUtils.allWhitespace(directory)? "" : (new File(directory)).getAbsolutePath());
		keyPatternField.setText(userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_KEY_FILE_PATTERN));
		valuePatternField.setText(userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_VALUE_FILE_PATTERN));
		exportKeyCheck.setSelected(userSettings.getBooleanSetting(UserSettings.KEY_DATAEXPORT_EXPORT_KEY));
		exportMessageCheck.setSelected(userSettings.getBooleanSetting(UserSettings.KEY_DATAEXPORT_EXPORT_MESSAGE));
		messageCountField.setText(userSettings.getLongSetting(UserSettings.KEY_DATAEXPORT_MESSAGE_COUNT) + "");

		// The stored value is the enum name written by save(), and valueOf throws for an unknown
		// name; a constant the non-editable combo does not hold leaves its selection unchanged.
		ExportOffsetType exportOffsetType = ExportOffsetType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAEXPORT_OFFSET_TYPE));
		offsetCombo.setSelectedItem(exportOffsetType);
	}

	public List<PartitionWrapper> getSelectedPartitions()
	{
		return (partitionsPanel.getSelectedPartitions());
	}

	/**
	 * Every check runs before any setting is written, so a thrown Exception leaves the stored
	 * settings untouched.
	 */
	public void save() throws Exception
	{
		if (!exportKeyCheck.isSelected() && !exportMessageCheck.isSelected())
		{
			throw(new Exception(I18NHelper.getUIString("exportdialog_no_key_or_message")));
		}
		
		// A pattern is checked only for a part being exported; an unticked part's pattern is not
		// validated but is still saved below.
		if (exportKeyCheck.isSelected())
		{
			// is the key pattern blank?
			if (StringUtils.allWhitespace(keyPatternField.getText()))
			{
				throw(new Exception(I18NHelper.getUIString("exportdialog_no_key_pattern")));
			}

			if (!validPattern(keyPatternField.getText()))
			{
				throw(new Exception(I18NHelper.getUIString("exportdialog_invalid_key_pattern")));
			}
		}
		
		if (exportMessageCheck.isSelected())
		{
			// is the value pattern blank?
			if (StringUtils.allWhitespace(valuePatternField.getText()))
			{
				throw(new Exception(I18NHelper.getUIString("exportdialog_no_message_pattern")));
			}

			if (!validPattern(valuePatternField.getText()))
			{
				throw(new Exception(I18NHelper.getUIString("exportdialog_invalid_message_pattern")));
			}
		}
		
		// if both files are being saved, the patterns must differ (otherwise, one replaces the other)
		if (exportKeyCheck.isSelected() && exportMessageCheck.isSelected())
		{
			// Example: both fields set to #pid#_#oid#.bin make getFileName return the same name
			// for the key and the value of one message.
			if (StringUtils.safeEquals(valuePatternField.getText(), keyPatternField.getText()))
			{
				throw(new Exception(I18NHelper.getUIString("exportdialog_same_message_pattern")));
			}
		}
		
		if (!this.messageCountField.isValid())
		{
			throw(new Exception(I18NHelper.getUIString("exportdialog_invalid_message_count")));
		}

		if (StringUtils.allWhitespace(directoryField.getText()))
		{
			throw(new Exception(I18NHelper.getUIString("exportdialog_nofileselected")));
		}

		// does the folder exist, and is it a folder?
		Path p = Paths.get(directoryField.getText());
		
		if (!Files.exists(p))
		{
			throw(new Exception(I18NHelper.getUIString("exportdialog_folder_doesnot_exists")));
		}
		else if (!Files.isDirectory(p))
		{
			throw(new Exception(I18NHelper.getUIString("exportdialog_folder_not_folder")));
		}
		
		// do we have at least one partition selected?
		List<PartitionWrapper> temp = getSelectedPartitions();
		
		if (temp.size() < 1)
		{
			throw(new Exception(I18NHelper.getUIString("exportdialog_nopartitionselected")));
		}
		
		// cool - we can save
		this.userSettings.getSetting(UserSettings.KEY_DATAEXPORT_EXPORT_KEY).setNewValue(exportKeyCheck.isSelected());
		this.userSettings.getSetting(UserSettings.KEY_DATAEXPORT_EXPORT_MESSAGE).setNewValue(exportMessageCheck.isSelected());
		this.userSettings.getSetting(UserSettings.KEY_DATAEXPORT_DEST_DIR).setNewValue(directoryField.getText());
		this.userSettings.getSetting(UserSettings.KEY_DATAEXPORT_KEY_FILE_PATTERN).setNewValue(keyPatternField.getText());
		this.userSettings.getSetting(UserSettings.KEY_DATAEXPORT_VALUE_FILE_PATTERN).setNewValue(valuePatternField.getText());
		this.userSettings.getSetting(UserSettings.KEY_DATAEXPORT_MESSAGE_COUNT).setNewValue(messageCountField.getNativeValue());	
		ExportOffsetType exportOffsetType = (ExportOffsetType) offsetCombo.getSelectedItem();
		// Stored by enum name, the form that load() and ExportSettings.getOffsetRequestType parse
		// with valueOf.
		this.userSettings.getSetting(UserSettings.KEY_DATAEXPORT_OFFSET_TYPE).setNewValue(exportOffsetType.name());	
	}
	
	/**
	 * Both tokens must appear because getFileName fills #pid# with the partition id and #oid# with
	 * the offset; key_#pid#.bin lacks #oid# and is rejected, since every message of a partition
	 * would get the same name.
	 */
	protected boolean validPattern(String s)
	{
		if (s.contains("#pid#") && s.contains("#oid#"))
		{
			return (true);
		}
		else
		{
			return (false);
		}
		
	}
	
	/**
	 * Opens a directories-only chooser that starts at the current field text when that is not
	 * blank; approving a directory puts its absolute path into the field, and cancel or error
	 * results leave the field as it was.
	 */
	protected void open()
	{
		String file = directoryField.getText();
		
		JFileChooser chooser = (file == null || file.trim().length() < 1)? new JFileChooser() : new JFileChooser(file);

		chooser.setApproveButtonText(I18NHelper.getUIString("commonui_open"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));

		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		switch (chooser.showDialog(this, I18NHelper.getUIString("commonui_openfile")))
		{
			case JFileChooser.APPROVE_OPTION:
				{
					File outputFile = chooser.getSelectedFile();

					if (null != outputFile)
					{
						directoryField.setText(outputFile.getAbsolutePath());
					}

					break;
				}
		}
	}
}
