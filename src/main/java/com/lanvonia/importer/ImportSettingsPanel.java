/*
 * Swing panel where the user picks a source directory, chooses to import keys, values or both with
 * a file-name pattern for each, and selects partitions. load copies the stored user settings and
 * the settings object's partition wrappers into the widgets. save checks the input and only then
 * writes it back to user settings, throwing an exception with a localised message on the first
 * problem. One GridBagConstraints object is reused for every add, so each value set on it stays in
 * force for later components until changed.
 */
package com.lanvonia.importer;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.ui.IconHelper;
import com.lanvonia.ui.common.QuickHelpButton;
import com.lanvonia.ui.common.UIUtils;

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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportSettingsPanel extends JPanel {

    protected JDialog parentDialog;
    protected UserSettings userSettings;


    protected ImportSettings settings;

    protected JTextField directoryField;

    protected JCheckBox importKeyCheck;
    protected JTextField keyPatternField;

    protected JCheckBox importValueCheck;
    protected JTextField valuePatternField;

    protected ImportPartitionsPanel partitionsPanel;

    public ImportSettingsPanel(JDialog parentDialog, ImportSettings settings) {
        this.parentDialog = parentDialog;
        this.settings = settings;
        this.userSettings = Environment.getEnv().getUserSettings();

        GridBagConstraints gc = new GridBagConstraints();

        JPanel dirPanel = new JPanel(new GridBagLayout());

        ImageIcon openImage = IconHelper.getFileOpen();
        JButton openButton = UIUtils.setQueryPanelButton(new JButton(openImage));

        dirPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_source_directory")));
        directoryField = new JTextField("");

        // gridwidth 1 keeps the text field in the same row as the button, and weightx 1.0, set
        // after 0.1, lets it take the spare width.
        gc.insets = new Insets(2, 2, 2, 2);
        gc.weightx = 0.1;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridwidth = 1;
        gc.weightx = 1.0;
        dirPanel.add(directoryField, gc);

        gc.weightx = 0.1;
        gc.fill = GridBagConstraints.NONE;
        // REMAINDER makes the button the last cell of its row.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        // The button is as wide as the icon plus 10 pixels and as tall as the text field's
        // preferred height, so the two line up.
        openButton.setPreferredSize(new Dimension(openImage.getIconWidth() + 10, (int) directoryField.getPreferredSize().getHeight()));
        openButton.setToolTipText(I18NHelper.getUIString("exportdialog_openbutton_tooltip"));
        openButton.addActionListener(Event -> {
            open();
        });
        dirPanel.add(openButton, gc);

        JPanel messagesPanel = new JPanel(new GridBagLayout());
        messagesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_messages")));
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridwidth = 1;

        importKeyCheck = new JCheckBox(I18NHelper.getUIString("importdialog_import_key"));
        // Toggling either box runs setButtons, so a pattern field is editable only while its box
        // is ticked.
        importKeyCheck.addChangeListener(Event -> setButtons());
        messagesPanel.add(importKeyCheck, gc);
        messagesPanel.add(new JLabel(I18NHelper.getUIString("importdialog_key_pattern")), gc);
        keyPatternField = new JTextField();
        messagesPanel.add(keyPatternField, gc);

        // The help button ends the key row; gridwidth goes back to 1 before the value row starts.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 0.01;

        messagesPanel.add(new QuickHelpButton(this, "quickhelp_import_pattern"), gc);

        importValueCheck = new JCheckBox(I18NHelper.getUIString("importdialog_import_value"));
        importValueCheck.addChangeListener(Event -> setButtons());
        gc.gridwidth = 1;
        messagesPanel.add(importValueCheck, gc);
        gc.weightx = 1.0;
        messagesPanel.add(new JLabel(I18NHelper.getUIString("importdialog_value_pattern")), gc);
        valuePatternField = new JTextField();
        messagesPanel.add(valuePatternField, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 0.01;
        messagesPanel.add(new QuickHelpButton(this, "quickhelp_import_pattern"), gc);

        partitionsPanel = new ImportPartitionsPanel();

        setLayout(new GridBagLayout());

        // The directory and message panels get little vertical weight, while the partitions panel
        // gets 1.0 and fills both ways, so extra height goes to the partition list.
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weighty = 0.01;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        add(dirPanel, gc);
        add(messagesPanel, gc);
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        add(partitionsPanel, gc);

        // init runs after every widget exists, since it fires the check box listeners that touch
        // both pattern fields.
        init();
    }

    private void setButtons() {
        keyPatternField.setEditable(importKeyCheck.isSelected());
        valuePatternField.setEditable(importValueCheck.isSelected());
    }

    private void init() {
        // Selecting the value box fires its change listener, so after construction the value
        // pattern is editable and the key pattern is not until the key box is ticked.
        importValueCheck.setSelected(true);
    }

    /**
     * Fills the widgets from user settings; a blank stored directory shows as empty, otherwise as
     * an absolute path, so a relative stored path is resolved against the working directory.
     */
    public void load() {
        String sourceDirectory = userSettings.getStringSetting(UserSettings.KEY_DATAIMPORT_SOURCE_DIR);
        partitionsPanel.setWrappers(settings.getWrappers());
        directoryField.setText(StringUtils.allWhitespace(sourceDirectory) ? "" : new File(sourceDirectory).getAbsolutePath());
        keyPatternField.setText(userSettings.getStringSetting(UserSettings.KEY_DATAIMPORT_KEY_FILE_PATTERN));
        valuePatternField.setText(userSettings.getStringSetting(UserSettings.KEY_DATAIMPORT_VALUE_FILE_PATTERN));
        importKeyCheck.setSelected(userSettings.getBooleanSetting(UserSettings.KEY_DATAIMPORT_IMPORT_KEY));
        importValueCheck.setSelected(userSettings.getBooleanSetting(UserSettings.KEY_DATAIMPORT_IMPORT_VALUE));
    }

    public void save() throws Exception {
        // Checks run in a fixed order and the first failure throws; no setting is written until
        // every check passes, so a rejected save leaves the stored values unchanged.
        if (!importKeyCheck.isSelected() && !importValueCheck.isSelected()) {
            throw new Exception(I18NHelper.getUIString("importdialog_no_key_or_message"));
        }
        // A pattern is checked only for a part being imported, so a blank key pattern is accepted
        // when keys are not imported.
        if (importKeyCheck.isSelected()) {
            if (StringUtils.allWhitespace(keyPatternField.getText())) {
                throw new Exception(I18NHelper.getUIString("importdialog_no_key_pattern"));
            }
            if (!validPattern(keyPatternField.getText())) {
                throw new Exception(I18NHelper.getUIString("importdialog_invalid_key_pattern"));
            }
        }
        if (importValueCheck.isSelected()) {
            if (StringUtils.allWhitespace(valuePatternField.getText())) {
                throw new Exception(I18NHelper.getUIString("importdialog_no_value_pattern"));
            }
            if (!validPattern(valuePatternField.getText())) {
                throw new Exception(I18NHelper.getUIString("importdialog_invalid_value_pattern"));
            }
        }

        if (StringUtils.allWhitespace(directoryField.getText())) {
            throw new Exception(I18NHelper.getUIString("importdialog_nofileselected"));
        }
        // Paths.get throws InvalidPathException for text that is not a valid path, which also
        // leaves the settings unchanged.
        Path p = Paths.get(directoryField.getText());
        if (!Files.exists(p)) {
            throw new Exception(I18NHelper.getUIString("importdialog_folder_doesnot_exists"));
        }
        if (!Files.isDirectory(p)) {
            throw new Exception(I18NHelper.getUIString("importdialog_folder_not_folder"));
        }

        List<PartitionWrapper> temp = getSelectedPartitions();
        if (temp.size() < 1) {
            throw new Exception(I18NHelper.getUIString("importdialog_nopartitionselected"));
        }
        userSettings.getSetting(UserSettings.KEY_DATAIMPORT_IMPORT_KEY).setNewValue(importKeyCheck.isSelected());
        userSettings.getSetting(UserSettings.KEY_DATAIMPORT_IMPORT_VALUE).setNewValue(importValueCheck.isSelected());

        // The directory and both patterns are stored as typed, neither trimmed nor made absolute.
        userSettings.getSetting(UserSettings.KEY_DATAIMPORT_SOURCE_DIR).setNewValue(directoryField.getText());
        userSettings.getSetting(UserSettings.KEY_DATAIMPORT_KEY_FILE_PATTERN).setNewValue(keyPatternField.getText());
        userSettings.getSetting(UserSettings.KEY_DATAIMPORT_VALUE_FILE_PATTERN).setNewValue(valuePatternField.getText());
    }

    public List<PartitionWrapper> getSelectedPartitions() {
        return partitionsPanel.getSelectedPartitions();
    }



    /**
     * The check is case-sensitive and only asks for the lowercase marker #sid#; #pid# is optional,
     * and the rest of the pattern is not checked.
     */
    protected boolean validPattern(String pattern) {
        if(pattern.contains("#sid#")) {return true;}
        return false;
    }

    /**
     * Callback for choosing the source directory.
     */
    protected void open() {
        // Create a file chooser
        String directory = directoryField.getText();
        final JFileChooser fc;

        // The chooser opens at the current field text when it is not blank, otherwise at the
        // chooser's default directory.
        if (directory != null && directory.trim().length() >= 1) {
            fc = new JFileChooser(directory);
        } else {
            fc = new JFileChooser();
        }

        // Pop up the directory chooser dialog
        fc.setApproveButtonText(I18NHelper.getUIString("commonui_open"));
        fc.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Only an approved choice changes the field; cancelling or closing the dialog leaves it as
        // it was.
        switch (fc.showDialog(this, I18NHelper.getUIString("commonui_openfile"))) {
            case JFileChooser.APPROVE_OPTION:
                File outputFile = fc.getSelectedFile();
                if (null != outputFile) {
                    directoryField.setText(outputFile.getAbsolutePath());
                }
                break;

            default:
                break;
        }
    }

}
