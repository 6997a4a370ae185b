/*
 * Drives ImportDialog against the test cluster. Files in a folder are matched by name patterns and
 * sent as messages, then the partitions are read back to check them.
 */
package com.lanvonia.importer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ServerConnectionTest;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.SwingDriver;

class ImportDialogTest {

	static ServerConnection conn;

	@BeforeAll
	static void setUp() throws Exception {
		TestCluster.useTemporaryHome();
		conn = ServerConnectionTest.bootstrapConnection(TestCluster.get());
		conn.setName("import-tool");
		Environment.getEnv().getServerConnectionSettings().addConnection(conn);
		conn.connect();
	}

	@Test
	void filesBecomeMessagesOnThePartitionsTheirNamesSay() throws Exception {
		Topic topic = conn.createTopic("tools-import", 2, (short) 1, new HashMap<>());
		File folder = Files.createTempDirectory("import").toFile();
		// Files are written out of order because #sid# sets the order: sequence 0, "first" with
		// key k0, goes in before sequence 1. other.txt matches neither pattern and is skipped.
		Files.writeString(new File(folder, "value_00001_0001.bin").toPath(), "second");
		Files.writeString(new File(folder, "value_00001_0000.bin").toPath(), "first");
		Files.writeString(new File(folder, "key_00001_0000.bin").toPath(), "k0");
		Files.writeString(new File(folder, "key_00001_0001.bin").toPath(), "k1");
		Files.writeString(new File(folder, "other.txt").toPath(), "not matched");

		ImportDialog dialog = SwingDriver.create(() -> new ImportDialog(null));
		SwingDriver.selectTopic(dialog.tree, topic);
		SwingDriver.click(dialog, "exportdialog_nextbutton");
		ImportSettingsPanel page = dialog.settingsPanel;
		page.directoryField.setText(folder.getPath());
		page.importKeyCheck.setSelected(true);
		page.keyPatternField.setText("key_#pid#_#sid#.bin");
		page.valuePatternField.setText("value_#pid#.bin");
		// A value pattern without #sid# is rejected.
		assertEquals(List.of(I18NHelper.getUIString("importdialog_invalid_value_pattern")), SwingDriver.click(dialog, "exportdialog_nextbutton"));

		page.valuePatternField.setText("value_#pid#_#sid#.bin");
		assertTrue(SwingDriver.click(dialog, "exportdialog_nextbutton").isEmpty());
		// The label reports two messages, one per sequence number, with each value paired with the
		// key of the same #sid#.
		assertEquals(I18NHelper.getUIString("importdialog_imported", 2L, "tools-import"), dialog.resultsLabel.getText());

		// Reads at most 10 rows from offset 0. Partition 1, named by 00001 in the file names,
		// holds both messages, while partition 0 stays empty.
		List<DataRow> rows = ServerConnectionTest.readRows(topic.getPartitions(true).get(1), OffsetRequestType.OLDEST, 0, 10);
		assertEquals(2, rows.size());
		assertEquals("first", new String(rows.get(0).getMessage().getMessage()));
		// Offset 1 carries key k1, so the key and value files that share a #sid# are joined into
		// one message.
		assertEquals("k1", new String(rows.get(1).getKey().getMessage()));
		assertTrue(ServerConnectionTest.readRows(topic.getPartitions(false).get(0), OffsetRequestType.OLDEST, 0, 10).isEmpty());
	}
}
