/*
 * Builds a settings page with an offset-size field and a show-inactive checkbox, fills both from
 * the shared user settings, and writes them back. The constructor lays out the controls and ends
 * with load(), so the controls start out showing the settings' new values. SettingsDialog runs
 * check() on every panel before calling save() on any, so an offset size outside the validator's
 * range is reported as an exception instead of being stored. An error during construction is
 * logged rather than thrown, which can leave the panel only partly built.
 */
package com.lanvonia.ui.settings;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerSettingsPanel extends SettingsPanel
{
    private static Logger LOG = LoggerFactory.getLogger(ConsumerSettingsPanel.class);

    protected ValidatingField offsetsizeField;
    protected JCheckBox showInactiveCheck;

    public ConsumerSettingsPanel()
    {
        try
        {
            init();
        }
        catch (Exception ex)
        {
            LOG.error("Error initializing consumer settings panel", ex);
        }
    }

    private void init()
    {
        //init GUI
        GridBagConstraints constraints = new GridBagConstraints();
        // One constraints object is reused for every add. GridBagLayout copies the constraints on
        // each add, so later changes to gridwidth or weighty only affect components added after
        // them.
        constraints.weightx = 1.0;
        // A small vertical weight keeps the bordered groups near the top; the filler label added
        // last gets weight 1.0 and takes the leftover height.
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(2, 2, 2, 2);

        JPanel offsetPanel = new JPanel(new GridBagLayout());
        offsetPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_consumers_offset")));
        {
            //offset stuff
            this.offsetsizeField = new ValidatingField(new IntegerValidator(500, Integer.MAX_VALUE, false));
            //offset size
            constraints.gridwidth = 1;
            offsetPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_consumers_offset_size")), constraints);
            // REMAINDER ends the row after the field, so the explanation label added next starts
            // its own row and spans the full width.
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            offsetPanel.add(offsetsizeField, constraints);
            //explanation
            offsetPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_consumers_offset_size_explanation")), constraints);
        }

        // Created after the offset group but added to the page above it, so the checkbox group
        // appears first.
        JPanel inactivePanel = new JPanel(new GridBagLayout());
        inactivePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("settingspanel_consumers_border")));
        {
            //show inactive
            this.showInactiveCheck = new JCheckBox(I18NHelper.getUIString("settingspanel_consumers_show_inactive"));
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            inactivePanel.add(this.showInactiveCheck, constraints);
        }

        //add to panel
        setLayout(new GridBagLayout());
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(inactivePanel, constraints);
        add(offsetPanel, constraints);
        // The filler label has full vertical weight and soaks up extra height, keeping both groups
        // packed at the top.
        constraints.weighty = 1.0;
        add(new JLabel("  "), constraints);

        //load data into GUI
        load();        
    }

    private void load()
    {
        // String concatenation turns whatever object getNewValue returns into text for the
        // validating field.
        this.offsetsizeField.setText("" + this.settings.getSetting(UserSettings.KEY_OFFSET_PARTITION_MESSAGES).getNewValue());
        this.showInactiveCheck.setSelected(this.settings.getBooleanSetting(UserSettings.KEY_SHOW_INACTIVE_IN_BROWSER));
    }

    @Override
    public void check() throws Exception
    {
        // The validator built in init accepts integers from 500 to Integer.MAX_VALUE. For example,
        // 499 or non-numeric text fails here, and the thrown localized message stops the whole
        // dialog save.
        if (!this.offsetsizeField.isValid())
        {
            throw new Exception(I18NHelper.getUIString("settingspanel_offsets_size_invalid"));
        }
    }

    @Override
    public void save() throws Exception
    {
        // Stores the field's native value rather than its text. This relies on check() having
        // accepted the field first.
        this.settings.getSetting(UserSettings.KEY_OFFSET_PARTITION_MESSAGES).setNewValue(this.offsetsizeField.getNativeValue());
        this.settings.getSetting(UserSettings.KEY_SHOW_INACTIVE_IN_BROWSER).setNewValue(this.showInactiveCheck.isSelected());
    }
}
