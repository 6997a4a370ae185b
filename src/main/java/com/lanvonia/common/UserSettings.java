/*
 * Keeps the application's user preferences in memory as typed Setting objects keyed by string, and
 * moves them to and from XML. The constructor fills the map with defaults through init, fromXML
 * then replaces any entry that has a saved counterpart, and toXml writes the persisted entries
 * back out. Helper methods save and restore window bounds and split-pane dividers as
 * comma-separated strings under prefixed keys. The root element also carries an install timestamp
 * with its bits flipped. Reading it back sets the evaluation state that getEvalDaysLeft reports.
 */
package com.lanvonia.common;

import com.lanvonia.enums.ExportOffsetType;
import com.lanvonia.enums.FindMatchType;
import com.lanvonia.enums.FindSearchType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JSplitPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Not synchronized: the settings map is a plain HashMap, so callers on different threads must
 * coordinate their access themselves.
 */
public class UserSettings {

    private static Logger LOG = LoggerFactory.getLogger(UserSettings.class);

    /**
     * Serves as the separator for both "r,g,b" colour strings and the "x,y,width,height" dialog
     * bounds, so changing it changes both saved formats.
     */
    static final String COLOR_DELIM=",";

    public static final String KEY_DIALOGSIZE_PREFIX="dialogsize_";
    public static final String KEY_DIVIDERPOS_PREFIX="sliderpos_";
    public static final String KEY_BROWSERWINDOWS_MAXROWS="browserwindow_maxrows";
    public static final String KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION="browserwindow_maxrows_per_partition";
    public static final String KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL="browserwindow_hide_detail_panel";
    public static final String KEY_ZOOKEEPER_TIMEOUT="zookeeper_timeout";
    public static final String KEY_BROKER_READ_TIMEOUT="broker_read_timeout";
    public static final String KEY_CONFIRM_EXIT="confirm_exit";
    public static final String KEY_STORM_ROOT="storm_root";
    public static final String KEY_MAX_MESSAGE_BYTES="max.messages.bytes";
    public static final String KEY_MSG_SHOW_TIMESTAMP_MS="show_timestamp_millis";
    public static final String KEY_OFFSET_PARTITION_MESSAGES="offset.partition.messages";
    public static final String KEY_FONT_USE_DEFAULT="font_use_default";
    public static final String KEY_HTML_ESCAPE_JSON="html_escape_json";
    public static final String KEY_FONT_SIZE="font_size";
    public static final String KEY_SHOW_INACTIVE_IN_BROWSER="show_inactive_in_browser";
    public static final String KEY_DEBUG_LOGGING="debug_logging";

    public static final String KEY_TOPIC_DEF_KEY_TYPE="key_type";
    public static final String KEY_TOPIC_DEF_MESSAGE_TYPE="message_type";

    public static final String KEY_DATAEXPORT_DEST_DIR = "dataexport_dest_dir";
    public static final String KEY_DATAEXPORT_VALUE_FILE_PATTERN = "dataexport_value_file_pattern";
    public static final String KEY_DATAEXPORT_KEY_FILE_PATTERN = "dataexport_key_file_pattern";
    public static final String KEY_DATAEXPORT_EXPORT_KEY = "dataexport_export_key";
    public static final String KEY_DATAEXPORT_EXPORT_MESSAGE = "dataexport_export_message";
    public static final String KEY_DATAEXPORT_MESSAGE_COUNT = "dataexport_message_ccount";
    public static final String KEY_DATAEXPORT_OFFSET_TYPE = "dataexport_offset_type";

    public static final String KEY_DATAFIND_MESSAGE_COUNT = "datafind_message_ccount";
    public static final String KEY_DATAFIND_OFFSET_TYPE = "datafind_offset_type";
    public static final String KEY_DATAFIND_KEY_SEARCH_TYPE = "datafind_key_search_type";
    public static final String KEY_DATAFIND_KEY_MATCH_TYPE = "datafind_key_match_type";
    public static final String KEY_DATAFIND_KEY_SEARCH_TERM = "datafind_key_search_term";
    public static final String KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE = "datafind_key_search_case_sensitive";

