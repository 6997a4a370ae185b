package com.lanvonia.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JTable;

import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.resource.ResourceType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ServerConnectionTest;
import com.lanvonia.model.Topic;
import com.lanvonia.model.TopicProperty;

/**
 * The dialogs that change the cluster, driven through their fields and buttons.
 */
class ClusterDialogsTest {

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
	void createTopicDialogCreatesTheTopicWithItsConfigs() throws Exception {
		CreateTopicDialog dialog = SwingDriver.create(() -> new CreateTopicDialog(null, false, conn));
		dialog.nameField.setText("dialog-topic");
		dialog.partitionField.setText("2");
		dialog.replicaField.setText("1");
		SwingDriver.click(dialog.configsPanel, "commonui_add");
		JTable configs = SwingDriver.find(dialog.configsPanel, JTable.class, t -> true);
		configs.setValueAt("retention.ms", 0, 0);
		configs.setValueAt("7200000", 0, 1);

		List<String> messages = SwingDriver.click(dialog, "addserverconnectiondialog_okbutton");

		assertEquals(List.of(I18NHelper.getUIString("createtopicpanel_create_successful")), messages);
		assertTrue(dialog.isCreated());
		Topic topic = conn.findTopic("dialog-topic");
		assertEquals(2, topic.getPartitions(true).size());
		assertTrue(topic.getProperties(true).stream().anyMatch(p -> p.getName().equals("retention.ms") && p.getValue().equals("7200000")));
	}

	@Test
	void createTopicDialogRefusesBadInput() throws Exception {
		CreateTopicDialog dialog = SwingDriver.create(() -> new CreateTopicDialog(null, false, conn));
		dialog.partitionField.setText("1");
		dialog.replicaField.setText("1");
		assertEquals(List.of(I18NHelper.getUIString("createtopicdialog_noname_exception")),
				SwingDriver.click(dialog, "addserverconnectiondialog_okbutton"));

		dialog.nameField.setText("dialog-too-many-replicas");
		dialog.replicaField.setText("3");
		List<String> messages = SwingDriver.click(dialog, "addserverconnectiondialog_okbutton");
		assertTrue(messages.get(0).contains("larger than available brokers"), messages.toString());
		assertFalse(dialog.isCreated());
		assertNull(conn.findTopic("dialog-too-many-replicas"));
	}

	@Test
	void createAclDialogCreatesTheAcl() throws Exception {
		CreateACLDialog dialog = SwingDriver.create(() -> new CreateACLDialog(null, false, conn));
		dialog.resourceNameField.setText("dialog-acl-topic");
		dialog.resourceTypeCombo.setSelectedItem(ResourceType.TOPIC);
		dialog.hostField.setText("*");
		dialog.operationCombo.setSelectedItem(AclOperation.WRITE);
		dialog.permissionCombo.setSelectedItem(AclPermissionType.DENY);
		assertEquals(List.of(I18NHelper.getUIString("createacldialog_noprincipal_exception")),
				SwingDriver.click(dialog, "addserverconnectiondialog_okbutton"));

		dialog.principalField.setText("bob");
		assertEquals(List.of(I18NHelper.getUIString("createaclpanel_create_successful")),
				SwingDriver.click(dialog, "addserverconnectiondialog_okbutton"));
		assertTrue(conn.getACLs(true).stream().anyMatch(a -> a.getResourceName().equals("dialog-acl-topic")
				&& a.getPrincipal().equals("User:bob") && a.getOperation().equals("WRITE") && a.getPermissionType().equals("DENY")));
	}

	@Test
	void editConsumerOffsetDialogCommitsTheNewOffset() throws Exception {
		Topic topic = conn.createTopic("dialog-offsets", 1, (short) 1, new java.util.HashMap<>());
		Partition partition = topic.getPartitions(true).get(0);
		partition.addMessages(new java.util.ArrayList<>(), List.of("a".getBytes(), "b".getBytes(), "c".getBytes()), new java.util.ArrayList<>());
		partition.addConsumer("dialog-group", 1L);
		conn.getTopics(true);
		ConsumerOffset offset = conn.getConsumers(true).stream().filter(c -> c.getName().equals("dialog-group"))
				.findFirst().get().getOffsets(true).get(0);

		EditConsumerOffsetDialog dialog = SwingDriver.create(() -> new EditConsumerOffsetDialog(null, offset));
		dialog.offsetField.setText("9");
		assertEquals(1, SwingDriver.click(dialog, "commonui_ok").size(), "an offset after the last is refused");
		assertFalse(dialog.isAllUpdated());

		dialog.offsetField.setText("2");
		assertTrue(SwingDriver.click(dialog, "commonui_ok").isEmpty());
		assertTrue(dialog.isAllUpdated());
		assertEquals(2L, conn.getConsumers(true).stream().filter(c -> c.getName().equals("dialog-group"))
				.findFirst().get().getOffsets(true).get(0).getOffset());
	}
}
