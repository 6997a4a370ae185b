/*
 * Exercises ServerConnection against the shared TestCluster through two connections: one by
 * ZooKeeper under the /kafka chroot and one by bootstrap servers. Both connect once before all
 * tests and disconnect after them. Each test creates a topic of its own, so messages and consumers
 * do not mix between tests. The static helpers build either kind of connection and read rows
 * through DynamicDataLoader, and the dialog tests reuse them.
 */
package com.lanvonia.model;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.common.Environment;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;
import com.lanvonia.enums.ConsumerType;
import com.lanvonia.enums.OffsetRequestType;

/**
 * Each cluster job through ServerConnection, as the panels call it, against the real broker and ZooKeeper.
 */
public class ServerConnectionTest {

	static TestCluster cluster;
	static ServerConnection zk;
	static ServerConnection bootstrap;

	/**
	 * Connects by ZooKeeper host, port and the cluster's chroot, leaving bootstrap servers empty.
	 */
	public static ServerConnection zookeeperConnection(TestCluster cluster) {
		return new ServerConnection(ClusterVersion.LATEST, null, 1L, "zk", "127.0.0.1", (long) cluster.zkPort,
				TestCluster.CHROOT, BrokerSecurityType.PLAINTEXT, null, null, null, null, null, "", true, null, null,
				null, false);
	}

	/**
	 * Connects by bootstrap servers alone, with an empty host, a null port and the chroot "/".
	 */
	public static ServerConnection bootstrapConnection(TestCluster cluster) {
		return new ServerConnection(ClusterVersion.LATEST, null, 1L, "bootstrap", "", null, "/",
				BrokerSecurityType.PLAINTEXT, null, null, null, null, null, cluster.bootstrap(), true, null, null, null,
				false);
	}

	/**
	 * Collects the rows the loader hands to both addData and complete into one list. complete also
	 * fails the test if the load reported a throwable. Callers read the list as soon as
	 * getDataRows returns.
	 */
	public static List<DataRow> readRows(Partition partition, OffsetRequestType type, long start, long maxRows) {
		DataLoadingOptions options = new DataLoadingOptions(type);
		options.setStartOffset(start);
		options.setMaxRows(maxRows);
		List<DataRow> rows = new ArrayList<>();
		DynamicDataLoader loader = new DynamicDataLoader();
		loader.addListener(new DynamicDataLoaderListener() {
			public void addData(DynamicDataLoader l, List<DataRow> items, DynamicDataLoaderStats stats) {
				rows.addAll(items);
			}

			public void complete(DynamicDataLoader l, List<DataRow> items, DynamicDataLoaderStats stats) {
				rows.addAll(items);
				assertNull(stats.getThrowable());
			}
		});
		partition.getDataRows(loader, options);
		return rows;
	}

	@BeforeAll
	static void connect() throws Exception {
		TestCluster.useTemporaryHome();
		cluster = TestCluster.get();
		zk = zookeeperConnection(cluster);
		zk.connect();
		bootstrap = bootstrapConnection(cluster);
		bootstrap.connect();
	}

	@AfterAll
	static void disconnect() {
		zk.disconnect();
		bootstrap.disconnect();
	}

	private static Topic createTopic(ServerConnection conn, String name, int partitions) throws Exception {
		Map<String, String> configs = new HashMap<>();
		// Sets a one-hour retention, which is read back later as a topic property.
		configs.put("retention.ms", "3600000");
		return conn.createTopic(name, partitions, (short) 1, configs);
	}

	@Test
	void connectsByZookeeperAndByBootstrapServers() throws Exception {
		assertTrue(zk.isConnected());
		assertTrue(bootstrap.isConnected());
		// The cluster has a single broker with id 0; through ZooKeeper, its port and connect
		// string are checked as well.
		Broker fromZookeeper = zk.getBrokers(true).get(0);
		Broker fromCluster = bootstrap.getBrokers(true).get(0);
		assertEquals(0L, fromZookeeper.getId());
		assertEquals((long) cluster.kafkaPort, fromZookeeper.getPort());
		assertEquals(0L, fromCluster.getId());
		assertEquals("127.0.0.1:" + cluster.kafkaPort, fromZookeeper.getSecurityTypeConnectString());
		// Disconnecting and then connecting again checks that a connection can be reused.
		zk.disconnect();
		assertFalse(zk.isConnected());
		zk.connect();
		assertTrue(zk.isConnected());
	}

