/*
 * Integration tests that run on one shared cluster connection and drive the message views and
 * dialogs through SwingDriver, which builds components on the event thread and answers the message
 * boxes they open. Each test makes its own topic through newPartition, writes rows to it, reads
 * them back with the ServerConnectionTest helpers, and checks what decoders, detail panels,
 * add-message dialogs or the topic reader produce. connect must run before any test and disconnect
 * after all of them. The plugin test also writes a jar and settings.xml into the settings
 * directory, and its finally block removes both and reloads the settings.
 */
package com.lanvonia.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;
import javax.tools.ToolProvider;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvonia.TestCluster;
import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.common.Environment;
import com.lanvonia.common.FileUtils;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ServerConnectionTest;
import com.lanvonia.model.Topic;
import com.lanvonia.model.TopicReader;
import com.lanvonia.stubs.SchemaRegistryStub;

class MessagesTest {

	/**
	 * Opened once in connect and used by every test and by newPartition, so tests keep apart only
	 * by using distinct topic names.
	 */
	static ServerConnection conn;
	static Environment env = Environment.getEnv();

	@BeforeAll
	static void connect() throws Exception {
		// Runs before the connection is bootstrapped so that the connection is made under the
		// temporary home.
		TestCluster.useTemporaryHome();
		conn = ServerConnectionTest.bootstrapConnection(TestCluster.get());
		conn.connect();
	}

	@AfterAll
	static void disconnect() {
		conn.disconnect();
	}

	/**
	 * Creates the topic with the given partition count, replication factor 1 and no extra config,
	 * and returns the first entry of its partition list. Callers that need the topic itself reach
	 * it through getTopic.
	 */
	private static Partition newPartition(String topicName, int partitions) throws Exception {
		return conn.createTopic(topicName, partitions, (short) 1, new HashMap<>()).getPartitions(true).get(0);
	}

