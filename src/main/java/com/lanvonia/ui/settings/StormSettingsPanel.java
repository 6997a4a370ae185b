/*
 * Shows one text field for the storm root setting inside a titled box. The field is filled from
 * the inherited settings object when the panel is built. check rejects blank input and input that
 * does not start with a slash. save writes the trimmed text back with no checks of its own, so the
 * rules in check apply only when a caller runs it first.
 */
package com.lanvonia.ui.settings;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StormSettingsPanel extends SettingsPanel {
    private static Logger LOG = LoggerFactory.getLogger(StormSettingsPanel.class);

    protected JTextField rootField;

    public StormSettingsPanel() {
        try {
            // Any exception from init is logged and swallowed, so construction never throws. If
            // init fails before rootField is created, that field stays null.
            init();
        } catch (Exception ex) {
            LOG.error("Error initializing storm settings panel", ex);
        }
    }

    private void init() {
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.weightx = 1.0;
        // The low vertical weight keeps the content rows from growing. The filler label added last
        // with weight 1.0 takes the spare height, which pins the rows to the top.
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(2, 2, 2, 2);

        JPanel rootPanel = new JPanel(new GridBagLayout());
        rootPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_storm_spout")));

        rootField = new JTextField();

        constraints.gridwidth = 1;
        rootPanel.add(new JLabel(I18NHelper.getUIString("settingspanel_storm_root")), constraints);

        // REMAINDER ends the grid row, so the text field sits to the right of its label.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        rootPanel.add(rootField, constraints);

        setLayout(new GridBagLayout());

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(rootPanel, constraints);

        constraints.weighty = 1.0;
        add(new JLabel("  "), constraints);

        // load must run after rootField exists, because it writes into that field.
        load();
    }

    private void load() {
        // Concatenating with "" means a null new value shows as the text "null" rather than
        // throwing.
        rootField.setText("" + settings.getSetting(UserSettings.KEY_STORM_ROOT).getNewValue());
    }

    public void check() throws Exception {
        // Trimming before both checks means "  /storm " passes as "/storm". Input such as "storm"
        // fails only the slash check.
        String root = StringUtils.trim(rootField.getText());

        if (StringUtils.allWhitespace(root)) {
            throw new Exception(I18NHelper.getUIString("settingspanel_storm_root_invalid"));
        }

        // The blank check runs first, so empty input gets the invalid message rather than the
        // no-slash message.
        if (!root.startsWith("/")) {
            throw new Exception(I18NHelper.getUIString("settingspanel_storm_root_no_slash"));
        }
    }

    public void save() throws Exception {
        settings.getSetting(UserSettings.KEY_STORM_ROOT).setNewValue(StringUtils.trim(rootField.getText()));
    }
}
