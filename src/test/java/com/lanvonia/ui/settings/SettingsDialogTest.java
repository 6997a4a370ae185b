/*
 * Opens the settings dialog and checks that OK first rejects a non-numeric timeout. Once the
 * timeout is valid, OK must show no messages. The test then reads settings.xml and reloads the
 * settings to see that values from several pages were written under their setting names.
 */
package com.lanvonia.ui.settings;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.MessageDecoder;
import com.lanvonia.ui.SwingDriver;

class SettingsDialogTest {

	@Test
	void eachPageIsCheckedAndItsValuesAreSaved() throws Exception {
		TestCluster.useTemporaryHome();
		Environment env = Environment.getEnv();
		SettingsDialog dialog = SwingDriver.create(() -> new SettingsDialog(null, true, null));
		GeneralSettingsPanel general = SwingDriver.find(dialog, GeneralSettingsPanel.class, p -> true);
		ConsumerSettingsPanel consumers = SwingDriver.find(dialog, ConsumerSettingsPanel.class, p -> true);
		StormSettingsPanel storm = SwingDriver.find(dialog, StormSettingsPanel.class, p -> true);
		// The key-type combo also holds decoders, but its first item is the no-key decoder, so
		// excluding that picks the value-type combo.
		@SuppressWarnings("unchecked")
		JComboBox<MessageDecoder> valueTypes = SwingDriver.find(dialog, JComboBox.class,
				c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof MessageDecoder && !MessageDecoder.KEY_NO_KEY.equals(((MessageDecoder) c.getItemAt(0)).key()));

		general.timeoutField.setText("not a number");
		// A failed check reports its message, and the dialog is then reused with corrected values.
		assertEquals(List.of(I18NHelper.getUIString("settingspanel_zookeeper_timeout_invalid")),
				SwingDriver.click(dialog, "settingsdialog_okbutton"));

		general.timeoutField.setText("4321");
		consumers.offsetsizeField.setText("777");
		storm.rootField.setText("/storm-root");
		valueTypes.setSelectedItem(env.findDecoder(MessageDecoder.KEY_STRING));
		// An empty list means every page passed its check and the settings were saved.
		assertTrue(SwingDriver.click(dialog, "settingsdialog_okbutton").isEmpty());

		String xml = Files.readString(new File(Environment.getSettingsDirectory(), "settings.xml").toPath());
		assertTrue(xml.contains("name=\"zookeeper_timeout\" value=\"4321\""), xml);
		assertTrue(xml.contains("name=\"offset.partition.messages\" value=\"777\""), xml);
		assertTrue(xml.contains("name=\"storm_root\" value=\"/storm-root\""), xml);
		assertTrue(xml.contains("name=\"message_type\" value=\"string\""), xml);
		// Reloading from disk proves the timeout round-trips as an integer, not just as text.
		env.loadSettings();
		assertEquals(4321, env.getUserSettings().getIntSetting("zookeeper_timeout"));
		// Deleting the file and reloading keeps this test's values from reaching later tests that
		// share the environment.
		new File(Environment.getSettingsDirectory(), "settings.xml").delete();
		env.loadSettings();
	}
}
