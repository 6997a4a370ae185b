package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.lanvonia.common.Constants;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.LicenseInfo;
import com.lanvonia.ui.common.LicenseFileFilter;

/**
 * Shown at start when the licence is not valid: says the licence's state, and lets the user go on
 * (evaluating) or install a licence file.
 */
public class LicenseDialog extends JDialog {

	private final Frame parent;

	public LicenseDialog(Frame parent, LicenseInfo licenseInfo) {
		super(parent, I18NHelper.getUIString("licdialog_title"), true);
		this.parent = parent;
		JLabel stateLabel = new JLabel(licenseInfo.getType().toString(), JLabel.CENTER);
		stateLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JLabel evalLabel = new JLabel(I18NHelper.getUIString("licdialog_evaluation", Environment.getEnv().getUserSettings().getEvalDaysLeft()), JLabel.CENTER);
		JButton continueButton = new JButton(I18NHelper.getUIString("licdialog_continuebutton"));
		continueButton.addActionListener(e -> dispose());
		JButton installButton = new JButton(I18NHelper.getUIString("licdialog_installbutton"));
		installButton.addActionListener(e -> install());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		buttons.add(installButton);
		buttons.add(continueButton);
		getContentPane().add(stateLabel, BorderLayout.NORTH);
		getContentPane().add(evalLabel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	private void install() {
		try {
			if (installLicenseInt(parent))
				dispose();
		} catch (Exception e) {
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
		}
	}

	/** Lets the user pick a licence file and installs it; false when the user cancels. */
	public static boolean installLicenseInt(Frame parent) throws Exception {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new LicenseFileFilter());
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return false;
		install(chooser.getSelectedFile());
		return true;
	}

	/** Installs the licence file in the settings folder when it is a valid licence; else says why not. */
	static void install(File file) throws Exception {
		LicenseInfo info = LicenseInfo.read(file);
		if (!info.isValid())
			throw I18NHelper.createException("umessages", "licdialog_license_refused", info.getType().toString());
		Files.copy(file.toPath(), new File(Environment.getSettingsDirectory(), Constants.LICENSE_FILE).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}
}