    public static final String KEY_DATAFIND_VALUE_SEARCH_TYPE = "datafind_value_search_type";
    public static final String KEY_DATAFIND_VALUE_MATCH_TYPE = "datafind_value_match_type";
    public static final String KEY_DATAFIND_VALUE_SEARCH_TERM = "datafind_value_search_term";
    public static final String KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE = "datafind_value_search_case_sensitive";

    public static final String KEY_ADD_MESSAGE_METHOD_FILE_FOR_KEY = "add_message_method_file_for_key";
    public static final String KEY_ADD_MESSAGE_METHOD_FILE_FOR_VALUE = "add_message_method_file_for_value";

    public static final String KEY_DATAIMPORT_SOURCE_DIR = "dataimport_source_dir";
    public static final String KEY_DATAIMPORT_VALUE_FILE_PATTERN = "dataimport_value_file_pattern";
    public static final String KEY_DATAIMPORT_KEY_FILE_PATTERN = "dataimport_key_file_pattern";
    public static final String KEY_DATAIMPORT_IMPORT_KEY = "dataimport_import_key";
    public static final String KEY_DATAIMPORT_IMPORT_VALUE = "dataimport_import_value";

    public static final String KEY_FILE_SERVEREXPORT = "file_serverexport";

    /**
     * Name of the single root element that fromXML looks up and toXml creates; the constructor
     * sets it to "settings".
     */
    protected String mainTag;
    /**
     * Keyed by setting name, so every key can hold only one entry, and a later put for the same
     * key replaces the earlier one.
     */
    protected HashMap<String, Setting> settings = new HashMap<String, Setting>();
    /**
     * Starts as the construction time, is replaced or set to null by checkInstallDate during
     * fromXML, and is reset to now by generateVersionString if it is null at save time.
     */
    protected Date installDate = new Date();
    /**
     * Set only by checkInstallDate; once true, getEvalDaysLeft returns 0 no matter what
     * installDate holds.
     */
    protected boolean evalExpired = false;


    public UserSettings() {
        mainTag = "settings";
        // Defaults are loaded here, so every key set by init exists before any saved XML is read,
        // and the typed getters work on a fresh instance.
        init();
    }


    public void loadDialog(Window dialog, String name, double defPercentage, Window parent) {
        loadDialog(dialog, name, defPercentage, parent, null);
    }

