/*
 * Checks two parts of the about and licence dialogs: the about dialog's system-property table
 * narrows to one row under its filter, and installing a licence file is refused with the
 * corrupt-licence message and leaves no licence behind.
 */
package com.lanvonia.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.lanvonia.TestCluster;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.LicenseInfoType;

class AboutLicenseTest {

	@Test
	void aboutListsTheSystemPropertiesFiltered() throws Exception {
		TestCluster.useTemporaryHome();
		// A one-element array lets the lambda run on the Swing thread hand the new dialog back to
		// the test.
		AboutDialog[] dialog = { null };
		SwingDriver.run(() -> dialog[0] = new AboutDialog(null, true));
		JTable table = SwingDriver.find(dialog[0], JTable.class, t -> true);
		javax.swing.JTextField filter = ((com.lanvonia.ui.common.SoloTable<?>) table).getFilterEditControl();
		SwingDriver.run(() -> filter.setText("java.specification.version"));
		// Filtering on the exact key leaves one row, whose second column holds that property's
		// value.
		assertEquals(1, table.getRowCount());
		assertEquals(System.getProperty("java.specification.version"), table.getValueAt(0, 1));
	}

	@Test
	void everyLicenceFileIsRefusedAndNotInstalled() throws Exception {
		TestCluster.useTemporaryHome();
		File licence = new File(Files.createTempDirectory("licence").toFile(), "mine.ktl");
		Files.writeString(licence.toPath(), "name=Someone\nsignature=AAAA\n");
		Exception refused = assertThrows(Exception.class, () -> LicenseDialog.install(licence));
		assertEquals(I18NHelper.getUIString("licdialog_license_refused", LicenseInfoType.CORRUPT.toString()), refused.getMessage());
		// The refused file is neither copied into the settings folder nor taken as the current
		// licence.
		assertFalse(new File(Environment.getSettingsDirectory(), "license.ktl").exists());
		assertFalse(Environment.getEnv().getLicense().isValid());
	}
}
