/*
 * Holds one shared instance, made by getEnv, with the user settings, connections, server groups,
 * licence and message decoders, all read from or written to files in a settings folder under the
 * user's home. loadSettings rebuilds each part in a fixed order: settings, decoders (built-in ones
 * plus plug-in classes found in jars), server groups, connections attached to their groups, then
 * browser history and licence. saveEnvironment writes them back. Model changes reach the listeners
 * registered with addChangeListener through the fire methods, each of which runs one callback over
 * a copy of the listener list.
 */
package com.lanvonia.common;

import java.awt.Font;
import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.servergroup.ServerGroupManager;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.external.ICustomMessageDecorator;
import com.lanvonia.favorites.BrowserHistoryManager;
import com.lanvonia.model.Broker;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.AvroDecoder;
import com.lanvonia.ui.ByteArrayDecoder;
import com.lanvonia.ui.MessageDecoder;
import com.lanvonia.ui.NoKeyDecoder;
import com.lanvonia.ui.StringDecoder;

/**
 * The program's state: user settings, connections and server groups, kept in the settings folder
 * (~/.lanvonia2), the licence, the decoders, and the listeners told of each change.
 */
public class Environment {

	private static Logger LOG = LoggerFactory.getLogger(Environment.class);

	public static final String PLUGINS_FOLDER = "plugins";

	/**
	 * The single instance, created by the first getEnv call; only getEnv assigns it.
	 */
	private static Environment env;

	private UserSettings userSettings = new UserSettings();
	private ServerConnectionSettings serverConnectionSettings;
	private ServerGroupManager serverGroupManager;
	private LicenseInfo license;
	/**
	 * Count of connections read by the last loadSettings; stays 0 until that runs.
	 */
	private int initialServerCount;
	private final List<EnvironmentChangeListener> listeners = new ArrayList<>();
	private final List<MessageDecoder> decoders = new ArrayList<>();
	/**
	 * Holds the same decoders as the value list with a NoKeyDecoder in front, so index 1 here is
	 * the first value decoder.
	 */
	private final List<MessageDecoder> keyDecoders = new ArrayList<>();
	/**
	 * One open class loader per plug-in jar, kept open so plug-in classes can still load what they
	 * need, and closed at the next loadDecoders.
	 */
	private final List<URLClassLoader> pluginLoaders = new ArrayList<>();

	/**
	 * The constructor leaves serverConnectionSettings null; getEnv fills it right after, so the
	 * instance should be obtained only through getEnv.
	 */
	private Environment() {
		serverGroupManager = new ServerGroupManager(this);
		loadDecoders();
	}

