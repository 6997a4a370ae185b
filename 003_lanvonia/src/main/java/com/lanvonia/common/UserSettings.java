package com.lanvonia.common;

import com.lanvonia.enums.ExportOffsetType;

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

public class UserSettings {
	private static Logger LOG = LoggerFactory.getLogger(UserSettings.class);

	static final String COLOR_DELIM  = ",";
	public static final String KEY_DIALOGSIZE_PREFIX               = "dialogsize_";
	public static final String KEY_DIVIDERPOS_PREFIX               = "sliderpos_";
	public static final String KEY_BROWSERWINDOWS_MAXROWS          = "browserwindow_maxrows";
	public static final String KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION = "browserwindow_maxrows_per_partition";
	public static final String KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL = "browserwindow_hide_detail_panel";
	public static final String KEY_ZOOKEEPER_TIMEOUT               = "zookeeper_timeout";
	public static final String KEY_BROKER_READ_TIMEOUT             = "broker_read_timeout";
	public static final String KEY_CONFIRM_EXIT                    = "confirm_exit";
	public static final String KEY_STORM_ROOT                      = "storm_root";
	public static final String KEY_MAX_MESSAGE_BYTES               = "max.messages.bytes";
	public static final String KEY_OFFSET_PARTITION_MESSAGES       = "offset.partition.messages";
	public static final String KEY_FONT_USE_DEFAULT                = "font_use_default";
	public static final String KEY_HTML_ESCAPE_JSON                = "html_escape_json";
	public static final String KEY_FONT_SIZE                       = "font_size";
	public static final String KEY_TOPIC_DEF_KEY_TYPE              = "key_type";
	public static final String KEY_TOPIC_DEF_MESSAGE_TYPE          = "message_type";
	public static final String KEY_DATAEXPORT_DEST_DIR             = "dataexport_dest_dir";
	public static final String KEY_DATAEXPORT_MESSAGE_FILE_PATTERN = "dataexport_message_file_pattern";
	public static final String KEY_DATAEXPORT_KEY_FILE_PATTERN     = "dataexport_key_file_pattern";
	public static final String KEY_DATAEXPORT_EXPORT_KEY           = "dataexport_export_key";
	public static final String KEY_DATAEXPORT_EXPORT_MESSAGE       = "dataexport_export_message";
	public static final String KEY_DATAEXPORT_MESSAGE_COUNT        = "dataexport_message_ccount";
	public static final String KEY_DATAEXPORT_OFFSET_TYPE          = "dataexport_offset_type";
	public static final String KEY_DATAIMPORT_SOURCE_DIR           = "dataimport_source_dir";
	public static final String KEY_DATAIMPORT_MESSAGE_FILE_PATTERN = "dataimport_message_file_pattern";
	public static final String KEY_DATAIMPORT_KEY_FILE_PATTERN     = "dataimport_key_file_pattern";
	public static final String KEY_DATAIMPORT_IMPORT_KEY           = "dataimport_import_key";
	public static final String KEY_DATAIMPORT_IMPORT_MESSAGE       = "dataimport_import_message";
	public static final String KEY_FILE_SERVEREXPORT               = "file_serverexport";
	
	protected String mainTag;
	protected HashMap<String, Setting> settings = new HashMap<String, Setting>();
	
	protected Date             installDate = new Date();
	protected boolean          evalExpired = false;

    public UserSettings() {
		this.mainTag = "settings";
		init();
	}

