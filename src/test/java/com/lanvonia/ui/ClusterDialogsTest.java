/*
 * Drives the create-topic dialog against a live test cluster through its fields and OK button,
 * checking the messages it raises for bad input and that no topic is created.
 */
package com.lanvonia.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ServerConnectionTest;

/**
 * The dialogs that change the cluster, driven through their fields and buttons.
 */
class ClusterDialogsTest {

	/**
	 * One connection for the class, opened before all tests and closed after them.
	 */
	static ServerConnection conn;

	@BeforeAll
	static void connect() throws Exception {
		TestCluster.useTemporaryHome();
		conn = ServerConnectionTest.bootstrapConnection(TestCluster.get());
		conn.connect();
	}

	@AfterAll
	static void disconnect() {
		conn.disconnect();
	}

	@Test
	void createTopicDialogRefusesBadInput() throws Exception {
		CreateTopicDialog dialog = SwingDriver.create(() -> new CreateTopicDialog(null, false, conn));
		dialog.partitionField.setText("1");
		dialog.replicaField.setText("1");
		// Partitions and replicas are set but no name, so OK is expected to show only the
		// missing-name message.
		assertEquals(List.of(I18NHelper.getUIString("createtopicdialog_noname_exception")),
				SwingDriver.click(dialog, "addserverconnectiondialog_okbutton"));

		dialog.nameField.setText("dialog-too-many-replicas");
		// Three replicas is more than the test cluster's brokers; the message must say so, the
		// dialog reports nothing created, and no topic of that name exists afterwards.
		dialog.replicaField.setText("3");
		List<String> messages = SwingDriver.click(dialog, "addserverconnectiondialog_okbutton");
		assertTrue(messages.get(0).contains("larger than available brokers"), messages.toString());
		assertFalse(dialog.isCreated());
		assertNull(conn.findTopic("dialog-too-many-replicas"));
	}
}