	@Test
	void avroValuesShowAsJsonWithTheirRegisteredSchema() throws Exception {
		// The stub is started with the same user:password pair that the request header and the
		// connection use below, and it is stopped in the finally block.
		SchemaRegistryStub registry = new SchemaRegistryStub(0, "reader:secret");
		try {
			String schemaText = "{\"type\":\"record\",\"name\":\"Order\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"},{\"name\":\"item\",\"type\":\"string\"}]}";
			HttpURLConnection http = (HttpURLConnection) new URL(registry.getEndpoint() + "/subjects/orders-value/versions").openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			// Basic auth sends the Base64 of the user:password pair, which matches the pair the
			// stub was built with.
			http.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("reader:secret".getBytes()));
			JsonObject body = new JsonObject();
			body.addProperty("schema", schemaText);
			http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			// The registry answers the POST with JSON, and its id field is the number that the
			// message header must carry.
			int id = JsonParser.parseReader(new java.io.InputStreamReader(http.getInputStream())).getAsJsonObject().get("id").getAsInt();

			Schema schema = new Schema.Parser().parse(schemaText);
			GenericRecord order = new GenericData.Record(schema);
			order.put("id", 42);
			order.put("item", "lamp");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Builds the framed value: a zero byte, then the registered id as four big-endian
			// bytes (ByteBuffer's default order), then the Avro binary body of the record.
			out.write(0);
			out.write(java.nio.ByteBuffer.allocate(4).putInt(id).array());
			BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
			new GenericDatumWriter<GenericRecord>(schema).write(order, encoder);
			// The encoder buffers its output, so without this flush the record bytes would not
			// reach out before toByteArray.
			encoder.flush();

			Partition partition = newPartition("messages-avro", 1);
			partition.addMessage(null, out.toByteArray(), new ArrayList<>());
			DataRow row = ServerConnectionTest.readRows(partition, OffsetRequestType.OLDEST, 0, 10).get(0);

			MessageDecoder avro = env.findDecoder(MessageDecoder.KEY_AVRO);
			// The decoder fetches the schema by the id in the message, so the connection is
			// pointed at the stub with the same credentials before the panel decodes.
			conn.setSchemaRegistryEndpoint(registry.getEndpoint());
			conn.setSchemaRegistryBasicAuth("reader:secret");
			StringDetailPanel panel = SwingDriver.create(() -> new StringDetailPanel(partition, row.getOffset(), row.getMessage().getMessage(), avro, row.getHeadersMap()));
			// Matching on "lamp" picks the text area that holds the decoded JSON, and the next
			// assertion then checks the int field in that text.
			JTextArea text = SwingDriver.find(panel, JTextArea.class, a -> a.getText().contains("lamp"));
			assertNotNull(text);
			assertTrue(text.getText().contains("\"id\": 42"), text.getText());

			// A wrong registry path must make the decoder's result carry the HTTP 404 status.
			// Bytes without the framing must give text that starts with the decoder's error
			// string.
			conn.setSchemaRegistryEndpoint(registry.getEndpoint() + "/missing");
			assertTrue(avro.decode(partition, 0, row.getMessage().getMessage(), row.getHeadersMap()).contains("404"));
			assertTrue(avro.decode(partition, 0, "plain".getBytes(), row.getHeadersMap()).startsWith(I18NHelper.getUIString("avrodecoder_error", "")));
		} finally {
			registry.stop();
		}
	}

	@Test
	void pluginDecoratorsAreLoadedAndNeedALicenceOnceTheEvaluationEnds() throws Exception {
		File src = Files.createTempDirectory("plugin-src").toFile();
		File source = new File(src, "ShoutDecorator.java");
		Files.writeString(source.toPath(), "public class ShoutDecorator implements com.lanvonia.external.ICustomMessageDecorator {"
				+ " public String decorate(String zk, String broker, String topic, Long partition, long offset, byte[] bytes, java.util.Map<String, String> props) {"
				+ " return topic + \"@\" + offset + \": \" + new String(bytes).toUpperCase(); }"
				+ " public String getDisplayName() { return \"Shout\"; } }");
		// The compiler returns 0 on success, and the test's class path lets the source resolve the
		// decorator interface.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), source.getPath()));
		File plugins = new File(Environment.getSettingsDirectory(), Environment.PLUGINS_FOLDER);
		plugins.mkdirs();
		File jar = new File(plugins, "shout.jar");
		try (JarOutputStream out = new JarOutputStream(new java.io.FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("ShoutDecorator.class"));
			out.write(Files.readAllBytes(new File(src, "ShoutDecorator.class").toPath()));
		}
		try {
			// Reloading the settings makes the environment scan the plugins folder, which is how
			// the decoder named after the class becomes available.
			env.loadSettings();
			Partition partition = newPartition("messages-plugin", 1);
			partition.addMessage(null, "hello".getBytes(), new ArrayList<>());
			DataRow row = ServerConnectionTest.readRows(partition, OffsetRequestType.OLDEST, 0, 10).get(0);
			MessageDecoder plugin = env.findDecoder("ShoutDecorator");
			assertTrue(env.getAvailableDecoders().contains(plugin));
			assertEquals("Shout", plugin.toString());
			// The decorator returns topic + "@" + offset + ": " + the upper-cased text, so "hello"
			// at offset 0 gives "messages-plugin@0: HELLO".
			assertEquals("messages-plugin@0: HELLO", plugin.decode(partition, 0, row.getMessage().getMessage(), row.getHeadersMap()));

			// Writes a settings file whose encoding attribute is a time 40 days before now (40 ×
			// 86,400,000 ms) XORed with Long.MAX_VALUE. The assertions below show that after a
			// reload the plugin returns the licensed-only message and the licence dialog says the
			// 30-day evaluation has ended.
			String settings = new UserSettings().toXml().replaceFirst("<settings encoding=\"[^\"]*\"",
					"<settings encoding=\"" + ((System.currentTimeMillis() - 40L * 86_400_000L) ^ Long.MAX_VALUE) + "\"");
			FileUtils.writeTextFile(settings, new File(Environment.getSettingsDirectory(), "settings.xml").getPath());
			env.loadSettings();
			assertEquals(I18NHelper.getUIString("commonui_feature_only_licensed"),
					env.findDecoder("ShoutDecorator").decode(partition, 0, row.getMessage().getMessage(), row.getHeadersMap()));
			LicenseDialog licence = SwingDriver.create(() -> new LicenseDialog(null, env.getLicense()));
			assertNotNull(SwingDriver.find(licence, javax.swing.JLabel.class, l -> l.getText().startsWith("The 30-day evaluation has ended")));
		} finally {
			// Removes the jar and settings file and reloads, so later tests do not see the plugin
			// or the backdated settings.
			jar.delete();
			new File(Environment.getSettingsDirectory(), "settings.xml").delete();
			env.loadSettings();
		}
	}

	@Test
	void aTopicIsReadFromEveryPartition() throws Exception {
		Topic topic = newPartition("messages-topic-reader", 3).getTopic();
		// Each of the three partitions gets two values, "p<id>" and then "x", so the oldest row of
		// partition 2 is "p2".
		for (Partition partition : topic.getPartitions(false))
			partition.addMessages(new ArrayList<>(), List.of(("p" + partition.getId()).getBytes(), "x".getBytes()), new ArrayList<>());
		DataLoadingOptions options = new DataLoadingOptions(OffsetRequestType.OLDEST);
		// The row limit holds per partition, so three partitions yield three rows in all, as both
		// the listener and the final assertion expect.
		options.setMaxRows(1);
		List<DataRow> rows = new ArrayList<>();
		DynamicDataLoader loader = new DynamicDataLoader();
		loader.addListener(new DynamicDataLoaderListener() {
			public void addData(DynamicDataLoader l, List<DataRow> items, DynamicDataLoaderStats stats) {
				rows.addAll(items);
			}

			public void complete(DynamicDataLoader l, List<DataRow> items, DynamicDataLoaderStats stats) {
				assertNull(stats.getThrowable());
				assertEquals(3, stats.getRowsAffected());
			}
		});
		// read loads every partition of the topic through the loader, which passes rows to addData
		// and ends with complete.
		new TopicReader(topic, options, loader).read();
		assertEquals(3, rows.size(), "one row (the limit) from each partition");
		assertTrue(rows.stream().anyMatch(r -> new String(r.getMessage().getMessage()).equals("p2")));
	}

	@Test
	void addMessageDialogPutsTheMessageWithItsHeadersOnThePartition() throws Exception {
		Partition partition = newPartition("messages-add", 1);
		Topic topic = partition.getTopic();
		topic.setKeyDecoder(env.findKeyDecoder(MessageDecoder.KEY_BYTE_ARRAY));
		topic.setValueDecoder(env.findDecoder(MessageDecoder.KEY_STRING));
		AddMessageDialog dialog = SwingDriver.create(() -> new AddMessageDialog(null, partition));
		List<MessagePanel> panels = new ArrayList<>();
		// ArrayList.add returns true, so the predicate is always false and find walks the whole
		// dialog, collecting every MessagePanel in depth-first order. The key panel comes first
		// and the value panel second.
		SwingDriver.find(dialog, MessagePanel.class, p -> !panels.add(p));
		MessagePanel keyPanel = panels.get(0), valuePanel = panels.get(1);
		// The manual buttons switch both panels to typed input, which the setText calls below rely
		// on.
		keyPanel.manualButton.doClick();
		valuePanel.manualButton.doClick();
		keyPanel.textArea.setText("zz");
		valuePanel.textArea.setText("a value");
		HeaderPanel headers = SwingDriver.find(dialog, HeaderPanel.class, p -> true);
		// headers.add opens a modal dialog that blocks its caller, so it runs on its own thread
		// while this thread waits for the dialog and closes it by a window-closing event.
		java.util.concurrent.FutureTask<List<String>> adding = SwingDriver.start(headers::add);
		AddHeaderDialog closed = SwingDriver.awaitWindow(AddHeaderDialog.class);
		SwingDriver.run(() -> closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		adding.get(60, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(0, headers.table.getList().size(), "a header dialog closed by its window adds no header");
		SwingDriver.run(() -> headers.table.addObject(new HeaderWrapper("origin", "dialog")));

		// With no options given, the first message box is answered OK. Its text names the bad key
		// "zz" because the byte-array key decoder refuses text that is not hex.
		assertTrue(SwingDriver.click(dialog, "addserverconnectiondialog_okbutton").get(0).contains("zz"), "bad hex is refused");
		// The hex pairs 6b and 31 are the bytes of "k1", the key asserted after the read.
		keyPanel.textArea.setText("6b 31");
		// The first box opened, which holds the success text for offset 0, is answered with NO.
		List<String> answers = SwingDriver.click(dialog, "addserverconnectiondialog_okbutton", JOptionPane.NO_OPTION);
		assertEquals(I18NHelper.getUIString("messagepanel_success_adding", 0L), answers.get(0));

		DataRow row = ServerConnectionTest.readRows(partition, OffsetRequestType.OLDEST, 0, 10).get(0);
		assertEquals("k1", new String(row.getKey().getMessage()));
		assertEquals("a value", new String(row.getMessage().getMessage()));
		assertEquals("dialog", new String(row.getHeadersMap().get("origin")));
	}

	@Test
	void addMultipleMessagesDialogPutsOneMessageALine() throws Exception {
		Partition partition = newPartition("messages-add-multiple", 1);
		AddMultipleMessagesDialog dialog = SwingDriver.create(() -> new AddMultipleMessagesDialog(null, partition));
		MultiMessagePanel lines = SwingDriver.find(dialog, MultiMessagePanel.class, p -> true);
		// Two lines carry a comma-separated key and value, and the empty line between them adds
		// nothing, so exactly two messages are written.
		lines.textArea.setText("k1,v1\n\nk2,v2\n");
		List<String> answers = SwingDriver.click(dialog, "addserverconnectiondialog_okbutton", JOptionPane.YES_OPTION);
		assertEquals(I18NHelper.getUIString("messagepanel_success_adding_multiple_messages", 2), answers.get(0));
		List<DataRow> rows = ServerConnectionTest.readRows(partition, OffsetRequestType.OLDEST, 0, 10);
		assertEquals(2, rows.size());
		assertEquals("k2", new String(rows.get(1).getKey().getMessage()));
		assertEquals("v2", new String(rows.get(1).getMessage().getMessage()));

		lines.textArea.setText("no separator here");
		assertEquals(I18NHelper.getUIString("multimessagepanel_no_separator_in_line", 1),
				SwingDriver.click(dialog, "addserverconnectiondialog_okbutton").get(0));
	}

	@Test
	void detailViewsShowTheBytesTimeAndHeadersOfARow() throws Exception {
		Partition partition = newPartition("messages-details", 1);
		// Key "k", value bytes 01 02 AB and one header h=v, which give the hex, timestamp and
		// header texts asserted below.
		partition.addMessage("k".getBytes(), new byte[] { 1, 2, (byte) 0xab }, List.of(new RecordHeader("h", "v".getBytes())));
		DataRow row = ServerConnectionTest.readRows(partition, OffsetRequestType.OLDEST, 0, 10).get(0);
		MessageDetailPanel detail = SwingDriver.create(() -> new MessageDetailPanel());
		SwingDriver.run(() -> detail.setDataRow(false, row, null, true, row.getAllColumns()));
		JTabbedPane tabs = SwingDriver.find(detail, JTabbedPane.class, t -> true);
		List<String> texts = new ArrayList<>();
		// The always-false predicate makes find visit every text area in the tabs and collect its
		// text, so the next assertions can search all of them.
		SwingDriver.find(tabs, JTextArea.class, a -> !texts.add(a.getText()));
		assertTrue(texts.stream().anyMatch(t -> t.contains("00000000  01 02 AB")), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.contains(I18NHelper.getUIString("commonui_timestamp_millis") + ": " + row.getTimestamp())), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.contains("h: v")), texts.toString());

		// the XML view reads no file a value names and prints nothing for a value that is not XML
		File secret = Files.createTempFile("secret", ".txt").toFile();
		Files.writeString(secret.toPath(), "secret-content");
		// The document declares an external entity that points at the temp file. The panel must
		// show the not-valid-XML text and never the file's content.
		byte[] xml = ("<!DOCTYPE a [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><a>&x;</a>").getBytes();
		java.io.PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard error so the last assertion can check that the XML parser printed no
		// "[Fatal Error]" line while parsing either value.
		System.setErr(new java.io.PrintStream(printed));
		try {
			for (byte[] value : List.of(xml, "not xml".getBytes())) {
				StringDetailPanel panel = SwingDriver.create(() -> new StringDetailPanel(partition, 0, value, null, row.getHeadersMap()));
				assertNotNull(SwingDriver.find(panel, JTextArea.class, a -> a.getText().equals(I18NHelper.getUIString("textviewerpanel_not_valid_xml"))));
			}
		} finally {
			// Restores the original stream even when an assertion in the loop fails, so later
			// output is not lost.
			System.setErr(err);
		}
		assertFalse(printed.toString().contains("[Fatal Error]"), printed.toString());
	}
}
