/*
 * Checks that Environment saves connections, server groups, topic settings and user settings under
 * user.home and reads them back. Each test points user.home at a fresh temporary folder and works
 * through the single Environment returned by getEnv(). In finally, each test restores the previous
 * user.home and reloads, so the shared Environment reads that home again. The round trip covers
 * renamed and moved groups, a removed connection, passwords kept out of the file's plain text, a
 * deleted group, and a copy of the file into a different home.
 */
package com.lanvonia.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.servergroup.ServerGroupManager;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.enums.StringType;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;

class EnvironmentTest {

	@BeforeAll
	static void setUp() throws Exception {
		// Sets a temporary user.home before any test touches the Environment, so these tests never
		// write into the real home folder.
		TestCluster.useTemporaryHome();
	}

	/**
	 * Builds an SSL connection with the given name and group, carrying a trust store password that
	 * the round trip later searches for in the saved XML.
	 */
	private static ServerConnection newConnection(String name, long groupId) {
		return new ServerConnection(ClusterVersion.LATEST, null, groupId, name, "127.0.0.1", 2181L, "/kafka",
				BrokerSecurityType.SSL, "/tmp/trust.jks", "trust-secret", null, null, null, "", true, null, null, null,
				false);
	}

	@Test
	void connectionsAndGroupsAreSavedAndReadBack() throws Exception {
		// Gives this test a home of its own, so the count of two connections asserted below is not
		// disturbed by connections that other tests add.
		String saved = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("lanvonia-home-env").toString());
		try {
			connectionsAndGroupsAreSavedAndReadBackIn(new File(System.getProperty("user.home")));
		} finally {
			System.setProperty("user.home", saved);
			// Reloading after the restore makes the shared Environment read the restored home
			// instead of holding on to this test's data.
			Environment.getEnv().loadSettings();
		}
	}

	private void connectionsAndGroupsAreSavedAndReadBackIn(File home) throws Exception {
		Environment env = Environment.getEnv();
		env.loadSettings();
		ServerGroupManager groups = env.getServerGroupManager();
		groups.addGroup("team", groups.getRoot());
		groups.addGroup("other", groups.getRoot());
		// Relies on child groups being listed in the order they were added: team first, then
		// other.
		ServerGroup team = groups.getRoot().getChildGroups().get(0);
		ServerGroup other = groups.getRoot().getChildGroups().get(1);
		team.setName("renamed");
		// The assertions below expect team, now named renamed, to end up as a child of other.
		groups.move(other, team);

		ServerConnection conn = newConnection("settings-test", team.getId());
		env.getServerConnectionSettings().addConnection(conn);
		// The port is changed after addConnection, and 2182 is the value expected after the
		// reload.
		conn.setPort(2182L);
		ServerConnection clone = conn.cloneConnection();
		// The clone takes the original name with " (2)" appended.
		assertEquals("settings-test (2)", clone.getName());
		ServerConnection gone = newConnection("gone", ServerGroup.ID_ROOT);
		env.getServerConnectionSettings().addConnection(gone);
		// A connection added and then removed must not be saved; after the reload, findConnection
		// returns null for it.
		env.getServerConnectionSettings().removeConnection(gone);

		Topic topic = new Topic();
		topic.setName("orders");
		topic.setServerConnection(conn);
		TopicFolder folder = new TopicFolder("sales", conn);
		conn.addFolder(folder);
		topic.moveToFolder(folder);
		topic.setKeyDecoder(env.findKeyDecoder("no_key"));
		topic.setValueDecoder(env.findDecoder("string"));
		topic.setStringType(StringType.JSON);
		topic.setOffsetRequestType(OffsetRequestType.OLDEST);
		// Saves the topic's folder, decoders, string type and offset type together with its
		// connection, so they can be checked on a new Topic of the same name.
		env.saveEnvironment();

		String xml = Files.readString(new File(home, ".lanvonia2/connections.xml").toPath());
		// The trust store password must not appear as plain text in connections.xml.
		assertFalse(xml.contains("trust-secret"), "passwords are stored encrypted");

		// The reload builds new objects from the file. Two connections remain because gone was
		// removed, and the password comes back readable in this same home.
		env.loadSettings();
		ServerConnectionSettings read = env.getServerConnectionSettings();
		assertEquals(2, read.getServerConnections().size());
		ServerConnection back = read.findConnection("settings-test");
		assertEquals(2182L, back.getPort());
		assertEquals("trust-secret", back.getTrustStorePassword());
		assertEquals(BrokerSecurityType.SSL, back.getBrokerSecurityType());
		ServerGroup backGroup = back.getServerGroup();
		assertEquals("renamed", backGroup.getName());
		assertEquals("other", backGroup.getParent().getName());
		assertTrue(backGroup.getServerConnections().contains(back));
		assertNull(read.findConnection("gone"));

		// A new Topic takes up its saved folder and decoders once its name and connection are set.
		Topic backTopic = new Topic();
		backTopic.setName("orders");
		backTopic.setServerConnection(back);
		assertEquals("sales", backTopic.getParent());
		assertFalse(backTopic.hasKey());
		assertEquals("string", backTopic.getValueDecoder().key());
		assertEquals(StringType.JSON, backTopic.getStringType());
		assertEquals(OffsetRequestType.OLDEST, backTopic.getOffsetRequestType());

		// The group is fetched again by id because loadSettings replaced the group objects.
		// Deleting other also takes renamed beneath it, so the root is left with no children.
		env.getServerGroupManager().deleteGroup(env.getServerGroupManager().getGroup(other.getId()));
		env.saveEnvironment();
		env.loadSettings();
		assertTrue(env.getServerGroupManager().getRoot().getChildGroups().isEmpty());
		assertEquals(ServerGroup.ID_ROOT, env.getServerConnectionSettings().findConnection("settings-test").getServerGroupId(),
				"a connection whose group is gone goes to the root group");

		// The file copied into another home still yields the port, but the trust store password
		// comes back null, because that home has a key of its own.
		File otherHome = Files.createTempDirectory("lanvonia-home-other").toFile();
		System.setProperty("user.home", otherHome.getPath());
		FileUtils.writeTextFile(xml, new File(otherHome, ".lanvonia2/connections.xml").getPath());
		env.loadSettings();
		ServerConnection elsewhere = env.getServerConnectionSettings().findConnection("settings-test");
		assertEquals(2182L, elsewhere.getPort());
		assertNull(elsewhere.getTrustStorePassword(), "another install has a key of its own");
	}

	@Test
	void settingsAreCopiedFromTheOldFolderOnFirstStart() throws Exception {
		File oldHome = Files.createTempDirectory("lanvonia-old").toFile();
		String saved = System.getProperty("user.home");
		try {
			System.setProperty("user.home", oldHome.getPath());
			File old = new File(oldHome, ".lanvonia");
			// Writes an old-style settings.xml into .lanvonia in which every value of "/" becomes
			// /old-storm. copySettings must carry it into .lanvonia2 before loadSettings reads it.
			FileUtils.writeTextFile(new UserSettings().toXml().replace("value=\"/\"", "value=\"/old-storm\""),
					new File(old, "settings.xml").getPath());
			Environment env = Environment.getEnv();
			env.copySettings();
			env.loadSettings();
			assertEquals("/old-storm", env.getUserSettings().getStringSetting(UserSettings.KEY_STORM_ROOT));
			assertTrue(new File(oldHome, ".lanvonia2/settings.xml").isFile());
		} finally {
			System.setProperty("user.home", saved);
			Environment.getEnv().loadSettings();
		}
	}
}