	@Test
	void connectingWhereNothingListensFails() throws Exception {
		UserSettings settings = Environment.getEnv().getUserSettings();
		// Cuts the ZooKeeper timeout to 1500 so that connecting to port 1, where nothing listens,
		// fails quickly. The settings are shared, so the old value is put back in finally.
		Object saved = settings.getSetting(UserSettings.KEY_ZOOKEEPER_TIMEOUT).getValue();
		settings.getSetting(UserSettings.KEY_ZOOKEEPER_TIMEOUT).setNewValue(1500);
		try {
			ServerConnection dead = new ServerConnection(ClusterVersion.LATEST, null, 1L, "dead", "127.0.0.1", 1L, "/",
					BrokerSecurityType.PLAINTEXT, null, null, null, null, null, "", true, null, null, null, false);
			Exception e = assertThrows(Exception.class, dead::connect);
			assertTrue(e.getMessage().contains("Unable to connect to zookeeper"), e.getMessage());
			assertFalse(dead.isConnected());
		} finally {
			settings.getSetting(UserSettings.KEY_ZOOKEEPER_TIMEOUT).setNewValue(saved);
		}
	}

	@Test
	void topicsAreCreatedAndDeleted() throws Exception {
		Topic topic = createTopic(bootstrap, "conn-topics", 2);
		// A topic created through bootstrap must be seen by the ZooKeeper connection too.
		assertTrue(zk.getTopics(true).contains(findIn(zk, "conn-topics")));
		List<Partition> partitions = topic.getPartitions(true);
		assertEquals(2, partitions.size());
		assertEquals(0L, partitions.get(0).getLeader().getId());
		assertEquals(1, partitions.get(1).getReplicas(true).size());
		assertEquals("3600000", value(topic, "retention.ms", true));

		bootstrap.deleteTopic(topic);
		assertNull(bootstrap.findTopic("conn-topics"));
		// bootstrap no longer finds the topic, but ZooKeeper may still list it. This polls up to
		// 50 times, 100 ms apart, about 5 seconds, until it is gone.
		for (int i = 0; i < 50 && null != zk.getTopics(true).stream().filter(t -> t.getName().equals("conn-topics")).findAny().orElse(null); i++)
			Thread.sleep(100);
		assertNull(zk.findTopic("conn-topics"));
	}

	private static Topic findIn(ServerConnection conn, String name) throws Exception {
		return conn.findTopic(name);
	}

	/**
	 * Returns the value of the named property, or null if the topic has no property by that name.
	 */
	private static String value(Topic topic, String name, boolean reload) throws Exception {
		for (TopicProperty property : topic.getProperties(reload)) {
			if (property.getName().equals(name))
				return property.getValue();
		}
		return null;
	}

