/*
 * Exports a saved connection to an XML file through the export dialog, then checks that a second
 * export to a file that already exists asks before overwriting. It then parses the first export
 * and imports it through the import dialog. The import is first refused for a duplicate name and
 * succeeds once the row is renamed. Last, it checks that the imported copy keeps the fields set
 * here and lands in its original group.
 */
package com.lanvonia.ui.serverexport;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.servergroup.ServerGroupManager;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.SwingDriver;

class ServerExportImportTest {

	@Test
	void connectionsAreExportedWithTheirGroupsAndImportedIntoAGroup() throws Exception {
		TestCluster.useTemporaryHome();
		Environment env = Environment.getEnv();
		ServerGroupManager groups = env.getServerGroupManager();
		// The connection belongs to this group, so the export can carry the group path from the
		// root.
		ServerGroup team = groups.addGroup("exported-team", groups.getRoot());
		ServerConnection conn = new ServerConnection(ClusterVersion.VERSION_2_8_0, null, team.getId(), "exported", "zk.example", 2181L, "/c",
				BrokerSecurityType.SASL_PLAINTEXT, null, null, null, null, null, "b1:9092", false, "PLAIN", null, "jaas text", true);
		conn.setSchemaRegistryEndpoint("http://registry:8081");
		env.getServerConnectionSettings().addConnection(conn);

		// A fresh temporary directory means the first export finds no file, so success is its only
		// message.
		File file = new File(Files.createTempDirectory("connections").toFile(), "exported.xml");
		ServerExportDialog export = SwingDriver.create(() -> new ServerExportDialog(null, List.of(conn)));
		export.fileField.setText(file.getPath());
		// click returns the messages shown while the button's action ran, compared here against
		// the localized texts.
		assertEquals(List.of(I18NHelper.getUIString("commonui_filesuccessfullysaved")), SwingDriver.click(export, "commonui_export"));

		String exported = Files.readString(file.toPath());
		// Writing a known marker makes the file exist for the next export and shows afterwards
		// whether it was rewritten.
		Files.writeString(file.toPath(), "kept");
		assertEquals(List.of(I18NHelper.getUIString("exportdialog_file_exists_want_to_overwrite")),
				SwingDriver.click(export, "commonui_export", javax.swing.JOptionPane.CLOSED_OPTION));
		assertEquals("kept", Files.readString(file.toPath()), "closing the question keeps the file");

		// Parses the text read before the overwrite, not the marker now in the file.
		ServerExportComposite composite = ServerExporter.fromXml(exported);
		ServerGroup target = groups.addGroup("import-target", groups.getRoot());
		ServerImportDialog dialog = SwingDriver.create(() -> new ServerImportDialog(null, composite, target));
		dialog.groupsCheck.setSelected(true);
		// The name clashes with the connection added above, so the import stops with this message.
		assertEquals(List.of(I18NHelper.getUIString("serverimportdialog_server_already_exists", "exported")),
				SwingDriver.click(dialog, "commonui_import"));

		JTable table = SwingDriver.find(dialog, JTable.class, t -> true);
		// Renaming the first row's cell removes the clash; it runs on the event thread through
		// SwingDriver.
		SwingDriver.run(() -> table.setValueAt("imported", 0, 0));
		assertEquals(List.of(I18NHelper.getUIString("serverimportdialog_import_success")), SwingDriver.click(dialog, "commonui_import"));

		ServerConnection imported = env.getServerConnectionSettings().findConnection("imported");
		assertEquals("zk.example", imported.getHost());
		assertEquals(2181L, imported.getPort());
		assertEquals(BrokerSecurityType.SASL_PLAINTEXT, imported.getBrokerSecurityType());
		assertEquals(ClusterVersion.VERSION_2_8_0, imported.getVersion());
		assertEquals("jaas text", imported.getJaasConfig());
		assertEquals("http://registry:8081", imported.getSchemaRegistryEndpoint());
		// The target group is not used here, because the groups check sends the connection to its
		// exported group's path.
		assertEquals(team, imported.getServerGroup(), "with the group structure, the connection goes to its group's path from the root");
	}
}
