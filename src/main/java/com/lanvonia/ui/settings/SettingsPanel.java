/*
 * Base for every settings page: subclasses validate their input in check() and copy control values
 * into the shared UserSettings in save(). The four key strings name the pages and their cards.
 */
package com.lanvonia.ui.settings;

import com.lanvonia.common.Environment;
import com.lanvonia.common.UserSettings;

import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel
{
    public final static String PANELKEY_GENERAL = "1";
    public final static String PANELKEY_STORM = "2";
    public final static String PANELKEY_TOPIC = "3";
    public final static String PANELKEY_CONSUMER = "4";

    protected UserSettings settings = Environment.getEnv().getUserSettings();

    public abstract void check() throws Exception;
    public abstract void save() throws Exception;

}
