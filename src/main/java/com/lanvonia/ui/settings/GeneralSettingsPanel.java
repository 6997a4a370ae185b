/*
 * Builds the general settings page: ZooKeeper and broker read timeouts, maximum message size,
 * timestamp milliseconds, exit confirmation, debug logging and font controls, each group in a
 * titled sub-panel. init() lays out the groups, loads the current values through load(), and then
 * ties the font checkbox to the size combo through setButtons(). check() validates the three
 * numeric fields in order and throws on the first failure. save() applies a changed debug flag to
 * the live log level before copying every control into the settings. The font group is left off
 * the page when the environment reports a Mac, but its hidden controls are still loaded and saved.
 */
package com.lanvonia.ui.settings;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.SoloComboBox;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GeneralSettingsPanel extends SettingsPanel
{
    private static Logger LOG = LoggerFactory.getLogger(GeneralSettingsPanel.class);

    /**
     * Validated to the range 100 to 1000000; its value is written to the ZooKeeper timeout key.
     */
    protected ValidatingField timeoutField;
    /**
     * Validated to the range 1000 to 1000000; its value is written to the broker read timeout key.
     */
    protected ValidatingField brokerTimeoutField;
    /**
     * Validated to the range 1000 to Integer.MAX_VALUE; its value is written to the maximum
     * message bytes key.
     */
    protected ValidatingField messageSizeField;
    protected JCheckBox messageTimestampMillisCheck;
    protected JCheckBox confirmExitCheck;
    protected JCheckBox debugLoggingCheck;
    /**
     * When selected, setButtons disables fontCombo, so the chosen size cannot be changed while the
     * default font is in use.
     */
    protected JCheckBox fontCheck;
    /**
     * Holds the seven sizes 10 through 16 inclusive, filled in init.
     */
    protected SoloComboBox<Integer> fontCombo;

    public GeneralSettingsPanel()
    {
        try
        {
            init();
        }
        catch (Exception ex)
        {
            LOG.error("Error initializing general settings panel", ex);
        }
    }

    private void init()
    {
        //init GUI
        GridBagConstraints constraints = new GridBagConstraints();
        // One constraints object is shared by every group. Each add gets a copy, so a gridwidth or
        // fill change applies only to the components added after it.
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(2, 2, 2, 2);

        JPanel zookeeperPanel = new JPanel(new GridBagLayout());
        zookeeperPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_zookeeper")));
        {
            //zookeeper timeout
            this.timeoutField = new ValidatingField(new IntegerValidator(100, 1000000, false));
            //timeout
            constraints.gridwidth = 1;
            zookeeperPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_zookeeper_timerout")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            zookeeperPanel.add(this.timeoutField, constraints);
        }

        JPanel brokerPanel = new JPanel(new GridBagLayout());
        brokerPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_broker")));
        {
            //broker timeout
            this.brokerTimeoutField = new ValidatingField(new IntegerValidator(1000, 1000000, false));
            //timeout
            constraints.gridwidth = 1;
            brokerPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_broker_read_timeout")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            brokerPanel.add(this.brokerTimeoutField, constraints);
        }

        JPanel messagePanel = new JPanel(new GridBagLayout());
        messagePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_message")));
        {
            //max message size
            this.messageSizeField = new ValidatingField(new IntegerValidator(1000, Integer.MAX_VALUE, false));
            //size
            constraints.gridwidth = 1;
            messagePanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_message_size")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            messagePanel.add(this.messageSizeField, constraints);
            
            //timestamp millis
            this.messageTimestampMillisCheck = new JCheckBox();
            // With gridwidth 1 the text label and the bare checkbox share one row, label first.
            // The other checkbox groups use the checkbox's own text instead.
            constraints.gridwidth = 1;
            messagePanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_message_timestamp_millis")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            messagePanel.add(this.messageTimestampMillisCheck, constraints);
        }

        JPanel confirmPanel = new JPanel(new GridBagLayout());
        confirmPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_confirmations")));
        {
            //confirm exit
            this.confirmExitCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_general_ask_before_closing"));
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            confirmPanel.add(this.confirmExitCheck, constraints);
        }

        JPanel loggingPanel = new JPanel(new GridBagLayout());
        loggingPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_logging")));
        {
            //debug logging
            this.debugLoggingCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_general_debug_logging"));
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            loggingPanel.add(this.debugLoggingCheck, constraints);
        }

        JPanel fontPanel = new JPanel(new GridBagLayout());
        fontPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_general_font_panel")));
        {
            //use default font
            this.fontCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_font_use_default"));
            // The checkbox and a spacer label each take one cell, so the font row reads checkbox,
            // spacer, size label, combo.
            constraints.gridwidth = 1;
            fontPanel.add(this.fontCheck, constraints);
            fontPanel.add(new JLabel("  "), constraints);

            //font size
            constraints.fill = GridBagConstraints.NONE;
            // fill NONE and a low horizontal weight keep the size label and combo at their
            // preferred width instead of stretching.
            constraints.weightx = 0.2;
            fontPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_font_size")), constraints);
            this.fontCombo = new SoloComboBox<>();
            for (int i = 10; i <= 16; i ++)
            {
                this.fontCombo.addItem(i);
            }
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            fontPanel.add(this.fontCombo, constraints);

            //explanation
            constraints.weightx = 1.0;
            // weightx and fill are restored before the explanation so it spans the width. They
            // stay restored for the outer layout below.
            constraints.fill = GridBagConstraints.BOTH;
            fontPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_general_font_explanation")), constraints);
        }

        //add to panel
        setLayout(new GridBagLayout());
        // REMAINDER puts each group on its own full-width row, stacked in the order of the add
        // calls.
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        add(zookeeperPanel, constraints);
        add(brokerPanel, constraints);
        add(messagePanel, constraints);
        add(confirmPanel, constraints);
        add(loggingPanel, constraints);
        // The font group is never shown on a Mac, yet load() and save() still read and write the
        // font keys through the hidden controls.
        if (!Environment.getEnv().isMAC())
        {
            add(fontPanel, constraints);
        }
        // The filler label takes all remaining vertical space so the groups stay at the top.
        constraints.weighty = 1.0;
        add(new JLabel("  "), constraints);

        //load data into GUI
        load();
        // Must run after load() so the combo's enabled state matches the loaded checkbox. The
        // change listener registered next keeps them in sync afterwards.
        setButtons();

        //add listeners
        this.fontCheck.addChangeListener((ChangeEvent Event) -> {this.setButtons();});
    }

    private void setButtons()
    {
        // For example, when the default-font box is ticked the combo is disabled; unticking it
        // enables the combo again.
        this.fontCombo.setEnabled(!this.fontCheck.isSelected());
    }

    private void load()
    {
        this.timeoutField.setText("" + this.settings.getSetting(UserSettings.KEY_ZOOKEEPER_TIMEOUT).getNewValue());
        this.brokerTimeoutField.setText("" + this.settings.getSetting(UserSettings.KEY_BROKER_READ_TIMEOUT).getNewValue());
        this.messageSizeField.setText("" + this.settings.getSetting(UserSettings.KEY_MAX_MESSAGE_BYTES).getNewValue());
        this.messageTimestampMillisCheck.setSelected(this.settings.getBooleanSetting(UserSettings.KEY_MSG_SHOW_TIMESTAMP_MS));
        this.confirmExitCheck.setSelected(this.settings.getBooleanSetting(UserSettings.KEY_CONFIRM_EXIT));
        this.debugLoggingCheck.setSelected(this.settings.getBooleanSetting(UserSettings.KEY_DEBUG_LOGGING));
        this.fontCheck.setSelected(this.settings.getBooleanSetting(UserSettings.KEY_FONT_USE_DEFAULT));
        // getIntSetting yields an int that is boxed to an Integer and matched against the Integer
        // items 10 to 16.
        this.fontCombo.setSelectedItem(this.settings.getIntSetting(UserSettings.KEY_FONT_SIZE));
    }

    @Override
    public void check() throws Exception
    {
        // Fields are checked in display order and the first invalid one throws. A 50 ms ZooKeeper
        // timeout, below the minimum of 100, is therefore the error reported even if the broker
        // timeout is also wrong.
        if (!this.timeoutField.isValid())
        {
            throw new Exception(I18NHelper.getUIString("settingspanel_zookeeper_timeout_invalid"));
        }
        if (!this.brokerTimeoutField.isValid())
        {
            throw new Exception(I18NHelper.getUIString("settingspanel_broker_read_timeout_invalid"));
        }
        if (!this.messageSizeField.isValid())
        {
            throw new Exception(I18NHelper.getUIString("settingspanel_max_message_size_invalid"));
        }
    }

    @Override
    public void save() throws Exception
    {
        // Compares the checkbox with the debug setting before it is written further down, so the
        // root log level is only touched when the flag actually changes. This block must stay
        // ahead of the write to KEY_DEBUG_LOGGING.
        if (this.debugLoggingCheck.isSelected() != this.settings.getBooleanSetting(UserSettings.KEY_DEBUG_LOGGING))
        {
            //change log level
            if (this.debugLoggingCheck.isSelected())
            {
                // Configurator.setRootLevel changes the running log4j root level at once, before
                // the settings are persisted.
                Configurator.setRootLevel(Level.DEBUG);
            }
            else
            {
                Configurator.setRootLevel(Level.INFO);
            }
        }

        // getNativeValue supplies the parsed values, which relies on check() having accepted every
        // numeric field.
        this.settings.getSetting(UserSettings.KEY_ZOOKEEPER_TIMEOUT).setNewValue(this.timeoutField.getNativeValue());
        this.settings.getSetting(UserSettings.KEY_BROKER_READ_TIMEOUT).setNewValue(this.brokerTimeoutField.getNativeValue());
        this.settings.getSetting(UserSettings.KEY_MAX_MESSAGE_BYTES).setNewValue(this.messageSizeField.getNativeValue());
        this.settings.getSetting(UserSettings.KEY_MSG_SHOW_TIMESTAMP_MS).setNewValue(this.messageTimestampMillisCheck.isSelected());
        this.settings.getSetting(UserSettings.KEY_CONFIRM_EXIT).setNewValue(this.confirmExitCheck.isSelected());
        this.settings.getSetting(UserSettings.KEY_DEBUG_LOGGING).setNewValue(this.debugLoggingCheck.isSelected());
        this.settings.getSetting(UserSettings.KEY_FONT_USE_DEFAULT).setNewValue(this.fontCheck.isSelected());
        // getSelectedItem returns an Object; here it is the Integer chosen in the combo.
        this.settings.getSetting(UserSettings.KEY_FONT_SIZE).setNewValue(this.fontCombo.getSelectedItem());
    }
}
