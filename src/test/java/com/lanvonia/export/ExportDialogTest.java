/*
 * Drives ExportDialog through SwingDriver against the test cluster: it picks a topic, fills in the
 * settings page, and checks the files written. Setup registers and connects a bootstrap
 * connection, then creates a two-partition topic. Partition 0 gets two keyed messages and
 * partition 1 gets one.
 */
package com.lanvonia.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ServerConnectionTest;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.SwingDriver;

class ExportDialogTest {

	static ServerConnection conn;
	static Topic topic;

	@BeforeAll
	static void setUp() throws Exception {
		TestCluster.useTemporaryHome();
		conn = ServerConnectionTest.bootstrapConnection(TestCluster.get());
		conn.setName("export-tool");
		Environment.getEnv().getServerConnectionSettings().addConnection(conn);
		conn.connect();
		topic = conn.createTopic("tools-export", 2, (short) 1, new HashMap<>());
		topic.getPartitions(true).get(0).addMessages(List.of("a".getBytes(), "b".getBytes()), List.of("v0".getBytes(), "v1".getBytes()), new ArrayList<>());
		topic.getPartitions(false).get(1).addMessages(List.of("c".getBytes()), List.of("w0".getBytes()), new ArrayList<>());
	}

	@Test
	void theChosenPartitionsAreWrittenToFilesNamedByThePatterns() throws Exception {
		File folder = Files.createTempDirectory("export").toFile();
		ExportDialog dialog = SwingDriver.create(() -> new ExportDialog(null));
		// Pressing next with no topic chosen returns only the no-topic message.
		assertEquals(List.of(I18NHelper.getUIString("exportdialog_no_topic_selected")), SwingDriver.click(dialog, "exportdialog_nextbutton"));

		SwingDriver.selectTopic(dialog.sourcePanel.tree, topic);
		SwingDriver.click(dialog, "exportdialog_nextbutton");
		ExportSettingsPanel page = dialog.settingsPanel;
		page.directoryField.setText(folder.getPath());
		page.exportKeyCheck.setSelected(true);
		page.keyPatternField.setText("k_#pid#_#oid#.bin");
		page.valuePatternField.setText("v_#pid#.bin");
		// A value pattern that has #pid# but no #oid# is rejected with the invalid-pattern
		// message.
		assertEquals(List.of(I18NHelper.getUIString("exportdialog_invalid_message_pattern")), SwingDriver.click(dialog, "exportdialog_nextbutton"));

		page.valuePatternField.setText("v_#pid#_#oid#.bin");
		page.messageCountField.setText("1");
		// With a count of 1 the export runs and returns no messages.
		assertTrue(SwingDriver.click(dialog, "exportdialog_nextbutton").isEmpty());

		// #pid# is written as five zero-padded digits and #oid# as eighteen. Partition 1 at offset
		// 0 therefore gives v_00001_000000000000000000.bin.
		assertEquals("v0", Files.readString(new File(folder, "v_00000_000000000000000000.bin").toPath()));
		assertEquals("a", Files.readString(new File(folder, "k_00000_000000000000000000.bin").toPath()));
		assertEquals("w0", Files.readString(new File(folder, "v_00001_000000000000000000.bin").toPath()));
		// Four files are written: the key and value at offset 0 of each partition. The count of
		// one leaves out b and v1.
		assertEquals(4, folder.list().length, "one message (the count) from each partition, from the first, key and value");
		// The chosen folder is kept as the dataexport_dest_dir user setting.
		assertEquals(folder.getPath(), Environment.getEnv().getUserSettings().getStringSetting("dataexport_dest_dir"));
	}
}
