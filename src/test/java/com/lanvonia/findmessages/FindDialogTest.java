/*
 * Drives FindDialog against the test cluster. It searches messages on two partitions for a string,
 * then checks the counts and the details shown for a found row. The connection is made inside the
 * test and disconnected in finally.
 */
package com.lanvonia.findmessages;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.FindSearchType;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ServerConnectionTest;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.SwingDriver;

class FindDialogTest {

	@Test
	void theMessagesThatMatchAreFoundAndShownWithTheirDetails() throws Exception {
		TestCluster.useTemporaryHome();
		ServerConnection conn = ServerConnectionTest.bootstrapConnection(TestCluster.get());
		conn.setName("find-tool");
		Environment.getEnv().getServerConnectionSettings().addConnection(conn);
		conn.connect();
		try {
			Topic topic = conn.createTopic("tools-find", 2, (short) 1, new HashMap<>());
			topic.getPartitions(true).get(0).addMessages(new ArrayList<>(), List.of("red apple".getBytes(), "green pear".getBytes()), new ArrayList<>());
			// Three values in all; two contain red, one on each partition.
			topic.getPartitions(false).get(1).addMessages(new ArrayList<>(), List.of("red cherry".getBytes()), new ArrayList<>());

			FindDialog dialog = SwingDriver.create(() -> new FindDialog(null));
			SwingDriver.selectTopic(dialog.sourcePanel.tree, topic);
			// The find dialog's next button is looked up with the export dialog's key.
			SwingDriver.click(dialog, "exportdialog_nextbutton");
			FindMessagesSettingsPanel page = dialog.settingsPanel;
			SwingDriver.run(() -> {
				page.valueSearchTypeCombo.setSelectedItem(FindSearchType.STRING);
				page.valueField.setText("");
			});
			// An empty search string is rejected with the invalid-value message.
			assertEquals(List.of(I18NHelper.getUIString("finddialog_invalid_value_string")), SwingDriver.click(dialog, "exportdialog_nextbutton"));

			SwingDriver.run(() -> page.valueField.setText("red"));
			assertTrue(SwingDriver.click(dialog, "exportdialog_nextbutton").isEmpty());
			// Found counts the two values that contain red; searched counts all three messages
			// read.
			assertEquals("2", dialog.resultsPanel.messagesFoundField.getText().trim());
			assertEquals("3", dialog.resultsPanel.messagesSearchedField.getText().trim());

			// Picks the table that holds two rows, the found messages.
			JTable rows = SwingDriver.find(dialog.resultsPanel, JTable.class, t -> t.getRowCount() == 2);
			SwingDriver.run(() -> {
				// Selecting a cell of the first row fills the detail panel.
				rows.changeSelection(0, 2, false, false);
			});
			// The details show the value as hex bytes; 72 65 64 are the ASCII codes for r, e and
			// d.
			JTextArea detail = SwingDriver.find(dialog.resultsPanel.partitionsPanel.detailPanel, JTextArea.class, a -> a.getText().contains(" 72 65 64 "));
			assertNotNull(detail, "the selected row's value is shown in the details");
		} finally {
			conn.disconnect();
		}
	}
}
