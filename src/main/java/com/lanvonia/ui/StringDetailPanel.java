/*
 * Shows one message's bytes in a read-only panel with four views (plain text, hex, pretty JSON and
 * pretty XML), switched by a type combo through a CardLayout. All four texts are computed once in
 * the constructor. The plain text comes from the decoder or from UTF-8, and the JSON and XML views
 * are reformatted from that plain text. The chosen view is written back to the Partition, so the
 * next panel built for that partition opens on the same view.
 */
package com.lanvonia.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanvonia.common.DecoderAdapter;
import com.lanvonia.common.Environment;
import com.lanvonia.common.HexString;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.common.XmlFormatter;
import com.lanvonia.enums.StringType;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.common.SoloComboBox;
import com.lanvonia.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringDetailPanel extends JPanel {

	private static Logger LOG = LoggerFactory.getLogger(StringDetailPanel.class);

	/**
	 * Cards are registered under each StringType's toString value, and changePanel shows a card by
	 * that same key, so every type added to the combo needs a card of that name.
	 */
	protected CardLayout card;
    protected JPanel contentPanel;
    protected JComboBox<StringType> typeCombo;
	protected Partition partition;

	public StringDetailPanel(Partition partition, long offset, byte[] bytes, MessageDecoder decoder, Map<String, byte[]> headers) {
		
		// A null byte array gives empty texts and a zero length everywhere rather than an error.
		String hexString = null == bytes ? "" : HexString.bufferToHex(bytes, 0, bytes.length, true);
		int len = null == bytes ? 0 : bytes.length;
		
		// Only AvroDecoder and DecoderAdapter decoders are asked to decode; for any other decoder
		// the bytes are read as UTF-8.
		String plainString = null == bytes ? "" : ( decoder instanceof AvroDecoder || decoder instanceof DecoderAdapter ?
			decoder.decode(partition, offset, bytes, headers) : new String(bytes, StandardCharsets.UTF_8));
		
		// JSON and XML are built from the decoded plain text, not from the raw bytes, so they show
		// what the decoder produced.
		String jsonString = null == bytes ? "" : getJSON(plainString, bytes);
		String xmlString = null == bytes ? "" : getXML(plainString);

		this.partition = partition;
		
		JPanel labelPanel = new JPanel(new GridBagLayout());
		
		ImageIcon saveIcon = IconHelper.getToolbarSave();
		JButton saveButton = UIUtils.setQueryPanelButton(new JButton(saveIcon));
		saveButton.setToolTipText(I18NHelper.getUIString("hexviewerpanel_save_tooltip"));
		saveButton.addActionListener(
				Event -> MainFrame.getInstance().saveBinary(bytes));
		
		typeCombo = new SoloComboBox<StringType>();
		typeCombo.addItem(StringType.PLAIN);
		typeCombo.addItem(StringType.HEX);
		typeCombo.addItem(StringType.JSON);
		typeCombo.addItem(StringType.XML);
		
		JTextArea hexPanel = new JTextArea(HexDetailPanel.formatHexString(hexString));
		hexPanel.setEditable(false);
		UIUtils.setMonospaceFont(hexPanel);
		JTextArea jsonPanel = new JTextArea(jsonString);
		jsonPanel.setEditable(false);
		UIUtils.setMonospaceFont(jsonPanel);
		JTextArea xmlPanel = new JTextArea(xmlString);
		xmlPanel.setEditable(false);
		UIUtils.setMonospaceFont(xmlPanel);
		JTextArea stringPanel = new JTextArea(plainString);
		stringPanel.setEditable(false);
		UIUtils.setMonospaceFont(stringPanel);

		card = new CardLayout(0, 0);
		contentPanel = new JPanel(card);
		contentPanel.add(new JScrollPane(stringPanel), StringType.PLAIN.toString());
		contentPanel.add(new JScrollPane(jsonPanel), StringType.JSON.toString());
		contentPanel.add(new JScrollPane(hexPanel), StringType.HEX.toString());
		contentPanel.add(new JScrollPane(xmlPanel), StringType.XML.toString());

		// Bytes and characters can differ: on the UTF-8 path a two-byte sequence for one accented
		// letter counts as 2 bytes but 1 character.
		JLabel dataTypeLabel = new JLabel( "Length: " + I18NHelper.formatLong(len)
				+ " bytes [" + I18NHelper.formatLong(plainString.length()) + " characters]");
		

		int i = 0;
		labelPanel.add(saveButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		labelPanel.add(dataTypeLabel, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		// This empty label takes all spare width (weightx 1, horizontal fill), which pushes the
		// view label and the combo to the right edge.
		labelPanel.add(new JLabel("    "), new GridBagConstraints(i++, 0, 1, 1, 1, 0.3, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		labelPanel.add(new JLabel(I18NHelper.getUIString("textviewerpanel_viewdata")), new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		labelPanel.add(typeCombo, new GridBagConstraints(i, 0, 1, 1, 0.01, 0.3, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		setLayout(new BorderLayout());
		add(labelPanel, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		
		// The partition must not be null here; a partition with no stored type starts on the plain
		// view.
		StringType stringType = partition.getStringType();
		if (null == stringType) {
			stringType = StringType.PLAIN;
		}
		
		// The selection is set before the listener is attached, so changePanel is called directly
		// once to show the card and store the type; after that every combo change goes through the
		// listener.
		typeCombo.setSelectedItem(stringType);
		changePanel();
		typeCombo.addActionListener(
				evt -> changePanel());
		
	}

	/**
	 * Returns pretty-printed XML, or on any formatting failure the localized not-valid-XML
	 * message, which then becomes the XML view's text.
	 */
	protected String getXML(String s) {
		try {
			return XmlFormatter.prettyFormat(s);
		}
		catch (Exception ex) {
			return I18NHelper.getUIString("textviewerpanel_not_valid_xml");
		}
	}

	/**
	 * Parses the text as JSON and writes it back pretty-printed with nulls kept; any failure
	 * returns the localized not-valid-JSON message instead. When the HTML-escape user setting is
	 * off, Gson's default HTML escaping is disabled, so characters such as < and > appear as
	 * written rather than as Unicode escapes.
	 */
	protected String getJSON(String s, byte[] bytes) {
		try {
			GsonBuilder builder = new GsonBuilder().serializeNulls().setPrettyPrinting();

			if (false == Environment.getEnv().getUserSettings()
					.getBooleanSetting(UserSettings.KEY_HTML_ESCAPE_JSON).booleanValue()) {
				builder = builder.disableHtmlEscaping();
			}
			Gson gson = builder.create();
			JsonParser jp = new JsonParser();
			JsonElement je = jp.parse(s);
			return gson.toJson(je);
		}
		catch (Exception ex) {
			return I18NHelper.getUIString("textviewerpanel_not_valid_json");
		}
	}

    /**
     * Stores the selected type on the partition before showing its card, so the partition's
     * remembered view matches what is on screen.
     */
    private void changePanel() {
    	StringType stringType = (StringType) typeCombo.getSelectedItem();
    	partition.setStringType(stringType);
        card.show(contentPanel, stringType.toString());
    }

}
