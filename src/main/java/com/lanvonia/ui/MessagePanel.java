/*
 * Lets the user supply a byte payload either by typing it into a text area or by naming a file,
 * and returns those bytes from getValue. Two radio buttons in one group choose the source.
 * radioChanged enables only the controls of the chosen source and writes the choice back to the
 * user setting named by addMethodSettingsKey, and the constructor reads that same setting for the
 * initial selection. The open button runs a file chooser, puts the chosen path into the file
 * field, and getValue later reads that field.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.FileUtils;
import com.lanvonia.common.HexString;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.ui.common.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Allow to enter a message or off-load the message from a file.
 *
 */

public class MessagePanel extends JPanel {
    /**
     * Start folder for the file chooser; openInt uses the chooser's default folder when this is
     * null or only whitespace.
     */
    private String directory = null;
    private UserSettings settings = Environment.getEnv().getUserSettings();
    protected JTextArea textArea;
    protected ButtonGroup sourceGroup;
    protected JRadioButton fileButton;
    protected JRadioButton manualButton;
    protected JButton openButton;
    protected JTextField fileField;
    /**
     * Decides in getValue whether typed text is parsed as hex or encoded as UTF-8, and is also
     * shown in brackets in the manual button's label.
     */
    protected MessageEntryMethod entryMethod;
    /**
     * Key of the boolean user setting that records the source; true means file, false means manual
     * entry.
     */
    protected String addMethodSettingsKey;

    public MessagePanel(MessageEntryMethod entryMethod, String addMethodSettingsKey) {
        super();
        this.addMethodSettingsKey = addMethodSettingsKey;
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel upperPanel = new JPanel(new GridBagLayout());
        this.entryMethod = entryMethod;

        fileButton = new JRadioButton(I18NHelper.getUIString("messagepanel_from_file"));
        manualButton = new JRadioButton(
                I18NHelper.getUIString("messagepanel_enter_manually") + " [" + entryMethod + "]");
        sourceGroup = new ButtonGroup();
        sourceGroup.add(fileButton);
        sourceGroup.add(manualButton);

        ImageIcon openIcon = IconHelper.getFileOpen();
        fileField = new JTextField();
        openButton = UIUtils.setQueryPanelButton(new JButton(openIcon));
        // Icon width plus 10 pixels wide and exactly as tall as the text field, so the button
        // lines up with the field in the same row.
        openButton
                .setPreferredSize(new Dimension(openIcon.getIconWidth() + 10, (int) fileField.getPreferredSize().getHeight()));
        openButton.setToolTipText(I18NHelper.getUIString("messagepanel_openbutton_tooltip"));
        openButton.addActionListener(Event -> open());

        // The first row's cells share these constraints and differ only in weightx, so the file
        // field (1) takes the most spare width against .1 for the open button and .2 for the
        // labels and radio buttons.
        constraints.weightx = .2;
        constraints.weighty = .1;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.insets = new Insets(2, 0, 2, 4);
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        upperPanel.add(new JLabel(I18NHelper.getUIString("commonui_value")), constraints);
        upperPanel.add(fileButton, constraints);
        constraints.weightx = 1;
        upperPanel.add(fileField, constraints);
        constraints.weightx = .1;
        upperPanel.add(openButton, constraints);
        constraints.weightx = 1;
        // Added without constraints, so this spacer gets the layout's default constraints rather
        // than the weightx set just above.
        upperPanel.add(new JLabel("   "));
        constraints.weightx = .2;
        upperPanel.add(manualButton, constraints);
        // From here each component added to this panel ends its row, so the upper panel and the
        // scroll pane stack vertically.
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        // Restores the last chosen source: true selects the file button, false the manual one, so
        // exactly one starts selected.
        fileButton.setSelected(settings.getBooleanSetting(addMethodSettingsKey));
        manualButton.setSelected(!settings.getBooleanSetting(addMethodSettingsKey));

        textArea = new JTextArea();
        UIUtils.setMonospaceFont(textArea);
        constraints.anchor = GridBagConstraints.NORTH;
        setLayout(new GridBagLayout());
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = .1;
        constraints.weightx = 1;
        add(upperPanel, constraints);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        // weighty 1 against the upper panel's .1 gives the text area nearly all extra height when
        // the panel grows.
        add(new JScrollPane(textArea), constraints);
        fileButton.addActionListener(ev -> radioChanged());
        manualButton.addActionListener(ev -> radioChanged());
        // Run once so the enabled state matches the restored selection before any click, and so
        // the setting is written even if the user never clicks.
        radioChanged();
    }

    /**
     * Every radio click lands here; controls of the unselected source are disabled, and the choice
     * is saved at once so a later panel built with the same key starts with it.
     */
    protected void radioChanged() {
        openButton.setEnabled(fileButton.isSelected());
        textArea.setEnabled(manualButton.isSelected());
        fileField.setEnabled(fileButton.isSelected());
        fileField.setEditable(fileButton.isSelected());
        settings.getSetting(addMethodSettingsKey).setNewValue(fileButton.isSelected());

    }

    /**
     * A cancelled dialog or a missing file makes openInt return null, which leaves the field's
     * current text unchanged.
     */
    private void open() {
        File temp = openInt(this);
        if (null == temp) {
            return;
        }
        fileField.setText(temp.getAbsolutePath());
    }

    /**
     * Returns the approved file only if it exists; a nonexistent file shows an error dialog, and
     * that case, cancel and dialog errors all return null.
     */
    protected File openInt(Component parent) {

        final JFileChooser chooser;
        if (directory == null || directory.trim().length() < 1) {
            chooser = new JFileChooser();
        } else {
            chooser = new JFileChooser(directory);
        }
        chooser.setApproveButtonText(I18NHelper.getUIString("commonui_open"));
        chooser.setDialogTitle(I18NHelper.getUIString("commonui_openfile"));
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        switch (chooser.showDialog(parent, I18NHelper.getUIString("commonui_openfile"))) {
            case JFileChooser.APPROVE_OPTION:
                File MyFile = chooser.getSelectedFile();
                if (null != MyFile) {
                    if (!MyFile.exists()) {
                        JOptionPane.showMessageDialog(parent,
                                I18NHelper.getUIString("messagepanel_filedoesnotexist"),
                                I18NHelper.getUIString("messagepanel_openingfailed"),
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        return MyFile;
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    public boolean isFile() {
        return fileButton.isSelected();
    }

    public boolean isManual() {
        return manualButton.isSelected();
    }

    /**
     * Manual hex input has all whitespace removed first, so "0a 1B\n2c" reaches hexToBuffer as
     * "0a1B2c"; other manual text becomes UTF-8 bytes. In file mode a blank path or a missing file
     * throws a localized exception instead of returning empty bytes.
     */
    public byte[] getValue() throws Exception {
        if (isManual()) {
            String temp = textArea.getText();
            if (entryMethod.isHex()) {
                return HexString.hexToBuffer(temp.replaceAll("\\s", ""));
            } else {
                return temp.getBytes(StandardCharsets.UTF_8);
            }
        } else {
            // Reads the field's current text, so a path typed by hand is used the same way as one
            // picked with the chooser.
            String fileName = fileField.getText();
            if (StringUtils.allWhitespace(fileName)) {
                throw I18NHelper.createException("messagepanel_no_file_specified");
            } else if (!FileUtils.fileExists(fileName)) {
                throw I18NHelper.createException("umessages",
                        "messagepanel_filedoesnotexist_name", fileName);
            }
            return FileUtils.readBinaryFile(fileName);

        }
    }
}
