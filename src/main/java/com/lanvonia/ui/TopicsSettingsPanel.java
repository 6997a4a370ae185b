/*
 * Builds a settings page that picks the default key decoder, the default value decoder and whether
 * JSON is HTML-escaped. The constructor fetches the environment, lays out two titled sections and
 * then loads the current values. The combo boxes are filled from the environment's decoder lists
 * before any selection is made. save() writes the chosen decoders' key() strings and the checkbox
 * state into the inherited settings object as new values.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.ui.settings.SettingsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicsSettingsPanel extends SettingsPanel {

	private static Logger LOG = LoggerFactory
			.getLogger(TopicsSettingsPanel.class);

	protected JComboBox<MessageDecoder> keyDecoderCombo;

	protected JComboBox<MessageDecoder> valueDecoderCombo;

	protected JCheckBox htmlEscapeCheck;

	protected Environment env;

	/**
	 * Any exception from the environment or from layout is logged and swallowed, so the panel can
	 * end up only partly built.
	 */
	public TopicsSettingsPanel() {
		try {
			// env must be set before init(), because init() ends with load(), which reads the
			// default decoders from it.
			this.env = Environment.getEnv();

			this.init();
		} catch (Exception ex) {
			TopicsSettingsPanel.LOG.error(
					"Error initializing storm settings panel", ex);
		}
	}

	/**
	 * Inits the panel.
	 */
	private void init() {
		// One constraints object is reused for every add and mutated between calls; gridwidth
		// REMAINDER ends the current grid row, so each label and combo pair sits on its own row.
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1d;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 1;

		constraints.insets = new Insets(2, 2, 2, 2);

		final JPanel contentPanel = new JPanel(new GridBagLayout());
		contentPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper
				.getUIString("commonui_default_content_types")));

		this.keyDecoderCombo = new JComboBox<MessageDecoder>();
		constraints.gridwidth = 1;
		contentPanel.add(new JLabel(I18NHelper.getUIString("commonui_key")),
				constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		contentPanel.add(this.keyDecoderCombo, constraints);

		this.valueDecoderCombo = new JComboBox<MessageDecoder>();
		constraints.gridwidth = 1;
		contentPanel.add(new JLabel(I18NHelper.getUIString("commonui_value")),
				constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		contentPanel.add(this.valueDecoderCombo, constraints);

		final JPanel jsonPanel = new JPanel(new GridBagLayout());
		jsonPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper
				.getUIString("commonui_json")));

		this.htmlEscapeCheck = new JCheckBox(I18NHelper.getUIString(
				"settingspanel_html_espace_json"));
		constraints.gridwidth = 1;
		jsonPanel.add(this.htmlEscapeCheck, constraints);
		jsonPanel.add(new JLabel("  "), constraints);

		this.setLayout(new GridBagLayout());
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(contentPanel, constraints);
		this.add(jsonPanel, constraints);
		// The sections keep a weighty of 0.01 while this empty filler label gets 1, so it takes up
		// the spare height and the sections stay at the top.
		constraints.weighty = 1;
		this.add(new JLabel("  "), constraints);

		this.load();
	}

	/**
	 * Inits the message decoder combo boxes.
	 */
	protected void initCombos() {
		for (final MessageDecoder messageDecoder : Environment.getEnv()
				.getAvailableDecoders()) {
			this.valueDecoderCombo.addItem(messageDecoder);
		}

		for (final MessageDecoder messageDecoder : Environment.getEnv()
				.getAvailableKeyDecoders()) {
			this.keyDecoderCombo.addItem(messageDecoder);
		}
	}

	/**
	 * Load the values.
	 */
	private void load() {
		// Items must be added first: a non-editable JComboBox ignores setSelectedItem for an
		// object that is not in its list.
		this.initCombos();

		this.htmlEscapeCheck.setSelected(this.settings
				.getBooleanSetting(UserSettings.KEY_HTML_ESCAPE_JSON));

		// The decoder selections come from the environment's current defaults, not from the
		// settings object that save() writes to.
		this.keyDecoderCombo.setSelectedItem(this.env.getDefaultKeyDecoder());

		this.valueDecoderCombo.setSelectedItem(this.env
				.getDefaultMessageDecoder());
	}

	@Override
	public void check() throws Exception {
		// Nothing to check
	}

	@Override
	public void save() throws Exception {
		// If a combo has no selection, getSelectedItem returns null and the key() call below
		// throws.
		final MessageDecoder key = (MessageDecoder) this.keyDecoderCombo
				.getSelectedItem();
		final MessageDecoder message = (MessageDecoder) this.valueDecoderCombo
				.getSelectedItem();

		this.settings.getSetting(UserSettings.KEY_TOPIC_DEF_KEY_TYPE).setNewValue(key.key());

		this.settings.getSetting(UserSettings.KEY_TOPIC_DEF_MESSAGE_TYPE).setNewValue(message.key());

		this.settings.getSetting(UserSettings.KEY_HTML_ESCAPE_JSON).setNewValue(
				this.htmlEscapeCheck.isSelected());
	}

}
