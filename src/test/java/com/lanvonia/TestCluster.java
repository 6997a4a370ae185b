package com.lanvonia;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.kafka.common.network.ListenerName;
import org.apache.kafka.common.utils.Time;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;

/**
 * A real ZooKeeper and Kafka broker on loopback, for the tests and for trying the program by hand:
 * its main() starts them on 127.0.0.1:2181 and 127.0.0.1:9092 until Ctrl+C. The broker keeps its
 * nodes under the ZooKeeper chroot /kafka.
 */
public class TestCluster {

	public static final String CHROOT = "/kafka";

	private static TestCluster shared;

	public final ServerCnxnFactory zookeeper;
	public final KafkaServer kafka;
	public final int zkPort;
	public final int kafkaPort;

	public TestCluster(int zkPort, int kafkaPort) throws Exception {
		File dir = Files.createTempDirectory("lanvonia-cluster").toFile();
		// Snapshots and transaction log share one temporary folder, with a 500 ms tick.
		ZooKeeperServer zk = new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 500);
		// Port 0 binds any free port; the port actually bound is read back on the next lines.
		zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", zkPort), 100);
		zookeeper.startup(zk);
		this.zkPort = zookeeper.getLocalPort();
		Properties p = new Properties();
		p.put("broker.id", "0");
		// The broker registers under the chroot, so anything reading its nodes from ZooKeeper must
		// use the /kafka path.
		p.put("zookeeper.connect", "127.0.0.1:" + this.zkPort + CHROOT);
		p.put("listeners", "PLAINTEXT://127.0.0.1:" + kafkaPort);
		p.put("log.dirs", new File(dir, "kafka").getAbsolutePath());
		// A single broker, so every internal topic gets one replica and one partition.
		p.put("offsets.topic.replication.factor", "1");
		p.put("offsets.topic.num.partitions", "1");
		p.put("transaction.state.log.replication.factor", "1");
		p.put("transaction.state.log.min.isr", "1");
		// Consumer groups rebalance at once instead of waiting for more members.
		p.put("group.initial.rebalance.delay.ms", "0");
		// Shutdown does not go through the controller.
		p.put("controlled.shutdown.enable", "false");
		// ACLs can be managed in tests while nothing is denied. A resource with no ACL allows
		// everyone, and plaintext clients, which connect as ANONYMOUS, are super users.
		p.put("authorizer.class.name", "kafka.security.authorizer.AclAuthorizer");
		p.put("allow.everyone.if.no.acl.found", "true");
		p.put("super.users", "User:ANONYMOUS");
		kafka = new KafkaServer(KafkaConfig.fromProps(p), Time.SYSTEM, scala.Option.apply("test"), false);
		kafka.startup();
		// With kafkaPort 0 this is the port actually bound.
		this.kafkaPort = kafka.boundPort(ListenerName.normalised("PLAINTEXT"));
	}

	/** One cluster for the whole test run, stopped when the JVM ends. */
	public static synchronized TestCluster get() throws Exception {
		if (null == shared) {
			shared = new TestCluster(0, 0);
			Runtime.getRuntime().addShutdownHook(new Thread(shared::stop));
		}
		return shared;
	}

	/** Settings of the tests go to a new temporary user.home, set before the Environment is first used. */
	public static synchronized File useTemporaryHome() throws Exception {
		// Only the first call creates a folder. Later calls keep the home already switched, so all
		// tests of one JVM share it.
		if (!System.getProperty("user.home").contains("lanvonia-home"))
			System.setProperty("user.home", Files.createTempDirectory("lanvonia-home").toString());
		return new File(System.getProperty("user.home"));
	}

	public String bootstrap() {
		return "127.0.0.1:" + kafkaPort;
	}

	public void stop() {
		kafka.shutdown();
		zookeeper.shutdown();
	}

	public static void main(String[] args) throws Exception {
		TestCluster cluster = new TestCluster(2181, 9092);
		Runtime.getRuntime().addShutdownHook(new Thread(cluster::stop));
		System.out.println("ZooKeeper on 127.0.0.1:2181 (chroot " + CHROOT + "), Kafka on " + cluster.bootstrap() + "; Ctrl+C stops them");
		// Blocks until the JVM ends; the shutdown hook then stops both servers.
		Thread.currentThread().join();
	}
}