    /**
     * Restores saved bounds when they exist; otherwise sizes the window from defSize, or from a
     * fraction of the parent or screen size. Any parse error is printed and the window is left as
     * it was.
     */
    public void loadDialog(Window dialog, String name, double defPercentage, Window parent, Dimension defSize) {
        String key = KEY_DIALOGSIZE_PREFIX + name;
        if (null == dialog)
            return;
        try {
            // The saved value is expected as "x,y,width,height", for example "120,80,640,480".
            // With fewer than four tokens, nextToken throws and the catch below handles it.
            if (settings.containsKey(key)) {
                String value = (String) settings.get(key).getValue();
                StringTokenizer tok = new StringTokenizer(value, COLOR_DELIM);
                // Negative coordinates are clamped to 0 and sizes are held at no less than 50
                // pixels, so a saved "-10,5,20,30" becomes location (0,5) and size 50x50.
                int x = Math.max(0, Integer.parseInt(tok.nextToken()));
                int y = Math.max(0, Integer.parseInt(tok.nextToken()));
                int width = Math.max(50, Integer.parseInt(tok.nextToken()));
                int height = Math.max(50, Integer.parseInt(tok.nextToken()));
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // Only the top-left corner is checked against the screen. If it lies off screen,
                // the window is instead centred at no more than 900x700; on a 1920x1080 screen
                // that gives 900x700 at (510,190).
                if (x < screenSize.width && y < screenSize.height) {
                    dialog.setLocation(x, y);
                    dialog.setSize(width, height);
                } else {
                    width = Math.min(900, screenSize.width);
                    height = Math.min(700, screenSize.height);
                    dialog.setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);
                    dialog.setSize(new Dimension(width, height));
                }
            } else {
                // With no saved entry, an explicit defSize wins, and the window is centred on the
                // parent only when a parent is given.
                if (null != defSize) {
                    dialog.setSize(defSize);
                    if (null != parent)
                        dialog.setLocationRelativeTo(parent);
                } else {
                    Dimension parentSize;
                    if (null == parent)
                        parentSize = Toolkit.getDefaultToolkit().getScreenSize();
                    else
                        parentSize = parent.getSize();
                    // The percentage scales the parent's size, or the screen size when there is no
                    // parent. For example, 0.5 of a 1000x800 parent gives 500x400.
                    final double width = null == parentSize ? 800.00D : parentSize.getWidth() * defPercentage;
                    final double height = null == parentSize ? 600.00D : parentSize.getHeight() * defPercentage;
                    dialog.setSize(new Dimension((int) width, (int) height));
                    // Without a parent, the window is centred on the screen by hand; with 0.5 on
                    // 1920x1080 the size is 960x540 at (480,270).
                    if (parent == null) {
                        dialog.setLocation((int) ((parentSize.width - width) / 2.00D), (int) ((parentSize.height - height) / 2.00D));
                    } else {
                        dialog.setLocationRelativeTo(parent);
                    }
                }
            }
        } catch (Exception e) {
            // error loading
            e.printStackTrace();
        }
    }


    /**
     * Saves the size and location of a dialog/frame to the user settings
     */
    public void saveDialog(String name, Window dialog) {
        // Stores the bounds in the same "x,y,width,height" form that loadDialog parses, always
        // using the on-screen location.
        String key = KEY_DIALOGSIZE_PREFIX + name;
        if (null == dialog)
            return;
        try {
            // getLocationOnScreen throws if the window is not showing on screen. In that case the
            // catch prints the trace and nothing is stored.
            String value = (int) dialog.getLocationOnScreen().getX() + COLOR_DELIM + (int) dialog.getLocationOnScreen().getY() + COLOR_DELIM + dialog.getWidth() + COLOR_DELIM + dialog.getHeight();
            settings.put(key, new Setting(key, value, true, Setting.DATATYPE_STRING, true));
        } catch (Exception e) {
            // error saving
            e.printStackTrace();
        }
    }

    /**
     * Saves the location of a split pane in the user settings.
     */
    public void saveDivider(String name, JSplitPane pane) {
        if (null == pane)
            return;
        // Reads the pane's current divider position and stores it as plain integer text under the
        // divider prefix.
        saveDivider(name, pane.getDividerLocation());
    }

    /**
     * Saves a divider location to the settings
     */
    public void saveDivider(String name, int location) {
        try {
            String key = KEY_DIVIDERPOS_PREFIX + name;
            String value = location + "";
            // Stored as a string-typed setting, which is why loadDivider parses the text back into
            // an int.
            settings.put(key, new Setting(key, value, true, Setting.DATATYPE_STRING, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sets the pane's divider. It uses the saved integer when one is present and parses,
     * and defValue otherwise.
     */
    public void loadDivider(String name, JSplitPane pane, int defValue) {
        String key = KEY_DIVIDERPOS_PREFIX + name;
        if (null == pane)
            return;
        try {
            if (settings.containsKey(key)) {
                String value = (String) settings.get(key).getValue();
                // Blank stored text keeps defValue. Text that is not a number throws in parseInt,
                // the trace is printed, and defValue is still applied below.
                if (!StringUtils.allWhitespace(value)) {
                    defValue = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pane.setDividerLocation(defValue);
    }

    /**
     * Provides a comma delimited color string (r,g,b) from a java color.
     */
    public static String getColorStr(Color TempColor) {
        // Produces the "r,g,b" form that getValue parses for DATATYPE_COLOR; pure red gives
        // "255,0,0". The alpha channel is not written.
        return TempColor.getRed() + COLOR_DELIM + TempColor.getGreen() + COLOR_DELIM + TempColor.getBlue();
    }

    /**
     * Turns stored text back into a typed object, the reverse of the text that toXml writes for
     * each data type.
     */
    public static Object getValue(String str, int dataType) throws Exception {
        switch (dataType) {
            case Setting.DATATYPE_INT:
                // Bad numeric text throws NumberFormatException here. fromXML passes that up, so
                // one malformed setting aborts the whole load.
                return new Integer(str);
            case Setting.DATATYPE_LONG:
                return new Long(str);
            case Setting.DATATYPE_DOUBLE:
                return new Double(str);
            case Setting.DATATYPE_STRING:
                return str;
            case Setting.DATATYPE_BOOLEAN:
                // Boolean.valueOf gives true only for "true", ignoring case; any other text,
                // including empty text, gives false.
                return Boolean.valueOf(str);
            case Setting.DATATYPE_COLOR:
                // Expects exactly "r,g,b", for example "0,128,255". A missing component throws
                // NoSuchElementException, and values outside 0 to 255 make the Color constructor
                // throw.
                StringTokenizer Tokenizer = new StringTokenizer(str, COLOR_DELIM);
                Integer R = new Integer(Tokenizer.nextToken());
                Integer G = new Integer(Tokenizer.nextToken());
                Integer B = new Integer(Tokenizer.nextToken());
                return new Color(R.intValue(), G.intValue(), B.intValue());
            // A data type with no case here throws, which also aborts fromXML.
            default:
                throw new Exception("TODO");
        }
    }

    /**
     * Returns null for an unknown key, and the typed getters below do not check for that.
     */
    public Setting getSetting(String key) {
        return this.settings.get(key);
    }

    /** The days of the evaluation that are left; 0 once checkInstallDate has marked it expired. */
    public long getEvalDaysLeft() {
        if (this.evalExpired)
            return 0;
        // Whole days since install, with integer division that drops any part day: 2.9 days of
        // elapsed time counts as 2. A null installDate, set when the XML had no "encoding"
        // attribute, counts as 0 days used.
        long daysUsed = null == this.installDate ? 0 : (System.currentTimeMillis() - this.installDate.getTime()) / 86_400_000L;
        // The result can go negative once the days used pass Constants.TRIAL_PERIOD.
        return Constants.TRIAL_PERIOD - daysUsed;
    }

    private String generateVersionString() {
        if (null == this.installDate)
            this.installDate = new Date();
        // XOR-encode the install date
        long date = this.installDate.getTime();
        // XOR with Long.MAX_VALUE flips every bit except the sign bit. Applying it a second time,
        // as checkInstallDate does, gives back the original milliseconds; a time of 0 becomes
        // 9223372036854775807.
        date = date ^ (Long.MAX_VALUE);
        return "" + date;
    }

    /**
     * Parses the given XML, requires exactly one root element named mainTag, and lays each child
     * setting over the defaults. Defaults with no saved child are kept, so keys added to init
     * later still appear after loading an older file.
     */
    public void fromXML(String xml) throws Exception {
        Document xmlDoc = XMLUtils.convertToDocument(xml);
        // Finds matching elements anywhere in the document, so a nested element with the same tag
        // name also counts toward the more-than-one check.
        NodeList settings = xmlDoc.getElementsByTagName(this.mainTag);
        if (settings.getLength() > 1)
            throw new Exception("More than one settings object found");
        if (settings.getLength() < 1)
            throw new Exception("No setting object found");
        Node settingsNode = settings.item(0);
        NodeList children = settingsNode.getChildNodes();
        NamedNodeMap attrs = settingsNode.getAttributes();
        // grab children
        int iCount = children.getLength();
        for (int iIndex = 0; iIndex < iCount; iIndex++) {
            Node child = children.item(iIndex);
            // Every child node is passed to createSetting, which needs the node to have the name,
            // value, dynamic and data-type attributes.
            Setting temp = createSetting(child);
            // The parsed setting, with its saved data type, fully replaces the default entry,
            // including its dynamic flag.
            this.settings.remove(temp.getKey());
            // this overrides the current value with the persisted value
            this.settings.put(temp.getKey(), temp);
        }

        // Runs after all children load without error; any exception above ends the load before the
        // evaluation state changes.
        this.checkInstallDate(attrs);
    }


    protected Setting createSetting(Node temp) throws Exception {

        NamedNodeMap attrs = temp.getAttributes();
        // If any of these four attributes is missing, getNamedItem returns null and this throws a
        // NullPointerException.
        String key = attrs.getNamedItem(Setting.NAME_TAG).getNodeValue();
        String value = attrs.getNamedItem(Setting.VALUE_TAG).getNodeValue();
        String dynamicStr = attrs.getNamedItem(Setting.DYNAMIC_TAG).getNodeValue();
        String dataTypeStr = attrs.getNamedItem(Setting.DATA_TYPE_TAG).getNodeValue();
        // create an object instantiation based on the stored data value
        int dataType = Integer.parseInt(dataTypeStr);
        // The dynamic flag comes from the stored text, and the last constructor argument is always
        // true for loaded settings.
        return new Setting(key, UserSettings.getValue(value, dataType), Boolean.valueOf(dynamicStr), dataType, true);
    }

    /**
     * Builds the XML that fromXML reads back: one root element carrying the flipped install time,
     * with one child per setting that isPersisted reports true for.
     */
    public String toXml() throws Exception {
        Document xmlDoc = XMLUtils.createDocument();
        Element main = xmlDoc.createElement(this.mainTag);
        List<String> keys = new ArrayList<String>(this.settings.keySet());
        // Calling generateVersionString can set installDate to the current time if it was null, so
        // a save after loading a file without this attribute records a fresh install time.
        main.setAttribute("encoding", generateVersionString());
        // Sorting makes the output order stable between saves, whatever the HashMap's iteration
        // order.
        Collections.sort(keys);
        for (String key : keys) {
            Setting temp = this.settings.get(key);
            // skip temp settings
            if (!temp.isPersisted())
                continue;
            Element child = main.getOwnerDocument().createElement(Setting.SETTING_TAG);
            child.setAttribute(Setting.NAME_TAG, temp.getKey());
            // Colours are written as "r,g,b" only when the value really is a Color. Any other
            // value is written with toString, which must parse back through getValue for the
            // stored data type.
            if (temp.getDataType() == Setting.DATATYPE_COLOR && temp.getNewValue() instanceof Color)
                child.setAttribute(Setting.VALUE_TAG, getColorStr((Color) temp.getNewValue()));
            else
                // just store the value as text
                child.setAttribute(Setting.VALUE_TAG, temp.getNewValue().toString());
            child.setAttribute(Setting.DYNAMIC_TAG, Boolean.toString(temp.isDynamic()));
            child.setAttribute(Setting.DATA_TYPE_TAG, Integer.toString(temp.getDataType()));
            main.appendChild(child);
        }
        xmlDoc.appendChild(main);
        return XMLUtils.convertToText(xmlDoc);
    }

    /**
     * The key must exist and hold a Long. Unknown keys cause a NullPointerException and other
     * types cause a ClassCastException; the export and find message counts are Longs.
     */
    public Long getLongSetting(String key) {
        return (Long) getSetting(key).getValue();
    }

    /**
     * Works only for keys whose value is an Integer, such as the maxrows, timeout, byte-limit and
     * font-size defaults.
     */
    public Integer getIntSetting(String key) {
        return (Integer) getSetting(key).getValue();
    }

    public Boolean getBooleanSetting(String key) {
        return (Boolean) getSetting(key).getValue();
    }

    public String getStringSetting(String key) {
        return (String) getSetting(key).getValue();
    }

    /**
     * Sets every default the rest of the application can rely on. Every call passes true as the
     * last argument, and the third argument, which toXml writes as the dynamic flag, is false only
     * for the two font entries.
     */
    protected void init() {
        this.settings.put(KEY_BROWSERWINDOWS_MAXROWS, new Setting(KEY_BROWSERWINDOWS_MAXROWS, 100, true, Setting.DATATYPE_INT, true));
        this.settings.put(KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION, new Setting(KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION, 50, true, Setting.DATATYPE_INT, true));
        this.settings.put(KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL, new Setting(KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_ZOOKEEPER_TIMEOUT, new Setting(KEY_ZOOKEEPER_TIMEOUT, 10000, true, Setting.DATATYPE_INT, true));
        this.settings.put(KEY_BROKER_READ_TIMEOUT, new Setting(KEY_BROKER_READ_TIMEOUT, 10000, true, Setting.DATATYPE_INT, true));
        // The default byte limit is 1 * 1024 * 1024 = 1,048,576.
        this.settings.put(KEY_MAX_MESSAGE_BYTES, new Setting(KEY_MAX_MESSAGE_BYTES, 1 * 1024 * 1024, true, Setting.DATATYPE_INT, true));
        this.settings.put(KEY_MSG_SHOW_TIMESTAMP_MS, new Setting(KEY_MSG_SHOW_TIMESTAMP_MS, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_OFFSET_PARTITION_MESSAGES, new Setting(KEY_OFFSET_PARTITION_MESSAGES, 5000, true, Setting.DATATYPE_INT, true));
        this.settings.put(KEY_ADD_MESSAGE_METHOD_FILE_FOR_KEY, new Setting(KEY_ADD_MESSAGE_METHOD_FILE_FOR_KEY, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_ADD_MESSAGE_METHOD_FILE_FOR_VALUE, new Setting(KEY_ADD_MESSAGE_METHOD_FILE_FOR_VALUE, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));

        // One of only two defaults created with the dynamic flag false.
        this.settings.put(KEY_FONT_SIZE, new Setting(KEY_FONT_SIZE, 12, false, Setting.DATATYPE_INT, true));
        this.settings.put(KEY_FONT_USE_DEFAULT, new Setting(KEY_FONT_USE_DEFAULT, Boolean.TRUE, false, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_HTML_ESCAPE_JSON, new Setting(KEY_HTML_ESCAPE_JSON, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_STORM_ROOT, new Setting(KEY_STORM_ROOT, "/", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_TOPIC_DEF_KEY_TYPE, new Setting(KEY_TOPIC_DEF_KEY_TYPE, "byte_array", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_TOPIC_DEF_MESSAGE_TYPE, new Setting(KEY_TOPIC_DEF_MESSAGE_TYPE, "byte_array", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DEBUG_LOGGING, new Setting(KEY_DEBUG_LOGGING, Boolean.FALSE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_CONFIRM_EXIT, new Setting(KEY_CONFIRM_EXIT, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_SHOW_INACTIVE_IN_BROWSER, new Setting(KEY_SHOW_INACTIVE_IN_BROWSER, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));

        this.settings.put(KEY_DATAEXPORT_DEST_DIR, new Setting(KEY_DATAEXPORT_DEST_DIR, "", true, Setting.DATATYPE_STRING, true));
        // The file patterns are stored as plain text here; the #pid#, #oid# and #sid# placeholders
        // are left for other code to fill in.
        this.settings.put(KEY_DATAEXPORT_KEY_FILE_PATTERN, new Setting(KEY_DATAEXPORT_KEY_FILE_PATTERN, "key_#pid#_#oid#.bin", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAEXPORT_VALUE_FILE_PATTERN, new Setting(KEY_DATAEXPORT_VALUE_FILE_PATTERN, "value_#pid#_#oid#.bin", true, Setting.DATATYPE_STRING, true));
        // The 1000L literal makes this a Long, matching DATATYPE_LONG, so it must be read with
        // getLongSetting.
        this.settings.put(KEY_DATAEXPORT_MESSAGE_COUNT, new Setting(KEY_DATAEXPORT_MESSAGE_COUNT, 1000L, true, Setting.DATATYPE_LONG, true));
        // Enum choices are kept as their name strings and typed as DATATYPE_STRING, so reading
        // them means converting the name back to the enum.
        this.settings.put(KEY_DATAEXPORT_OFFSET_TYPE, new Setting(KEY_DATAEXPORT_OFFSET_TYPE, ExportOffsetType.FIRST.name(), true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAEXPORT_EXPORT_KEY, new Setting(KEY_DATAEXPORT_EXPORT_KEY, Boolean.FALSE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_DATAEXPORT_EXPORT_MESSAGE, new Setting(KEY_DATAEXPORT_EXPORT_MESSAGE, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));

        this.settings.put(KEY_DATAFIND_MESSAGE_COUNT, new Setting(KEY_DATAFIND_MESSAGE_COUNT, 1000L, true, Setting.DATATYPE_LONG, true));
        this.settings.put(KEY_DATAFIND_OFFSET_TYPE, new Setting(KEY_DATAFIND_OFFSET_TYPE, ExportOffsetType.FIRST.name(), true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAFIND_KEY_SEARCH_TYPE, new Setting(KEY_DATAFIND_KEY_SEARCH_TYPE, FindSearchType.DONT_SEARCH.name(), true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAFIND_KEY_MATCH_TYPE, new Setting(KEY_DATAFIND_KEY_MATCH_TYPE, FindMatchType.CONTAINS.name(), true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAFIND_KEY_SEARCH_TERM, new Setting(KEY_DATAFIND_KEY_SEARCH_TERM, "", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE, new Setting(KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));

        this.settings.put(KEY_DATAFIND_VALUE_SEARCH_TYPE, new Setting(KEY_DATAFIND_VALUE_SEARCH_TYPE, FindSearchType.BINARY.name(), true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAFIND_VALUE_MATCH_TYPE, new Setting(KEY_DATAFIND_VALUE_MATCH_TYPE, FindMatchType.CONTAINS.name(), true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAFIND_VALUE_SEARCH_TERM, new Setting(KEY_DATAFIND_VALUE_SEARCH_TERM, "", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE, new Setting(KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));

        this.settings.put(KEY_DATAIMPORT_SOURCE_DIR, new Setting(KEY_DATAIMPORT_SOURCE_DIR, "", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAIMPORT_KEY_FILE_PATTERN, new Setting(KEY_DATAIMPORT_KEY_FILE_PATTERN, "key_#pid#_#sid#.bin", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAIMPORT_VALUE_FILE_PATTERN, new Setting(KEY_DATAIMPORT_VALUE_FILE_PATTERN, "value_#pid#_#sid#.bin", true, Setting.DATATYPE_STRING, true));
        this.settings.put(KEY_DATAIMPORT_IMPORT_KEY, new Setting(KEY_DATAIMPORT_IMPORT_KEY, Boolean.FALSE, true, Setting.DATATYPE_BOOLEAN, true));
        this.settings.put(KEY_DATAIMPORT_IMPORT_VALUE, new Setting(KEY_DATAIMPORT_IMPORT_VALUE, Boolean.TRUE, true, Setting.DATATYPE_BOOLEAN, true));
    }

    /**
     * Decodes the root's "encoding" attribute into installDate and decides whether the evaluation
     * has expired. A missing attribute clears installDate and leaves evalExpired false.
     */
    private void checkInstallDate(NamedNodeMap attrs) {
        this.evalExpired = false;
        if (attrs.getNamedItem("encoding") == null) {
            this.installDate = null;
            return;
        }
        String version = attrs.getNamedItem("encoding").getNodeValue();
        try {
            // convert back to decimal value
            long date = Long.parseLong(version);
            // The same XOR used when saving, which turns the stored number back into epoch
            // milliseconds.
            date = date ^ Long.MAX_VALUE;
            this.installDate = new Date(date);
            Calendar cal = GregorianCalendar.getInstance();
            // The cutoff is 30 calendar days before now, taken from the default calendar.
            cal.add(Calendar.DATE, -30);
            // A timestamp in the future, a timestamp older than the cutoff, or text that does not
            // parse all end in the catch below, which marks the evaluation expired.
            if (this.installDate.after(new Date()))
                throw new Exception("after");
            if (this.installDate.before(cal.getTime()))
                throw new Exception("before");
        } catch (Exception ex) {
            this.evalExpired = true;
        }
    }

    /**
     * Attempts to load a file pointer for the settings key
     */
    public File getFile(String key) {
        // Returns null when the key is absent or the stored value cannot be turned into a File,
        // for example when it is not a String; the latter case is logged.
        try {
            if (!settings.containsKey(key))
                return null;
            String name = (String) settings.get(key).getValue();
            return new File(name);
        } catch (Exception e) {
            LOG.warn("Exception", e);
        }
        return null;
    }

    /**
     * Saves a file path to the user settings
     */
    public void setFile(String key, File file) {
        // Stores the absolute path, so a relative File is resolved against the working directory
        // at the time of saving. A null file throws here.
        setFile(key, file.getAbsolutePath());
    }


    public void setFile(String key, String file) {
        // Always replaces any existing entry with a string-typed setting, so the stored value can
        // be read back by getFile.
        settings.put(key, new Setting(key, file, true, Setting.DATATYPE_STRING, true));
    }

}