	public void loadDialog(Window dialog, String name, double defPercentage, Window parent) {
		loadDialog(dialog, name, defPercentage, parent, null);
	}
	public void loadDialog(Window dialog, String name, double defPercentage, Window parent, Dimension defSize) {
		String key = KEY_DIALOGSIZE_PREFIX + name;
		if (null == dialog) return;
		try {
			if (settings.containsKey(key)) {
				String value = (String)settings.get(key).getValue();
				StringTokenizer tok = new StringTokenizer(value, COLOR_DELIM);
				int x = Math.max(0, Integer.parseInt(tok.nextToken()));
				int y = Math.max(0, Integer.parseInt(tok.nextToken()));
				int width = Math.max(50, Integer.parseInt(tok.nextToken()));
				int height = Math.max(50, Integer.parseInt(tok.nextToken()));
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				if (x < screenSize.width && y < screenSize.height) {
					dialog.setLocation(x, y);
					dialog.setSize(width, height);
				} else {
					width = Math.min(900, (int)screenSize.width);
					height = Math.min(700, (int)screenSize.height);
					dialog.setLocation((int)(screenSize.width - width)/2, (int)(screenSize.height - height)/2);
					dialog.setSize(new Dimension(width, height));
				}
			} else if (null != defSize) {
				dialog.setSize(defSize);
				if (null != parent) dialog.setLocationRelativeTo(parent);
			} else {
				Dimension parentSize;
				if (null == parent)
					parentSize = Toolkit.getDefaultToolkit().getScreenSize();
				else
					parentSize = parent.getSize();
				double width = (null == parentSize ? 800 : (parentSize.getWidth() * defPercentage) );
				double height = (null == parentSize ? 600 : (parentSize.getHeight() * defPercentage) );
				dialog.setSize(new Dimension((int)width, (int)height));
				if (parent == null)
					dialog.setLocation((int)((parentSize.width - width) / 2), (int)((parentSize.height - height) / 2));
				else
					dialog.setLocationRelativeTo(parent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveDialog(String name, Window dialog) {
		String key = KEY_DIALOGSIZE_PREFIX + name;
		if (null == dialog) return;
		try {
			String value = (int)dialog.getLocationOnScreen().getX() + COLOR_DELIM;
			value += (int)dialog.getLocationOnScreen().getY() + COLOR_DELIM;
			value += dialog.getWidth() + COLOR_DELIM;
			value += dialog.getHeight();
			settings.put(key, new Setting(key, value, true, 4, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadDivider(String name, JSplitPane pane, int defValue) {
		String key = KEY_DIVIDERPOS_PREFIX + name;
		if (null == pane) return;
		try {
			if (settings.containsKey(key)) {
				String value = (String)settings.get(key).getValue();
				if (StringUtils.allWhitespace(value) == false)
					defValue = Integer.parseInt(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pane.setDividerLocation(defValue);
	}

	public static String getColorStr(Color TempColor) {
		return TempColor.getRed() + COLOR_DELIM + TempColor.getGreen() + COLOR_DELIM + TempColor.getBlue();
	}

	// Data types: 1 int, 2 long, 3 double, 4 string, 5 boolean, 6 color
	public static Object getValue(String value, int dataType) throws Exception {
		switch (dataType) {
		case 1:
			return new Integer(value);
		case 2:
			return new Long(value);
		case 3:
			return new Double(value);
		case 4:
			return value;
		case 5:
			return Boolean.valueOf(value);
		case 6:
			StringTokenizer Tokenizer = new StringTokenizer(value, COLOR_DELIM);
			Integer R = new Integer(Tokenizer.nextToken());
			Integer G = new Integer(Tokenizer.nextToken());
			Integer B = new Integer(Tokenizer.nextToken());
			return new Color(R.intValue(), G.intValue(), B.intValue());
		default:
			throw new Exception("TODO");
		}
	}

	public Setting getSetting(String key) {
		return (Setting)settings.get(key);
	}

	private String generateVersionString() {
		if (null == this.installDate)
			this.installDate = new Date();
		long date = installDate.getTime();
		date ^= 0x7FFFFFFFFFFFFFFFL; // eXclusive OR to obfuscate. At least somewhat.
		return date + "";
	}

	public void fromXML(String xml) throws Exception {
		Document xmlDoc = XMLUtils.convertToDocument(xml);
		NodeList settings = xmlDoc.getElementsByTagName(mainTag);

		if (settings.getLength() > 1)
			throw new Exception("More than one settings object found");

		if (settings.getLength() < 1)
			throw new Exception("No setting object found");

		Node settingsNode = settings.item(0);
		NodeList children = settingsNode.getChildNodes();
		NamedNodeMap attrs = settingsNode.getAttributes();

		int count = children.getLength();
		for (int index = 0; index < count; index++) {
			Node child = children.item(index);
			Setting temp = createSetting(child);
			this.settings.remove(temp.getKey());
			this.settings.put(temp.getKey(), temp);
		}
		// Now load the date used in encoding
		checkInstallDate(attrs);
	}

	protected Setting createSetting(Node temp) throws Exception {
		NamedNodeMap attrs = temp.getAttributes();
		String key = attrs.getNamedItem("name").getNodeValue();
		String value = attrs.getNamedItem("value").getNodeValue();
		String dynamicStr = attrs.getNamedItem("dynamic").getNodeValue();
		String dataTypeStr = attrs.getNamedItem("data_type").getNodeValue();
		int dataType = Integer.parseInt(dataTypeStr);
		return new Setting(key, getValue(value, dataType), Boolean.valueOf(dynamicStr), dataType, true);
	}

	public String toXml() throws Exception {
		Document xmlDoc = XMLUtils.createDocument();
		Element main = xmlDoc.createElement(mainTag);
		List<String> keys = new ArrayList<String>(this.settings.keySet());
		main.setAttribute("encoding", generateVersionString());
		Collections.sort(keys);
		for (String key : keys) {
			Setting temp = (Setting)this.settings.get(key);
			if (temp.isPersisted()) {
				Element child = main.getOwnerDocument().createElement("setting");
				child.setAttribute("name", temp.getKey());
				if (temp.getDataType() == 6 && temp.getNewValue() instanceof Color)
					child.setAttribute("value", getColorStr((Color)temp.getNewValue()));
				else
					child.setAttribute("value", temp.getNewValue().toString());
				child.setAttribute("dynamic", Boolean.toString(temp.isDynamic()));
				child.setAttribute("data_type", Integer.toString(temp.getDataType()));
				main.appendChild(child);
			}
		}
		xmlDoc.appendChild(main);
		return XMLUtils.convertToText(xmlDoc);
	}

	public Long getLongSetting(String key) {
		return (Long)getSetting(key).getValue();

	}

	public Integer getIntSetting(String key) {
		return (Integer)getSetting(key).getValue();
	}

	public Boolean getBooleanSetting(String key) {
		return (Boolean)getSetting(key).getValue();
	}

	public String getStringSetting(String key) {
		return (String)getSetting(key).getValue();
	}
	
	protected void init() {
		settings.put(KEY_BROWSERWINDOWS_MAXROWS, new Setting(KEY_BROWSERWINDOWS_MAXROWS, 100, true, 1, true));
		settings.put(KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION, new Setting(KEY_BROWSERWINDOWS_MAXROWS_PER_PARTITION, 50, true, 1, true));
		settings.put(KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL, new Setting(KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL, Boolean.TRUE, true, 5, true));
		settings.put(KEY_ZOOKEEPER_TIMEOUT, new Setting(KEY_ZOOKEEPER_TIMEOUT, 10000, true, 1, true));
		settings.put(KEY_BROKER_READ_TIMEOUT, new Setting(KEY_BROKER_READ_TIMEOUT, 10000, true, 1, true));
		settings.put(KEY_MAX_MESSAGE_BYTES, new Setting(KEY_MAX_MESSAGE_BYTES, 1048576, true, 1, true));
		settings.put(KEY_OFFSET_PARTITION_MESSAGES, new Setting(KEY_OFFSET_PARTITION_MESSAGES, 5000, true, 1, true));
		settings.put(KEY_FONT_SIZE, new Setting(KEY_FONT_SIZE, 12, false, 1, true));
		settings.put(KEY_FONT_USE_DEFAULT, new Setting(KEY_FONT_USE_DEFAULT, Boolean.TRUE, false, 5, true));
		settings.put(KEY_HTML_ESCAPE_JSON, new Setting(KEY_HTML_ESCAPE_JSON, Boolean.TRUE, true, 5, true));
		settings.put(KEY_STORM_ROOT, new Setting(KEY_STORM_ROOT, "/", true, 4, true));
		settings.put(KEY_TOPIC_DEF_KEY_TYPE, new Setting(KEY_TOPIC_DEF_KEY_TYPE, "byte_array", true, 4, true));
		settings.put(KEY_TOPIC_DEF_MESSAGE_TYPE, new Setting(KEY_TOPIC_DEF_MESSAGE_TYPE, "byte_array", true, 4, true));
		settings.put(KEY_CONFIRM_EXIT, new Setting(KEY_CONFIRM_EXIT, Boolean.TRUE, true, 5, true));
		settings.put(KEY_DATAEXPORT_DEST_DIR, new Setting(KEY_DATAEXPORT_DEST_DIR, "", true, 4, true));
		settings.put(KEY_DATAEXPORT_KEY_FILE_PATTERN, new Setting(KEY_DATAEXPORT_KEY_FILE_PATTERN, "key_#pid#_#oid#.bin", true, 4, true));
		settings.put(KEY_DATAEXPORT_MESSAGE_FILE_PATTERN, new Setting(KEY_DATAEXPORT_MESSAGE_FILE_PATTERN, "message_#pid#_#oid#.bin", true, 4, true));
		settings.put(KEY_DATAEXPORT_MESSAGE_COUNT, new Setting(KEY_DATAEXPORT_MESSAGE_COUNT, 1000l, true, 2, true));
		settings.put(KEY_DATAEXPORT_OFFSET_TYPE, new Setting(KEY_DATAEXPORT_OFFSET_TYPE, ExportOffsetType.FIRST.name(), true, 4, true));
		settings.put(KEY_DATAEXPORT_EXPORT_KEY, new Setting(KEY_DATAEXPORT_EXPORT_KEY, Boolean.FALSE, true, 5, true));
		settings.put(KEY_DATAEXPORT_EXPORT_MESSAGE, new Setting(KEY_DATAEXPORT_EXPORT_MESSAGE, Boolean.TRUE, true, 5, true));
		settings.put(KEY_DATAIMPORT_SOURCE_DIR, new Setting(KEY_DATAIMPORT_SOURCE_DIR, "", true, 4, true));
		settings.put(KEY_DATAIMPORT_KEY_FILE_PATTERN, new Setting(KEY_DATAIMPORT_KEY_FILE_PATTERN, "key_#pid#_#sid#.bin", true, 4, true));
		settings.put(KEY_DATAIMPORT_MESSAGE_FILE_PATTERN, new Setting(KEY_DATAIMPORT_MESSAGE_FILE_PATTERN, "message_#pid#_#sid#.bin", true, 4, true));
		settings.put(KEY_DATAIMPORT_IMPORT_KEY, new Setting(KEY_DATAIMPORT_IMPORT_KEY, Boolean.FALSE, true, 5, true));
		settings.put(KEY_DATAIMPORT_IMPORT_MESSAGE, new Setting(KEY_DATAIMPORT_IMPORT_MESSAGE, Boolean.TRUE, true, 5, true));
	}
	private void checkInstallDate(NamedNodeMap attrs) {
		evalExpired = false;
		if (attrs.getNamedItem("encoding") == null) {	// evaluation period will start from last restart of application
			installDate = null;
			return;
		}
		String version = attrs.getNamedItem("encoding").getNodeValue();
		try {
			long date = Long.parseLong(version);
			date ^= 0x7FFFFFFFFFFFFFFFL; // eXclusive OR to deobfuscate. At least somewhat.
			installDate = new Date(date);
			Calendar cal = GregorianCalendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -30);
			if (installDate.after(new Date()))
				throw new Exception("after");
			if (installDate.before(cal.getTime()))
				throw new Exception("before");
		} catch (Exception ex) {
			evalExpired = true;
		}
	}
	
	public File getFile(String key) {
		try {
			if (!settings.containsKey(key)) return null;
			String name = (String)settings.get(key).getValue();
			return new File(name);
		} catch (Exception e) {
			LOG.warn("Exception", e);
		}
		return null;
	}
	
	public void setFile(String key, File file) {
    	setFile(key, file.getAbsolutePath());		
	}

	public void setFile(String key, String file) {
    	settings.put(key, new Setting(key, file, true, 4, true));					
	}
}
