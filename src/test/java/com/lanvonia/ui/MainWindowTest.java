/*
 * Drives the whole program end to end: MainApp.main starts it against a test cluster, and each
 * test reaches a job through the window's tree popups, content panels, dialogs and menus, checking
 * both the messages the UI raises and the resulting cluster or settings state. The tests run in
 * the order their @Order values give and share the static frame, connection and cluster, so each
 * relies on what earlier ones left: the first adds the "local" connection, the second restarts the
 * program from the saved settings, and later ones browse the "main-browse" topic fed in the
 * fourth. SwingDriver runs actions on the Swing thread, answers dialogs and returns the message
 * texts they showed; user.home points at a temporary folder for the whole class and is restored
 * afterwards.
 */
package com.lanvonia.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.lanvonia.TestCluster;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.TreeUtils;

/**
 * The program started from MainApp, with a settings folder of its own, and its jobs reached from the window.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {

	/**
	 * Shared by all tests in order: the cluster, the user.home value to restore, the window once
	 * MainApp has shown it, and the "local" connection added in the first test.
	 */
	static TestCluster cluster;
	static String savedHome;
	static MainFrame frame;
	static ServerConnection conn;

	@BeforeAll
	static void start() throws Exception {
		TestCluster.useTemporaryHome();
		cluster = TestCluster.get();
		// The real user.home is kept for stop to restore, and a fresh temporary folder replaces it
		// while the tests run.
		savedHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("lanvonia-home-main").toString());
	}

	@AfterAll
	static void stop() throws Exception {
		// conn and frame are still null when the first test fails before setting them, hence the
		// checks.
		if (null != conn)
			conn.disconnect();
		if (null != frame) {
			// The browser panel is closed before the window is disposed, the same order the second
			// test uses before restarting.
			frame.closeComponent(SwingDriver.find(frame, BrowserPanel.class, p -> true));
			frame.dispose();
		}
		System.setProperty("user.home", savedHome);
		// Settings are then loaded again, now from the restored home.
		Environment.getEnv().loadSettings();
	}

	/**
	 * Each call searches the current frame, so it follows the frame looked up again after the
	 * second test restarts the program.
	 */
	static BrowserTree tree() {
		return SwingDriver.find(frame, BrowserTree.class, t -> true);
	}

	/**
	 * Finds the node holding the given object anywhere below the model's root; used with
	 * connections, groups, topics and other model objects.
	 */
	static DefaultMutableTreeNode node(Object object) {
		return TreeUtils.findTreeNode((DefaultMutableTreeNode) tree().getModel().getRoot(), object);
	}

	@Test
	@Order(1)
	void startsWithNoConnectionAndAddsTheFirstThroughTheDialog() throws Exception {
		// Started with no saved connections, the program first says so, answered with OK, and then
		// opens the add-connection dialog.
		MainApp.main(new String[0]);
		assertEquals(I18NHelper.getUIString("mainframe_no_servers_configured"), SwingDriver.answer(JOptionPane.OK_OPTION));
		AddServerConnectionDialog dialog = SwingDriver.awaitWindow(AddServerConnectionDialog.class);
		frame = MainFrame.getInstance();
		assertTrue(frame.isShowing());
		// The first tab holds the browser panel, the memory bar shows a size ending in MB, the
		// tool bar has components and the menu bar holds four menus.
		assertTrue(SwingDriver.find(frame, JTabbedPane.class, t -> true).getComponentAt(0) instanceof BrowserPanel);
		assertNotNull(SwingDriver.find(frame, MemoryBar.class, b -> b.getString().endsWith("MB")));
		assertNotNull(SwingDriver.find(frame, MainToolBar.class, b -> b.getComponentCount() > 0));
		assertEquals(4, frame.getJMenuBar().getMenuCount());

		// The dialog is checked field by field: OK with no name, then with a name and an empty
		// host, each shows only its own missing-field message.
		assertEquals(List.of(I18NHelper.getUIString("addserverconnectiondialog_missing_name")),
				SwingDriver.click(dialog, "addserverconnectiondialog_okbutton"));
		dialog.nameField.setText("local");
		dialog.hostField.setText("");
		assertEquals(List.of(I18NHelper.getUIString("addserverconnectiondialog_missing_host_and_bootstrap")),
				SwingDriver.click(dialog, "addserverconnectiondialog_okbutton"));
		// Host, the cluster's zkPort and its chroot point the connection at the test cluster, and
		// the registry field at a local schema registry address.
		dialog.hostField.setText("127.0.0.1");
		dialog.portField.setText("" + cluster.zkPort);
		dialog.chrootField.setText(TestCluster.CHROOT);
		SwingDriver.run(() -> dialog.versionCombo.setSelectedItem(com.lanvonia.enums.ClusterVersion.LATEST));
		dialog.brokerAdvancedPanel.registryField.setText("http://127.0.0.1:8081");
		// Ping must report success; Test then asks whether to add the connection, answered No, so
		// the dialog stays open and the following OK adds it with no message.
		assertEquals(List.of(I18NHelper.getUIString("addserverconnectiondialog_ping_success")),
				SwingDriver.click(dialog, "commonui_ping"));
		assertEquals(List.of(I18NHelper.getUIString("addserverconnectiondialog_testsuccess_want_to_add")),
				SwingDriver.click(dialog, "addserverconnectiondialog_testbutton", JOptionPane.NO_OPTION));
		assertTrue(SwingDriver.click(dialog, "addserverconnectiondialog_okbutton").isEmpty());

		conn = Environment.getEnv().getServerConnectionSettings().findConnection("local");
		// The stored port, version and registry are the ones entered, the poller is on without
		// being ticked, and connections.xml now exists in the settings folder.
		assertEquals(cluster.zkPort, conn.getPort().intValue());
		assertEquals(com.lanvonia.enums.ClusterVersion.LATEST, conn.getVersion());
		assertEquals("http://127.0.0.1:8081", conn.getSchemaRegistryEndpoint());
		assertTrue(conn.isEnablePoller(), "the poller box starts ticked");
		assertTrue(new File(Environment.getSettingsDirectory(), "connections.xml").isFile());
		assertNotNull(node(conn), "the new connection is in the browser tree");
		select(node(conn), false);
		// The first Connect after adding raises no question and connects.
		assertTrue(SwingDriver.run(content().serverPanel.connectButton::doClick).isEmpty(), "the first Connect after Add asks nothing");
		assertTrue(conn.isConnected());
		// The same button now disconnects, as the seventh test also shows, leaving the connection
		// closed before the next test restarts the program.
		SwingDriver.run(content().serverPanel.connectButton::doClick);
	}

	@Test
	@Order(2)
	void withConnectionsAndNoValidLicenceTheLicenceDialogShows() throws Exception {
		// The window from the first test is closed and MainApp run again, so the program starts
		// from the connection saved in its settings folder.
		frame.closeComponent(SwingDriver.find(frame, BrowserPanel.class, p -> true));
		frame.dispose();
		MainApp.main(new String[0]);
		// With a connection saved and no valid licence, the licence dialog opens showing the
		// licence type and a 30-day evaluation notice; Continue closes it.
		LicenseDialog dialog = SwingDriver.awaitWindow(LicenseDialog.class);
		assertNotNull(SwingDriver.find(dialog, javax.swing.JLabel.class,
				l -> l.getText().equals(Environment.getEnv().getLicense().getType().toString())));
		assertNotNull(SwingDriver.find(dialog, javax.swing.JLabel.class, l -> l.getText().equals("You may evaluate the program for 30 more days.")));
		SwingDriver.click(dialog, "licdialog_continuebutton");
		assertFalse(dialog.isShowing());
		// The frame and connection are looked up again after the restart, and the saved connection
		// is expected in the tree.
		frame = MainFrame.getInstance();
		conn = Environment.getEnv().getServerConnectionSettings().findConnection("local");
		assertNotNull(node(conn), "the saved connection is read back at start");
	}

	@Test
	@Order(3)
	void groupsAndConnectionsFromTheTreeMenus() throws Exception {
		ServerGroup root = Environment.getEnv().getServerGroupManager().getRoot();
		// a connected connection is not deleted
		SwingDriver.popup(tree(), node(conn), "browsertree_popup_connectconnection");
		assertTrue(conn.isConnected());
		assertEquals(List.of(I18NHelper.getUIString("browsertree_please_disconnect_first")),
				SwingDriver.popup(tree(), node(conn), "browsertree_popup_deleteconnection"));
		// groups: the root is not deleted, a group is added, renamed, is not deleted while it holds a connection
		assertEquals(List.of(I18NHelper.getUIString("server_group_is_root")),
				SwingDriver.popup(tree(), node(root), "browsertree_popup_delete_group"));
		// INPUTS queues the text given to the next input prompt, here the name of the group the
		// popup adds.
		SwingDriver.INPUTS.add("team");
		SwingDriver.popup(tree(), node(root), "browsertree_popup_add_group");
		ServerGroup team = root.findChildByName("team");
		assertNotNull(node(team));
		SwingDriver.INPUTS.add("renamed team");
		SwingDriver.popup(tree(), node(team), "browsertree_popup_rename_group");
		assertEquals("renamed team", team.getName());
		// Moving the connection into the group makes the group non-empty, so its delete is
		// refused; moving it back to the root lets the delete go through.
		SwingDriver.run(() -> Environment.getEnv().getServerGroupManager().move(team, conn));
		assertEquals(team, conn.getServerGroup());
		assertEquals(List.of(I18NHelper.getUIString("server_group_not_empty")),
				SwingDriver.popup(tree(), node(team), "browsertree_popup_delete_group"));
		SwingDriver.run(() -> Environment.getEnv().getServerGroupManager().move(root, conn));
		SwingDriver.popup(tree(), node(team), "browsertree_popup_delete_group");
		assertNull(root.findChildByName("renamed team"));
		// clone and delete a connection: both only when it is disconnected
		assertEquals(List.of(I18NHelper.getUIString("browsertree_please_disconnect_first")),
				SwingDriver.popup(tree(), node(conn), "browsertree_popup_cloneconnection"));
		SwingDriver.popup(tree(), node(conn), "browsertree_popup_disconnectconnection");
		assertFalse(conn.isConnected());
		// Once disconnected, cloning raises no message and the copy is expected under the name
		// "local (2)".
		assertTrue(SwingDriver.popup(tree(), node(conn), "browsertree_popup_cloneconnection").isEmpty());
		ServerConnection clone = Environment.getEnv().getServerConnectionSettings().findConnection("local (2)");
		assertNotNull(node(clone));
		// Deleting the clone asks to confirm, answered Yes, and removes it from both the settings
		// and the tree.
		SwingDriver.popup(tree(), node(clone), "browsertree_popup_deleteconnection", JOptionPane.YES_OPTION);
		assertNull(Environment.getEnv().getServerConnectionSettings().findConnection("local (2)"));
		assertNull(node(clone));
	}

	/**
	 * Returns the first direct child that is an instance of type and, when object is not null,
	 * holds an equal user object; with a null object the first child of that type is taken, and
	 * null comes back when none matches. Unlike node, it looks one level down only.
	 */
	static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, Class<?> type, Object object) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(i);
			if (type.isInstance(node) && (null == object || object.equals(node.getUserObject())))
				return node;
		}
		return null;
	}

	/**
	 * Selects the node on the Swing thread through its path from the root, which makes the content
	 * panel show it; with expand the node is also opened in the tree.
	 */
	static void select(DefaultMutableTreeNode node, boolean expand) throws Exception {
		SwingDriver.run(() -> {
			javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node.getPath());
			tree().setSelectionPath(path);
			if (expand)
				tree().expandPath(path);
		});
	}

	/**
	 * The current frame's content panel, whose sub-panel fields hold what the selected node shows.
	 */
	static BrowserContentPanel content() {
		return SwingDriver.find(frame, BrowserContentPanel.class, p -> true);
	}

	@Test
	@Order(4)
	void theClusterIsBrowsedThroughTheContentPanels() throws Exception {
		// A separate connection feeds the cluster: a two-partition topic, three keyed messages
		// with one header in partition 0, and a consumer group main-group at offset 1; it is
		// closed before the window browses.
		ServerConnection feeder = com.lanvonia.model.ServerConnectionTest.bootstrapConnection(cluster);
		feeder.connect();
		com.lanvonia.model.Topic fed = feeder.createTopic("main-browse", 2, (short) 1, new java.util.HashMap<>());
		fed.getPartitions(true).get(0).addMessages(List.of("k0".getBytes(), "k1".getBytes(), "k2".getBytes()),
				List.of("v0".getBytes(), "v1".getBytes(), "v2".getBytes()), List.of(new org.apache.kafka.common.header.internals.RecordHeader("h", "x".getBytes())));
		fed.getPartitions(false).get(0).addConsumer("main-group", 1L);
		feeder.disconnect();

		DefaultMutableTreeNode connNode = node(conn);
		select(connNode, false);
		assertEquals("local", content().serverPanel.nameField.getText());
		// The connection read back at restart connects with no question.
		assertTrue(SwingDriver.run(content().serverPanel.connectButton::doClick).isEmpty(), "a connection read back from its file is unchanged");
		assertTrue(conn.isConnected());

		DefaultMutableTreeNode brokers = child(connNode, BrokerContainerTreeItem.class, null);
		select(brokers, true);
		// The test cluster lists a single broker row.
		assertEquals(1, SwingDriver.find(content().brokersContainerPanel, javax.swing.JTable.class, t -> true).getRowCount());

		DefaultMutableTreeNode topics = child(connNode, TopicContainerTreeItem.class, null);
		select(topics, true);
		com.lanvonia.model.Topic topic = conn.findTopic("main-browse");
		DefaultMutableTreeNode topicNode = child(topics, TopicTreeItem.class, topic);
		select(topicNode, true);
		// After a refresh the topic's message count is 3, the three messages fed to partition 0.
		SwingDriver.click(content().topicPanel, "commonui_refresh");
		assertEquals("3", content().topicPanel.messageCountField.getText());
		// Started without waiting, because the button opens the partition-sizes dialog the test
		// must reach while the click is still running; the task is awaited once that dialog is
		// closed.
		java.util.concurrent.FutureTask<List<String>> sizes = SwingDriver.start(() -> SwingDriver.find(content().topicPanel, javax.swing.JButton.class,
				b -> I18NHelper.getUIString("topicpanel_partition_details_tooltip").equals(b.getToolTipText())).doClick());
		PartitionSizesDialog sizesDialog = SwingDriver.awaitWindow(PartitionSizesDialog.class);
		javax.swing.JTable sizesTable = SwingDriver.find(sizesDialog, javax.swing.JTable.class, t -> true);
		// One row per partition; the first row's second column reads 3, the messages in partition
		// 0.
		assertEquals(2, sizesTable.getRowCount());
		assertEquals("3", sizesTable.getValueAt(0, 1));
		SwingDriver.press(sizesDialog, "commonui_close");
		sizes.get(60, java.util.concurrent.TimeUnit.SECONDS);

		DefaultMutableTreeNode partitions = child(topicNode, PartitionContainerTreeItem.class, null);
		select(partitions, true);
		javax.swing.JTable partitionRows = SwingDriver.find(content().topicPanel.partitionsPanel, javax.swing.JTable.class, t -> true);
		// The table fills without blocking the test, so it waits for both partition rows.
		SwingDriver.await(() -> partitionRows.getRowCount() == 2);
		// Loading the partitions of a newly created topic must leave this table at two rows.
		com.lanvonia.model.Topic other = conn.createTopic("main-other", 1, (short) 1, new java.util.HashMap<>());
		SwingDriver.run(() -> other.getPartitions(true));
		assertEquals(2, partitionRows.getRowCount(), "a partition of another topic is not listed");
		DefaultMutableTreeNode partitionNode = child(partitions, PartitionTreeItem.class, topic.getPartition(0));
		select(partitionNode, false);
		AsyncDataPanel data = content().partitionPanel.dataPanel;
		// Read from the oldest offset, the run is done when all three rows are shown and the run
		// button is enabled again.
		SwingDriver.run(() -> data.offsetCombo.setSelectedItem(com.lanvonia.enums.OffsetRequestType.OLDEST));
		SwingDriver.run(data.runButton::doClick);
		SwingDriver.await(() -> data.getRowCount() == 3 && data.runButton.isEnabled());

		// A custom offset with empty text is refused with the invalid-offset message.
		SwingDriver.run(() -> {
			data.offsetCombo.setSelectedItem(com.lanvonia.enums.OffsetRequestType.CUSTOM);
			data.offsetEdit.setText("");
		});
		assertEquals(List.of(I18NHelper.getUIString("asyncdatapanel_invalid_offset")), SwingDriver.run(data.runButton::doClick));

		// add a consumer group on the partition; Escape adds none
		java.util.concurrent.FutureTask<List<String>> escaped = SwingDriver.start(content().partitionPanel.addConsumerButton::doClick);
		AddConsumerDialog closed = SwingDriver.awaitWindow(AddConsumerDialog.class);
		// The Escape keystroke is the release form (the true argument); its action is taken from
		// the root pane's bindings for that keystroke and run directly.
		javax.swing.KeyStroke escape = javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, true);
		SwingDriver.run(() -> closed.getRootPane().getActionForKeyStroke(escape).actionPerformed(null));
		assertTrue(escaped.get(60, java.util.concurrent.TimeUnit.SECONDS).isEmpty(), "a dialog closed with Escape adds nothing");
		java.util.concurrent.FutureTask<List<String>> adding = SwingDriver.start(content().partitionPanel.addConsumerButton::doClick);
		AddConsumerDialog addConsumer = SwingDriver.awaitWindow(AddConsumerDialog.class);
		List<com.lanvonia.ui.common.ValidatingField> fields = new java.util.ArrayList<>();
		// The predicate is never true, since ArrayList.add returns true, so find walks every
		// ValidatingField of the dialog and each is collected in order.
		SwingDriver.find(addConsumer, com.lanvonia.ui.common.ValidatingField.class, v -> !fields.add(v));
		// The first press, with empty fields, is refused for the missing name; the pause lets that
		// refusal come before the fields are filled and the second press adds the group.
		SwingDriver.press(addConsumer, "commonui_add");
		Thread.sleep(1000);
		SwingDriver.run(() -> {
			// The first field found takes the group name and the last the offset, 2.
			fields.get(0).setText("added-group");
			fields.get(fields.size() - 1).setText("2");
		});
		SwingDriver.press(addConsumer, "commonui_add");
		assertEquals(List.of(I18NHelper.getUIString("addconsumerpanel_noname"), I18NHelper.getUIString("partitioncontentpanel_consumer_added")),
				adding.get(60, java.util.concurrent.TimeUnit.SECONDS), "a group without a name is refused");

		// consumers and a consumer's offsets, edited
		conn.getTopics(true);
		DefaultMutableTreeNode consumers = child(connNode, ConsumerContainerTreeItem.class, null);
		select(consumers, true);
		javax.swing.JTable consumerTable = SwingDriver.find(content().consumersContainerPanel, javax.swing.JTable.class, t -> true);
		// At least two groups are expected: main-group fed earlier and added-group.
		SwingDriver.await(() -> consumerTable.getRowCount() >= 2);
		com.lanvonia.model.Consumer group = conn.getConsumers(false).stream().filter(c -> c.getName().equals("added-group")).findFirst().get();
		select(child(consumers, ConsumerTreeItem.class, group), false);
		// The second tab holds the group's offsets, one row for partition 0.
		SwingDriver.run(() -> content().consumerPanel.tabbedPane.setSelectedIndex(1));
		javax.swing.JTable offsets = SwingDriver.find(content().consumerPanel.offsetsPanel, javax.swing.JTable.class, t -> true);
		SwingDriver.await(() -> offsets.getRowCount() == 1);
		SwingDriver.run(() -> offsets.setRowSelectionInterval(0, 0));
		javax.swing.JButton edit = SwingDriver.find(content().consumerPanel.offsetsPanel, javax.swing.JButton.class,
				b -> I18NHelper.getUIString("editconsumeroffsetspanel_edit_button_tooltip").equals(b.getToolTipText()));
		java.util.concurrent.FutureTask<List<String>> editing = SwingDriver.start(edit::doClick);
		EditConsumerOffsetDialog editDialog = SwingDriver.awaitWindow(EditConsumerOffsetDialog.class);
		// Offset 9 lies past the end of the three-message partition and is refused; after the
		// pause 3 is accepted, so the task yields a single message and the stored offset reads 3.
		SwingDriver.run(() -> editDialog.offsetField.setText("9"));
		SwingDriver.press(editDialog, "commonui_ok");
		Thread.sleep(1000);
		SwingDriver.run(() -> editDialog.offsetField.setText("3"));
		SwingDriver.press(editDialog, "commonui_ok");
		assertEquals(1, editing.get(60, java.util.concurrent.TimeUnit.SECONDS).size(), "an offset after the last is refused");
		assertEquals(3L, group.getOffsets(true).get(0).getOffset());
	}

	@Test
	@Order(5)
	void topicsAreCreatedFiledConfiguredAndDeletedFromTheWindow() throws Exception {
		// The connection is still connected from the fourth test.
		DefaultMutableTreeNode topics = child(node(conn), TopicContainerTreeItem.class, null);
		select(topics, true);

		// The popup runs on its own thread so the test can fill in the create dialog it opens; the
		// task is awaited after OK.
		java.util.concurrent.FutureTask<List<String>> popup = new java.util.concurrent.FutureTask<>(() -> SwingDriver.popup(tree(), topics, "commonui_create_topic"));
		new Thread(popup).start();
		CreateTopicDialog create = SwingDriver.awaitWindow(CreateTopicDialog.class);
		SwingDriver.run(() -> {
			create.nameField.setText("main-created");
			create.partitionField.setText("1");
			create.replicaField.setText("1");
		});
		// Add inserts a config row, filled in as cleanup.policy=compact, which the created topic
		// must then carry.
		SwingDriver.click(create.configsPanel, "commonui_add");
		javax.swing.JTable createConfigs = SwingDriver.find(create.configsPanel, javax.swing.JTable.class, t -> true);
		SwingDriver.run(() -> {
			createConfigs.setValueAt("cleanup.policy", 0, 0);
			createConfigs.setValueAt("compact", 0, 1);
		});
		SwingDriver.press(create, "addserverconnectiondialog_okbutton");
		popup.get(60, java.util.concurrent.TimeUnit.SECONDS);
		com.lanvonia.model.Topic topic = conn.findTopic("main-created");
		assertEquals("compact", value(topic, "cleanup.policy"));
		assertNotNull(child(topics, TopicTreeItem.class, topic), "the new topic is in the tree");
		// The Topics panel's tree table lists the new topic by name in column 0.
		javax.swing.JTable topicTree = SwingDriver.find(content().topicsContentPanel, com.lanvonia.ui.common.treetable.JTreeTable.class, t -> true);
		assertTrue(rowOf(topicTree, "main-created") >= 0, "the Topics panel's Tree tab lists the new topic");

		// a folder, a topic filed in it, which keeps the folder from being deleted
		SwingDriver.INPUTS.add("main-folder");
		// The folder is named from the queued input; a second folder of the same name is refused,
		// its message being the second one raised.
		SwingDriver.popup(tree(), topics, "commonui_create_folder");
		com.lanvonia.common.topicfolder.TopicFolder folder = conn.findTopicFolder("main-folder");
		DefaultMutableTreeNode folderNode = child(topics, TopicFolderTreeItem.class, folder);
		assertNotNull(folderNode);
		SwingDriver.INPUTS.add("main-folder");
		assertEquals(I18NHelper.getString("umessages", "topic_folder_exists", "main-folder"),
				SwingDriver.popup(tree(), topics, "commonui_create_folder").get(1));
		// Filing the topic in the folder sets its parent to the folder's name, and a folder
		// holding a topic is not deleted.
		SwingDriver.run(() -> topic.moveToFolder(folder));
		assertEquals("main-folder", topic.getParent());
		assertEquals(List.of(I18NHelper.getUIString("topic_folder_not_empty")), SwingDriver.popup(tree(), folderNode, "commonui_delete"));

		// its content types, updated
		select(TreeUtils.findTreeNode(folderNode, topic), false);
		TopicContentPanel panel = content().topicPanel;
		// The value decoder is chosen in the panel's combo and saved with Update; the decoder
		// stored for the topic then has key KEY_STRING.
		SwingDriver.run(() -> panel.valueDecoderCombo.setSelectedItem(Environment.getEnv().findDecoder(MessageDecoder.KEY_STRING)));
		SwingDriver.run(panel.updateButton::doClick);
		assertEquals(MessageDecoder.KEY_STRING, conn.getMessageDecoders().get("main-created").key());
		// Back on the Topics panel, the tree table's third column shows the decoder set on the
		// topic.
		select(topics, false);
		com.lanvonia.ui.common.treetable.JTreeTable shown = SwingDriver.find(content().topicsContentPanel, com.lanvonia.ui.common.treetable.JTreeTable.class, t -> true);
		SwingDriver.run(() -> shown.selectObject(topic));
		assertEquals(Environment.getEnv().findDecoder(MessageDecoder.KEY_STRING), shown.getValueAt(rowOf(shown, "main-created"), 2),
				"the Tree tab shows the content type set on the topic");

		// its configs: added, edited, deleted
		SwingDriver.run(() -> panel.tabbedPane.setSelectedComponent(panel.topicConfigPanel));
		javax.swing.JTable configs = SwingDriver.find(panel.topicConfigPanel, javax.swing.JTable.class, t -> true);
		// The two queued inputs give the new config's name and value; the call yields two messages
		// and the topic then has retention.ms=1234567.
		SwingDriver.INPUTS.add("retention.ms");
		SwingDriver.INPUTS.add("1234567");
		assertEquals(2, SwingDriver.run(panel.topicConfigPanel::create).size());
		assertEquals("1234567", value(topic, "retention.ms"));
		int row = rowOf(configs, "retention.ms");
		SwingDriver.run(() -> configs.setRowSelectionInterval(row, row));
		SwingDriver.INPUTS.add("7654321");
		List<javax.swing.JButton> buttons = new java.util.ArrayList<>();
		// As with the consumer fields, the never-true predicate collects every button of the
		// config panel in order; the fifth is clicked as the edit action and takes the queued
		// 7654321 as the new value.
		SwingDriver.find(panel.topicConfigPanel, javax.swing.JButton.class, b -> !buttons.add(b));
		SwingDriver.run(buttons.get(4)::doClick);
		assertEquals("7654321", value(topic, "retention.ms"));
		int again = rowOf(configs, "retention.ms");
		SwingDriver.run(() -> configs.setRowSelectionInterval(again, again));
		// After the selected row is dropped the value no longer reads 7654321.
		SwingDriver.run(panel.topicConfigPanel::drop);
		assertNotEquals("7654321", value(topic, "retention.ms"));

		// deleted from the tree
		assertEquals(List.of(I18NHelper.getUIString("mainframe_drop_topic"), I18NHelper.getUIString("mainframe_topic_dropped")),
				SwingDriver.popup(tree(), TreeUtils.findTreeNode(folderNode, topic), "commonui_delete", JOptionPane.YES_OPTION));
		// The delete asked to confirm, was answered Yes and reported the drop, and the topic is no
		// longer found.
		assertNull(conn.findTopic("main-created"));
	}

	/**
	 * Picks the named property from topic.getProperties(true); Optional.get throws
	 * NoSuchElementException when it is absent.
	 */
	static String value(com.lanvonia.model.Topic topic, String name) throws Exception {
		return topic.getProperties(true).stream().filter(p -> p.getName().equals(name)).findFirst().get().getValue();
	}

	/**
	 * Index of the first row whose column 0 equals name, or -1 when none does; both the tree
	 * tables and the config table keep the name there.
	 */
	static int rowOf(javax.swing.JTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (name.equals(table.getValueAt(i, 0)))
				return i;
		return -1;
	}

	@Test
	@Order(6)
	void aclsConsumersHistoryAndMenus() throws Exception {
		// ACLs on the server panel: created, listed, deleted
		select(node(conn), false);
		// The ACL panel is a tab of the server panel, selected before its list is used.
		ServerContentPanel server = content().serverPanel;
		SwingDriver.run(() -> server.tabbedPane.setSelectedComponent(server.aclPanel));
		ACLListPanel acls = server.aclPanel.aclListPanel;
		// The count of admin client threads before the ACL jobs, which must be the same after
		// them.
		long admins = com.lanvonia.model.ServerConnectionTest.threads("kafka-admin-client-thread");
		java.util.concurrent.FutureTask<List<String>> creating = SwingDriver.start(acls::create);
		CreateACLDialog dialog = SwingDriver.awaitWindow(CreateACLDialog.class);
		SwingDriver.run(() -> {
			dialog.resourceNameField.setText("main-acl-topic");
			dialog.hostField.setText("*");
		});
		// The first OK lacks a principal and is refused; after the pause the principal carol is
		// set and the second OK creates the ACL.
		SwingDriver.press(dialog, "addserverconnectiondialog_okbutton");
		Thread.sleep(1000);
		SwingDriver.run(() -> dialog.principalField.setText("carol"));
		SwingDriver.press(dialog, "addserverconnectiondialog_okbutton");
		assertEquals(List.of(I18NHelper.getUIString("createacldialog_noprincipal_exception"), I18NHelper.getUIString("createaclpanel_create_successful")),
				creating.get(60, java.util.concurrent.TimeUnit.SECONDS), "an ACL without a principal is refused");
		javax.swing.JTable aclTable = SwingDriver.find(acls, javax.swing.JTable.class, t -> true);
		SwingDriver.await(() -> aclTable.getRowCount() == 1);
		SwingDriver.run(() -> aclTable.setRowSelectionInterval(0, 0));
		// Dropping the selected ACL asks to confirm, answered Yes, and reports it; the connection
		// then lists no ACL.
		assertEquals(List.of(I18NHelper.getUIString("mainframe_drop_acl"), I18NHelper.getUIString("mainframe_acl_dropped")),
				SwingDriver.run(acls::drop, JOptionPane.YES_OPTION));
		assertTrue(conn.getACLs(true).isEmpty());
		assertEquals(admins, com.lanvonia.model.ServerConnectionTest.threads("kafka-admin-client-thread"), "the ACL jobs close their admin clients");

		// a consumer group deleted from the tree
		DefaultMutableTreeNode consumers = child(node(conn), ConsumerContainerTreeItem.class, null);
		com.lanvonia.model.Consumer group = conn.getConsumers(true).stream().filter(c -> c.getName().equals("added-group")).findFirst().get();
		// The consumers node is refreshed so that the group, found by a fresh read, has its own
		// node to delete.
		SwingDriver.popup(tree(), consumers, "commonui_refresh");
		assertEquals(List.of(I18NHelper.getUIString("consumercontentpanel_drop_consumer"), I18NHelper.getUIString("consumercontentpanel_consumer_dropped")),
				SwingDriver.popup(tree(), child(consumers, ConsumerTreeItem.class, group), "commonui_delete", JOptionPane.YES_OPTION));
		// A separate connection checks the result: the group may still be listed, but not as
		// active.
		ServerConnection check = com.lanvonia.model.ServerConnectionTest.bootstrapConnection(cluster);
		check.connect();
		assertTrue(check.getConsumers(true).stream().noneMatch(c -> c.getName().equals("added-group") && c.isActive()),
				"read from __consumer_offsets, the deleted group has no active offsets");
		check.disconnect();

		// the history button goes back to a topic seen before
		com.lanvonia.model.Topic topic = conn.findTopic("main-browse");
		DefaultMutableTreeNode topics = child(node(conn), TopicContainerTreeItem.class, null);
		// Visiting the topic and then the connection puts the topic in the history the history
		// button offers.
		select(child(topics, TopicTreeItem.class, topic), false);
		select(node(conn), false);
		javax.swing.JButton history = SwingDriver.find(frame, javax.swing.JButton.class,
				b -> I18NHelper.getUIString("browsertree_history_button_tooltip").equals(b.getToolTipText()));
		javax.swing.JMenuItem[] item = { null };
		// The button opens a popup menu; the items along the selected menu path are searched for
		// the topic's label, and the path is cleared to close the menu before that item is
		// clicked.
		SwingDriver.run(() -> {
			history.doClick();
			for (javax.swing.MenuElement element : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
				for (java.awt.Component c : element.getComponent() instanceof java.awt.Container ? ((java.awt.Container) element.getComponent()).getComponents() : new java.awt.Component[0])
					if (c instanceof javax.swing.JMenuItem && "main-browse".equals(((javax.swing.JMenuItem) c).getText()))
						item[0] = (javax.swing.JMenuItem) c;
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		SwingDriver.run(item[0]::doClick);
		// Choosing the history item selects the topic's node again.
		assertEquals(topic, ((DefaultMutableTreeNode) tree().getSelectionPath().getLastPathComponent()).getUserObject());

		// Help > About opens the about dialog
		java.util.concurrent.FutureTask<List<String>> about = SwingDriver.start(() -> menuItem("mainmenu_help_about").doClick());
		AboutDialog aboutDialog = SwingDriver.awaitWindow(AboutDialog.class);
		// Both the about dialog and the main window are checked for raw string keys.
		assertNoRawKey(aboutDialog);
		assertNoRawKey(frame);
		SwingDriver.run(aboutDialog::dispose);
		about.get(60, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** No label, button or tooltip in the window shows a string key instead of its text. */
	static void assertNoRawKey(java.awt.Container container) {
		for (java.awt.Component c : container.getComponents()) {
			String text = c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText()
					: c instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) c).getText() : null;
			String tip = c instanceof javax.swing.JComponent ? ((javax.swing.JComponent) c).getToolTipText() : null;
			for (String shown : new String[] { text, tip })
				assertFalse(null != shown && shown.matches("[a-z0-9]+(_[a-z0-9]+)+"), shown);
			// Every container, Swing components included, is searched to any depth.
			if (c instanceof java.awt.Container)
				assertNoRawKey((java.awt.Container) c);
		}
	}

	/**
	 * Searches only the direct items of each top-level menu against the localised text of key, and
	 * throws IllegalArgumentException naming the key when none matches.
	 */
	static javax.swing.JMenuItem menuItem(String key) {
		javax.swing.JMenuBar bar = frame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			for (java.awt.Component c : bar.getMenu(i).getMenuComponents())
				if (c instanceof javax.swing.JMenuItem && I18NHelper.getUIString(key).equals(((javax.swing.JMenuItem) c).getText()))
					return (javax.swing.JMenuItem) c;
		throw new IllegalArgumentException(key);
	}

	@Test
	@Order(7)
	void serverBrokerMessagesAndEditMenu() throws Exception {
		// a broker's panel
		DefaultMutableTreeNode brokers = child(node(conn), BrokerContainerTreeItem.class, null);
		select(brokers, true);
		// The first broker's panel shows the test cluster's Kafka port.
		select((DefaultMutableTreeNode) brokers.getFirstChild(), false);
		assertEquals("" + cluster.kafkaPort, content().brokerPanel.portField.getText());

		// a partition's messages filtered by the filter field
		com.lanvonia.model.Topic topic = conn.findTopic("main-browse");
		DefaultMutableTreeNode topics = child(node(conn), TopicContainerTreeItem.class, null);
		DefaultMutableTreeNode topicNode = child(topics, TopicTreeItem.class, topic);
		select(topicNode, true);
		DefaultMutableTreeNode partitions = child(topicNode, PartitionContainerTreeItem.class, null);
		select(partitions, true);
		select(child(partitions, PartitionTreeItem.class, topic.getPartition(0)), false);
		AsyncDataPanel data = content().partitionPanel.dataPanel;
		SwingDriver.run(() -> data.offsetCombo.setSelectedItem(com.lanvonia.enums.OffsetRequestType.OLDEST));
		SwingDriver.run(data.runButton::doClick);
		SwingDriver.await(() -> data.getRowCount() == 3 && data.runButton.isEnabled());
		javax.swing.JTextField filter = data.dataPanel.getFilterEditControl();
		SwingDriver.run(() -> filter.setText("7631"));
		// The filter leaves one of the three rows, the message at offset 1.
		SwingDriver.await(() -> data.dataPanel.filterList.size() == 1);
		assertEquals(1L, data.dataPanel.filterList.get(0).getOffset());

		// Edit > Copy copies the focused text
		for (int i = 0; i < 50 && !filter.isFocusOwner(); i++) {
			SwingDriver.run(() -> {
				frame.toFront();
				filter.requestFocus();
			});
			Thread.sleep(100);
		}
		assertTrue(filter.isFocusOwner());
		SwingDriver.run(filter::selectAll);
		// Copy from the Edit menu acts on the focused field, so the selected filter text reaches
		// the system clipboard.
		SwingDriver.run(() -> menuItem("mainmenu_edit_copy").doClick());
		assertEquals("7631", java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor));
		// the server panel's Update changes the connection, kept when the settings are saved
		select(node(conn), false);
		ServerContentPanel server = content().serverPanel;
		// Update is disabled while connected; the connect button disconnects, after which the
		// fields can be updated.
		assertFalse(server.updateButton.isEnabled(), "a connected connection is not edited");
		SwingDriver.run(server.connectButton::doClick);
		assertFalse(conn.isConnected());
		// With the host empty and bootstrap servers given, the port "21x" is not a number and is
		// refused as missing.
		SwingDriver.run(() -> {
			server.hostField.setText("");
			server.brokerAdvancedPanel.serversField.setText(cluster.bootstrap());
			server.portField.setText("21x");
		});
		assertEquals(List.of(I18NHelper.getUIString("addserverconnectiondialog_missing_port")), SwingDriver.run(server.updateButton::doClick),
				"with bootstrap servers and no host, a port that is no number is refused");
		// Host, port and an empty servers field are put back, so only the name changes, to "local
		// cluster".
		SwingDriver.run(() -> {
			server.hostField.setText(conn.getHost());
			server.brokerAdvancedPanel.serversField.setText("");
			server.portField.setText(conn.getPort() + "");
			server.nameField.setText("local cluster");
		});
		assertEquals(List.of(I18NHelper.getUIString("servercontenetpanel_server_updated")), SwingDriver.run(server.updateButton::doClick));
		assertEquals("local cluster", conn.getName());
		// Saving the environment writes the new name into connections.xml as a name attribute.
		Environment.getEnv().saveEnvironment();
		assertTrue(Files.readString(new File(Environment.getSettingsDirectory(), "connections.xml").toPath()).contains("name=\"local cluster\""));

	}

	@Test
	@Order(8)
	void toolsOpenFromTheMenuAndAValueIsSavedToAFile() throws Exception {
		// the servers panel lists the groups and connections in its tree table
		select(node(Environment.getEnv().getServerGroupManager().getRoot()), false);
		com.lanvonia.ui.common.treetable.JTreeTable servers = SwingDriver.find(content().serversPanel, com.lanvonia.ui.common.treetable.JTreeTable.class, t -> true);
		SwingDriver.await(() -> servers.getRowCount() > 0);
		assertEquals(conn.getName(), servers.getValueAt(0, 0));
		assertEquals(conn.getHost(), servers.getValueAt(0, 1));
		// A group added from the tree appears in the panel once it is shown again, after selecting
		// another node and then the root.
		SwingDriver.INPUTS.add("servers-group");
		SwingDriver.popup(tree(), node(Environment.getEnv().getServerGroupManager().getRoot()), "browsertree_popup_add_group");
		select(node(conn), false);
		select(node(Environment.getEnv().getServerGroupManager().getRoot()), false);
		assertTrue(rowOf(servers, "servers-group") >= 0, "shown again, the panel lists the group added since");

		// Each pair names a Tools menu key and the window it opens; the window is checked for raw
		// keys and disposed, and the click must raise no message.
		for (Object[] tool : new Object[][] { { "mainmenu_tools_findmessages", com.lanvonia.findmessages.FindDialog.class },
				{ "mainmenu_tools_exportdata", com.lanvonia.export.ExportDialog.class },
				{ "mainmenu_tools_importdata", com.lanvonia.importer.ImportDialog.class },
				{ "mainmenu_tools_zookeeper_browser", com.lanvonia.zookeeper.ZookeeperBrowserDialog.class },
				{ "mainmenu_tools_settings", com.lanvonia.ui.settings.SettingsDialog.class } }) {
			java.util.concurrent.FutureTask<List<String>> opening = SwingDriver.start(() -> menuItem((String) tool[0]).doClick());
			@SuppressWarnings("unchecked")
			java.awt.Window window = SwingDriver.awaitWindow((Class<? extends java.awt.Window>) tool[1]);
			assertNoRawKey(window);
			SwingDriver.run(window::dispose);
			assertTrue(opening.get(60, java.util.concurrent.TimeUnit.SECONDS).isEmpty(), (String) tool[0]);
		}

		// the shown row's value saved to a file from the detail panel
		content().partitionPanel.partition.getTopic().setValueDecoder(Environment.getEnv().findDecoder(MessageDecoder.KEY_STRING));
		AsyncDataPanel data = content().partitionPanel.dataPanel;
		SwingDriver.run(() -> data.dataPanel.getFilterEditControl().setText(""));
		// The detail button toggles, so it is clicked only when not yet selected.
		if (!data.detailButton.isSelected())
			SwingDriver.run(data.detailButton::doClick);
		SwingDriver.run(data.runButton::doClick);
		SwingDriver.await(() -> data.getRowCount() == 3 && data.runButton.isEnabled());
		// Row 0, column 1 is selected, the first message's value, which the detail panel's save
		// button writes out.
		SwingDriver.run(() -> data.dataPanel.dataTable.changeSelection(0, 1, false, false));
		javax.swing.JButton save = SwingDriver.find(data, javax.swing.JButton.class,
				b -> I18NHelper.getUIString("hexviewerpanel_save_tooltip").equals(b.getToolTipText()));
		File target = new File(Files.createTempDirectory("saved").toFile(), "value.bin");
		// The target already holds "old", so each save asks whether to overwrite it.
		Files.writeString(target.toPath(), "old");
		// The question is first closed, which keeps "old", then answered Yes, which saves; the
		// file ends with the first value, v0.
		for (int answer : new int[] { JOptionPane.CLOSED_OPTION, JOptionPane.YES_OPTION }) {
			java.util.concurrent.FutureTask<List<String>> saving = SwingDriver.start(save::doClick, answer);
			javax.swing.JFileChooser chooser = null;
			// Polls every 50 ms for a shown dialog holding a file chooser, which the started save
			// task opens.
			while (null == chooser) {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w.isShowing() && w instanceof javax.swing.JDialog)
						chooser = SwingDriver.find(((javax.swing.JDialog) w).getContentPane(), javax.swing.JFileChooser.class, c -> true);
				Thread.sleep(50);
			}
			javax.swing.JFileChooser picked = chooser;
			SwingDriver.run(() -> {
				// Choosing the target and approving it closes the chooser, after which the
				// overwrite question follows.
				picked.setSelectedFile(target);
				picked.approveSelection();
			});
			List<String> messages = saving.get(60, java.util.concurrent.TimeUnit.SECONDS);
			assertEquals(I18NHelper.getUIString("mainframe_file_exists_want_to_overwrite"), messages.get(0));
			if (JOptionPane.CLOSED_OPTION == answer)
				assertEquals("old", Files.readString(target.toPath()), "closing the question keeps the file");
			else
				assertEquals(I18NHelper.getUIString("mainframe_file_successfully_saved"), messages.get(1));
		}
		assertEquals("v0", Files.readString(target.toPath()));
	}
}