	/**
	 * The built-in decoders, then one for each plug-in (a class implementing ICustomMessageDecorator) in the
	 * jars of the plugins folder of the settings folder.
	 */
	private void loadDecoders() {
		// Loaders from an earlier call are closed first, so a reload does not keep the old jars
		// open; a failed close is only logged.
		for (URLClassLoader loader : pluginLoaders) {
			try {
				loader.close();
			} catch (Exception e) {
				LOG.warn("Error closing plug-in loader", e);
			}
		}
		pluginLoaders.clear();
		decoders.clear();
		decoders.add(new ByteArrayDecoder());
		decoders.add(new StringDecoder());
		decoders.add(new AvroDecoder());
		// listFiles gives null when the folder is missing or unreadable, and the loop below treats
		// that as no jars.
		File[] jars = new File(getSettingsDirectory(), PLUGINS_FOLDER).listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : null == jars ? new File[0] : jars) {
			try (JarFile jarFile = new JarFile(jar)) {
				// Its parent is this class's loader, so plug-in classes can resolve
				// ICustomMessageDecorator and the program's own classes.
				URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Environment.class.getClassLoader());
				pluginLoaders.add(loader);
				for (JarEntry entry : Collections.list(jarFile.entries())) {
					if (!entry.getName().endsWith(".class"))
						continue;
					// Entry path to class name, e.g. "a/b/Foo.class" becomes "a.b.Foo". Every
					// class in the jar is loaded, not only decoders.
					Class<?> klass = loader.loadClass(entry.getName().replace('/', '.').replaceAll("\\.class$", ""));
					// A class that fails to load or to be built with its no-argument constructor
					// ends the scan of that jar through the catch below, but decoders already
					// added from it stay.
					if (ICustomMessageDecorator.class.isAssignableFrom(klass) && !klass.isInterface()
							&& !Modifier.isAbstract(klass.getModifiers()))
						decoders.add(new DecoderAdapter((ICustomMessageDecorator) klass.getDeclaredConstructor().newInstance()));
				}
			} catch (Exception e) {
				LOG.warn("Error loading plug-ins from " + jar, e);
			}
		}
		// Rebuilt after the value list so it also picks up the plug-in decoders.
		keyDecoders.clear();
		keyDecoders.add(new NoKeyDecoder());
		keyDecoders.addAll(decoders);
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized Environment getEnv() {
		if (null == env) {
			env = new Environment();
			env.serverConnectionSettings = new ServerConnectionSettings();
		}
		return env;
	}

	// ---- files

	public static File getSettingsDirectory() {
		return new File(System.getProperty("user.home"), Constants.APP_DIRECTORY);
	}

	private static File getSettingsFile(String name) {
		return new File(getSettingsDirectory(), name);
	}

	public static String getServerGroupsFile() {
		return getSettingsFile(Constants.SERVERGROUPS_FILE).getAbsolutePath();
	}

	public static DocumentBuilderFactory getDocumentBuilderFactory() {
		return DocumentBuilderFactory.newInstance();
	}

	public static Transformer getTransformer() throws Exception {
		return XMLUtils.newTransformer();
	}

	/**
	 * On the first start, brings the settings over from the older settings folder (~/.lanvonia).
	 */
	public void copySettings() throws Exception {
		// Runs only while the new folder is absent, so once it exists later calls do nothing; only
		// plain files at the top of the old folder are copied, not subfolders such as plugins.
		File dir = getSettingsDirectory();
		File old = new File(System.getProperty("user.home"), Constants.APP_DIRECTORY_OLD);
		if (!dir.exists() && old.isDirectory()) {
			Files.createDirectories(dir.toPath());
			File[] files = old.listFiles();
			for (File file : null == files ? new File[0] : files) {
				if (file.isFile())
					Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	public void loadSettings() throws Exception {
		File settingsFile = getSettingsFile(Constants.USER_SETTINGS_FILE);
		// A fresh object replaces the old one, so a missing file leaves the defaults rather than
		// the previous values.
		userSettings = new UserSettings();
		if (settingsFile.isFile())
			userSettings.fromXML(FileUtils.readTextFile(settingsFile.getAbsolutePath()));
		loadDecoders();

		// A new manager replaces the old one, and groups are loaded before connections so groupOf
		// below can find each connection's group.
		serverGroupManager = new ServerGroupManager(this);
		if (new File(getServerGroupsFile()).isFile())
			serverGroupManager.loadServerGroups();

		serverConnectionSettings = new ServerConnectionSettings();
		File connectionsFile = getSettingsFile(Constants.CONNECTION_SETTINGS_FILE);
		if (connectionsFile.isFile())
			serverConnectionSettings.fromXml(FileUtils.readTextFile(connectionsFile.getAbsolutePath()));
		// Each connection becomes a child of its group; one whose group is gone is moved to the
		// root group.
		for (ServerConnection temp : serverConnectionSettings.getServerConnections())
			groupOf(temp).addChild(temp);
		initialServerCount = serverConnectionSettings.getServerConnections().size();

		BrowserHistoryManager.load(getSettingsFile(Constants.BROSER_HISTORY_FILE));
		// Re-read on every load, so a licence file added since start-up is seen.
		license = LicenseInfo.read(getSettingsFile(Constants.LICENSE_FILE));
	}

	/** The connection's group, the root group when its group is gone. */
	private ServerGroup groupOf(ServerConnection temp) {
		// When the group is gone the stored group id is rewritten to the root's, so the next save
		// keeps the connection in the root group.
		ServerGroup group = temp.getServerGroup();
		if (null == group) {
			group = serverGroupManager.getRoot();
			temp.setServerGroupId(group.getId());
		}
		return group;
	}

	public void saveEnvironment() throws Exception {
		// Writes user settings, connections, server groups, then browser history; an exception
		// stops the remaining writes.
		saveUserSettings();
		saveServerConnectionSettings();
		serverGroupManager.saveServerGroups();
		BrowserHistoryManager.save(getSettingsFile(Constants.BROSER_HISTORY_FILE));
	}

	public void saveUserSettings() throws Exception {
		FileUtils.writeTextFile(userSettings.toXml(), getSettingsFile(Constants.USER_SETTINGS_FILE).getAbsolutePath());
	}

	public void saveServerConnectionSettings() throws Exception {
		FileUtils.writeTextFile(serverConnectionSettings.toXml(),
				getSettingsFile(Constants.CONNECTION_SETTINGS_FILE).getAbsolutePath());
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public ServerConnectionSettings getServerConnectionSettings() {
		return serverConnectionSettings;
	}

	public ServerGroupManager getServerGroupManager() {
		return serverGroupManager;
	}

	public ServerConnection findServerConnection(Long id) {
		return serverConnectionSettings.findConnection(id);
	}

	public int getInitialServerCount() {
		return initialServerCount;
	}

	public LicenseInfo getLicense() {
		// Read on first use when loadSettings has not run yet.
		if (null == license)
			license = LicenseInfo.read(getSettingsFile(Constants.LICENSE_FILE));
		return license;
	}

	// ---- platform

	public boolean isMAC() {
		// os.name such as "Mac OS X" lower-cases to "mac os x", which matches.
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	public boolean isMACAqua() {
		// True only on a Mac whose current Swing look and feel is the native one.
		return isMAC() && UIManager.getLookAndFeel().isNativeLookAndFeel();
	}

	public boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public static boolean isJava8() {
		// Matches only the exact string "1.8"; later runtimes such as "11" do not.
		return System.getProperty("java.specification.version", "").equals("1.8");
	}

	public Font getDefaultTextFont() {
		return new Font(Font.MONOSPACED, Font.PLAIN, userSettings.getIntSetting(UserSettings.KEY_FONT_SIZE));
	}

	// ---- decoders

	public List<MessageDecoder> getAvailableDecoders() {
		return decoders;
	}

	public List<MessageDecoder> getAvailableKeyDecoders() {
		return keyDecoders;
	}

	public MessageDecoder findDecoder(String key) {
		return find(decoders, key);
	}

	public MessageDecoder findKeyDecoder(String key) {
		return find(keyDecoders, key);
	}

	private static MessageDecoder find(List<MessageDecoder> list, String key) {
		for (MessageDecoder decoder : list) {
			// The first decoder with an equal key wins; null when none matches.
			if (decoder.key().equals(key))
				return decoder;
		}
		return null;
	}

	public MessageDecoder getDefaultKeyDecoder() {
		MessageDecoder ret = findKeyDecoder(userSettings.getStringSetting(UserSettings.KEY_TOPIC_DEF_KEY_TYPE));
		// Falls back when the stored key matches no decoder: index 0 is the NoKeyDecoder, so index
		// 1 gives the ByteArrayDecoder.
		return null == ret ? keyDecoders.get(1) : ret;
	}

	public MessageDecoder getDefaultMessageDecoder() {
		MessageDecoder ret = findDecoder(userSettings.getStringSetting(UserSettings.KEY_TOPIC_DEF_MESSAGE_TYPE));
		// Falls back to the ByteArrayDecoder, the first built-in value decoder.
		return null == ret ? decoders.get(0) : ret;
	}

	// ---- change listeners

	public synchronized void addChangeListener(EnvironmentChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeChangeListener(EnvironmentChangeListener listener) {
		listeners.remove(listener);
	}

	private interface Change {
		void tell(EnvironmentChangeListener listener);
	}

	private void fire(Change change) {
		List<EnvironmentChangeListener> temp;
		// The list is copied under the lock and the callbacks run outside it, so a listener may
		// add or remove listeners while being told without disturbing this loop.
		synchronized (this) {
			temp = new ArrayList<>(listeners);
		}
		for (EnvironmentChangeListener listener : temp)
			change.tell(listener);
	}

	public void fireServerConnectionAdded(ServerConnection temp) {
		// The connection is attached to its group before any listener is told.
		groupOf(temp).addChild(temp);
		fire(l -> l.serverConnectionAdded(temp));
	}

	public void fireServerConnectionRemoved(ServerConnection temp) {
		fire(l -> l.serverConnectionRemoved(temp));
	}

	public void fireServerConnectionMoved(ServerGroup target, ServerConnection temp) {
		fire(l -> l.serverConnectionMoved(target, temp));
	}

	public void fireServerConnectionConnected(ServerConnection temp) {
		fire(l -> l.serverConnectionConnected(temp));
	}

	public void fireServerConnectionDisconnected(ServerConnection temp) {
		fire(l -> l.serverConnectionDisconnected(temp));
	}

	public void fireServerGroupAdded(ServerGroup temp) {
		fire(l -> l.serverGroupAdded(temp));
	}

	public void fireServerGroupRemoved(ServerGroup temp) {
		fire(l -> l.serverGroupRemoved(temp));
	}

	public void fireServerGroupMoved(ServerGroup target, ServerGroup temp) {
		fire(l -> l.serverGroupMoved(target, temp));
	}

	public void fireBrokerAdded(Broker temp) {
		fire(l -> l.brokerAdded(temp));
	}

	public void fireBrokerDeleted(Broker temp) {
		fire(l -> l.brokerDeleted(temp));
	}

	public void fireTopicAdded(Topic temp) {
		fire(l -> l.topicAdded(temp));
	}

	public void fireTopicDeleted(Topic temp) {
		fire(l -> l.topicDeleted(temp));
	}

	public void fireTopicMoved(TopicFolder target, Topic temp) {
		fire(l -> l.topicMoved(target, temp));
	}

	public void fireTopicFolderAdded(TopicFolder temp) {
		fire(l -> l.topicFolderAdded(temp));
	}

	public void fireTopicFolderRemoved(TopicFolder temp) {
		fire(l -> l.topicFolderRemoved(temp));
	}

	public void fireConsumerAdded(Consumer temp) {
		fire(l -> l.consumerAdded(temp));
	}

	public void fireConsumerDeleted(Consumer temp) {
		fire(l -> l.consumerDeleted(temp));
	}

	public void firePartitionsChanged(Topic topic, List<Partition> oldObjects, List<Partition> newObjects) {
		// Compares by equals: with old partitions [0, 1] and new [1, 2], 2 is reported added and 0
		// deleted, one event each.
		for (Partition temp : newObjects) {
			if (!oldObjects.contains(temp))
				fire(l -> l.partitionAdded(topic, temp));
		}
		for (Partition temp : oldObjects) {
			if (!newObjects.contains(temp))
				fire(l -> l.partitionDeleted(topic, temp));
		}
	}

	public void fireOffsetsChanged(Consumer consumer, List<ConsumerOffset> oldObjects, List<ConsumerOffset> newObjects) {
		// Same rule as for partitions: offsets only in the new list are added, those only in the
		// old list deleted.
		for (ConsumerOffset temp : newObjects) {
			if (!oldObjects.contains(temp))
				fire(l -> l.offsetAdded(consumer, temp));
		}
		for (ConsumerOffset temp : oldObjects) {
			if (!newObjects.contains(temp))
				fire(l -> l.offsetDeleted(consumer, temp));
		}
	}
}