	/** The live threads whose names start with the prefix. */
	public static long threads(String prefix) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith(prefix)).count();
	}

	@Test
	void messagesAreAddedAndReadWithKeysTimestampsAndHeaders() throws Exception {
		Partition partition = createTopic(bootstrap, "conn-messages", 1).getPartitions(true).get(0);
		List<Header> headers = Arrays.asList(new RecordHeader("source", "test".getBytes(StandardCharsets.UTF_8)));
		// Counts producer network threads beforehand, so the check after adding messages shows
		// that no extra producer thread is left running.
		long producers = threads("kafka-producer-network-thread");
		long first = partition.addMessage("k0".getBytes(), "v0".getBytes(), headers);
		List<byte[]> keys = new ArrayList<>();
		List<byte[]> values = new ArrayList<>();
		for (int i = 1; i < 5; i++) {
			keys.add(("k" + i).getBytes());
			values.add(("v" + i).getBytes());
		}
		// The single message took offset 0, so the four added next get offsets 1 to 4.
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L), partition.addMessages(keys, values, new ArrayList<>()));
		assertEquals(producers, threads("kafka-producer-network-thread"), "the producers of added messages are closed");
		assertEquals(0L, first);
		OffsetInfo info = partition.getOffsetInfo(true);
		assertEquals(0L, info.getFirst());
		// After offsets 0 to 4, getLast is 5, one past the last message.
		assertEquals(5L, info.getLast());

		List<DataRow> oldest = readRows(partition, OffsetRequestType.OLDEST, 0, 3);
		assertEquals(3, oldest.size());
		DataRow row = oldest.get(0);
		assertEquals("k0", new String(row.getKey().getMessage()));
		assertEquals("v0", new String(row.getMessage().getMessage()));
		assertEquals("test", new String(row.getHeadersMap().get("source")));
		assertTrue(Math.abs(System.currentTimeMillis() - row.getTimestamp()) < 600_000L);

		// NEWEST with at most 2 rows returns the last two offsets, 3 and 4, in order.
		List<DataRow> newest = readRows(partition, OffsetRequestType.NEWEST, 0, 2);
		assertEquals(Arrays.asList(3L, 4L), Arrays.asList(newest.get(0).getOffset(), newest.get(1).getOffset()));

		// CUSTOM from offset 2 with room for 100 rows returns offsets 2, 3 and 4.
		List<DataRow> custom = readRows(partition, OffsetRequestType.CUSTOM, 2, 100);
		assertEquals(3, custom.size());
		assertEquals(2L, custom.get(0).getOffset());
		DataRow two = custom.get(0);
		Environment env = Environment.getEnv();
		assertEquals("v2", env.findDecoder("string").decode(partition, 2, two.getMessage().getMessage(), two.getHeadersMap()));
		// byte_array shows the value as hex: v is 76 and 2 is 32.
		assertEquals("7632", env.findDecoder("byte_array").decode(partition, 2, two.getMessage().getMessage(), two.getHeadersMap()));
		assertEquals("k2", env.findKeyDecoder("string").decode(partition, 2, two.getKey().getMessage(), two.getHeadersMap()));
		// no_key decodes any key to an empty string.
		assertEquals("", env.findKeyDecoder("no_key").decode(partition, 2, two.getKey().getMessage(), two.getHeadersMap()));
	}

	@Test
	void consumerGroupsAreAddedReadAndReset() throws Exception {
		Topic topic = createTopic(bootstrap, "conn-consumers", 1);
		Partition partition = topic.getPartitions(true).get(0);
		List<byte[]> values = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			values.add(("m" + i).getBytes());
		partition.addMessages(new ArrayList<>(), values, new ArrayList<>());

		// Commits offset 4 for the group on the ten-message partition, so the lag is 10 - 4 = 6.
		partition.addConsumer("conn-group", 4L);
		bootstrap.getTopics(true);
		Consumer consumer = findConsumer(bootstrap, "conn-group");
		assertEquals(ConsumerType.KAFKA_KAFKA, consumer.getConsumerType());
		assertTrue(consumer.isActive());
		ConsumerOffset offset = consumer.getOffsets(true).get(0);
		assertEquals(4L, offset.getOffset());
		assertEquals(6L, offset.getLag());
		assertNull(new ConsumerOffset(consumer, topic, partition, 0L, 10L, null).getLag(), "an offset that is gone has no lag");
		assertNotNull(offset.getTimestampAsDate());

		// Resetting with true moves the offset to the start, 0; resetting with false moves it to
		// the end, 10.
		topic.resetConsumer(consumer, true);
		assertEquals(0L, findConsumer(bootstrap, "conn-group").getOffsets(true).get(0).getOffset());
		topic.resetConsumer(consumer, false);
		assertEquals(10L, findConsumer(bootstrap, "conn-group").getOffsets(true).get(0).getOffset());
	}

	@Test
	void consumersAreReadThroughTheOffsetPoller() throws Exception {
		// Uses a separate connection with the poller enabled. The loop below waits up to 100 times
		// 100 ms, about 10 seconds, for the group to appear through it.
		ServerConnection polled = bootstrapConnection(cluster);
		polled.setEnablePoller(true);
		Partition partition = createTopic(bootstrap, "conn-polled", 1).getPartitions(true).get(0);
		// Adds one message with a null key, so the committed offset 1 is just past it.
		partition.addMessage(null, "x".getBytes(), new ArrayList<>());
		partition.addConsumer("polled-group", 1L);
		polled.connect();
		try {
			Consumer consumer = null;
			for (int i = 0; i < 100 && null == consumer; i++) {
				Thread.sleep(100);
				consumer = findConsumerOrNull(polled, "polled-group", true);
			}
			assertNotNull(consumer);
			assertEquals(1L, consumer.getOffsets(true).get(0).getOffset());
		} finally {
			polled.disconnect();
		}
	}

	@Test
	void consumersKeptInZookeeperAndStormSpoutsAreRead() throws Exception {
		Topic topic = createTopic(zk, "conn-zk-consumers", 1);
		topic.getPartitions(true).get(0).addMessages(new ArrayList<>(), Arrays.asList("a".getBytes(), "b".getBytes(), "c".getBytes()), new ArrayList<>());
		ZkClient client = new ZkClient("127.0.0.1:" + cluster.zkPort, 5000);
		// The serializer writes and reads node data as UTF-8 strings, so the offset and JSON below
		// are stored as the text shown.
		client.setZkSerializer(new ZkSerializer() {
			public byte[] serialize(Object data) {
				return ((String) data).getBytes(StandardCharsets.UTF_8);
			}

			public Object deserialize(byte[] bytes) {
				return null == bytes ? null : new String(bytes, StandardCharsets.UTF_8);
			}
		});
		UserSettings settings = Environment.getEnv().getUserSettings();
		Object saved = settings.getSetting(UserSettings.KEY_STORM_ROOT).getValue();
		try {
			// The old-style group's offset for partition 0 is written under the chroot at
			// consumers/old-group/offsets/conn-zk-consumers/0. With offset 2 and three messages,
			// the lag is 1.
			client.createPersistent(TestCluster.CHROOT + "/consumers/old-group/offsets/conn-zk-consumers/0", true);
			client.writeData(TestCluster.CHROOT + "/consumers/old-group/offsets/conn-zk-consumers/0", "2");
			// The spout node sits at /storm, outside the chroot, and is looked up after the storm
			// root setting points there. Its JSON names the topic, partition 0 and offset 1.
			client.createPersistent("/storm/spout-1", true);
			client.createPersistent("/storm/spout-1/partition_0", "{\"offset\":1,\"partition\":0,\"topology\":{\"id\":\"t\"},\"topic\":\"conn-zk-consumers\"}");
			settings.getSetting(UserSettings.KEY_STORM_ROOT).setNewValue("/storm");

			Consumer old = findConsumer(zk, "old-group");
			assertEquals(ConsumerType.KAFKA_ZOOKEEPER, old.getConsumerType());
			ConsumerOffset offset = old.getOffsets(true).get(0);
			assertEquals(2L, offset.getOffset());
			assertEquals(1L, offset.getLag());

			Consumer spout = findConsumer(zk, "spout-1");
			assertEquals(ConsumerType.STORM, spout.getConsumerType());
			assertEquals(1L, spout.getOffsets(true).get(0).getOffset());
		} finally {
			// Restores the shared storm root and closes the client even when an assertion fails.
			settings.getSetting(UserSettings.KEY_STORM_ROOT).setNewValue(saved);
			client.close();
		}
	}

	/**
	 * Fails the test, using the name as the message, when no consumer of that name is found.
	 */
	static Consumer findConsumer(ServerConnection conn, String name) throws Exception {
		Consumer ret = findConsumerOrNull(conn, name, true);
		assertNotNull(ret, name);
		return ret;
	}

	/**
	 * Returns the first consumer whose name matches exactly, or null if none does.
	 */
	static Consumer findConsumerOrNull(ServerConnection conn, String name, boolean reload) throws Exception {
		for (Consumer consumer : conn.getConsumers(reload)) {
			if (consumer.getName().equals(name))
				return consumer;
		}
		return null;
	}
}
