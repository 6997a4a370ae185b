/*
 * Builds the about dialog with three tabs: product details and logo, a searchable table of JVM
 * system properties, and license details with an install or upgrade button. The constructor calls
 * init, then packs and sets a 600 by 470 size centred on the parent. Any exception during
 * construction is logged rather than thrown. Escape closes the dialog, and so does a successful
 * license install.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.Constants;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.LicenseInfo;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutDialog extends JDialog {
	private static Logger LOG = LoggerFactory.getLogger(AboutDialog.class);

	/**
	 * Kept so installLicense can pass the owning frame to LicenseDialog.
	 */
	private Frame parent;

	public AboutDialog(Frame parent, boolean modal) {
		super(parent, I18NHelper.getUIString("aboutdialog_title"), modal);
		try {
			this.parent = parent;
			init();
			pack();
			setSize(new Dimension(600, 470));
			setLocationRelativeTo(parent);
		} catch (Exception ex) {
			LOG.error("Error creating about dialog", ex);
		}
	}

	protected void init() {
		JPanel aboutPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		ImageIcon logoIcon = IconHelper.getAppBig();

		// One constraints object is reused and changed throughout init. Each add takes the values
		// set at that moment, so the order of changes decides each component's layout.
		constraints.weightx = 1;
		constraints.weighty = .01;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(12, 2, 2, 2);

		aboutPanel.setBorder(BorderFactory.createEtchedBorder());
		// REMAINDER makes every component end its row, stacking all of them in a single column; it
		// stays set for the later tabs too.
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		// Empty labels act as spacers between the text rows, each with the small .01 vertical
		// weight.
		aboutPanel.add(new JLabel(""), constraints);

		aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_name_field"), SwingConstants.CENTER), constraints);

		aboutPanel.add(new JLabel(""), constraints);

		aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_version_label") + " " + Constants.VERSION_STRING, SwingConstants.CENTER), constraints);

		aboutPanel.add(new JLabel(""), constraints);

		aboutPanel.add(
				new JLabel(I18NHelper.getUIString("aboutdialog_build_label") + " " + Constants.BUILD_DATE, SwingConstants.CENTER),
				constraints);

		aboutPanel.add(new JLabel(""), constraints);

		aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_copyright_field"), SwingConstants.CENTER), constraints);

		aboutPanel.add(new JLabel(""), constraints);

		aboutPanel.add(new JLabel(logoIcon), constraints);

		// These two weight-1 spacers take nearly all spare height, pushing the separator and the
		// questions text to the bottom.
		constraints.weighty = 1;
		aboutPanel.add(new JLabel(""), constraints);
		aboutPanel.add(new JLabel(""), constraints);

		constraints.weighty = .01;
		aboutPanel.add(new JSeparator(SwingConstants.HORIZONTAL), constraints);

		aboutPanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_questions_field"), SwingConstants.CENTER), constraints);

		JPanel propertiesPanel = new JPanel(new GridBagLayout());
		// Search text in the properties tab is matched against both a property's name and its
		// value.
		TextFilterator filter = new TextFilterator<SystemProperty>() {
			@Override
			public void getFilterStrings(List<String> baseList, SystemProperty obj) {
				baseList.add(obj.getName());
				baseList.add(obj.getValue());
			}
		};

		SoloTable table = new SoloTable<SystemProperty>(new SystemPropertiesTableFormat(), true, filter, null);
		JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		JTextField filterField = table.getFilterEditControl();
		// The filter field gets a 150-pixel preferred width and keeps its own preferred height.
		filterField.setPreferredSize(new Dimension(150, (int) filterField.getPreferredSize().getHeight()));

		filterPanel.add(new JLabel(I18NHelper.getUIString("commonui_search")));
		filterPanel.add(filterField);

		// The filter row fills only horizontally, while the scroll pane below fills both ways with
		// weight 1 and so takes the spare height.
		constraints.insets = new Insets(2, 10, 2, 10);
		constraints.weighty = .01;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		propertiesPanel.add(filterPanel, constraints);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1;

		propertiesPanel.add(new JScrollPane(table), constraints);

		// Insets of 20 on every side apply to all components of the license tab.
		constraints.insets = new Insets(20, 20, 20, 20);

		JPanel licensePanel = new JPanel(new GridBagLayout());

		constraints.weighty = .01;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		LicenseInfo info = Environment.getEnv().getLicense();
		// A valid license shows the holder, support expiry (worded differently once expired),
		// version and number. Otherwise three personal-license lines are shown, each formatted
		// with the name and company.
		if (info.isValid()) {
			licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_licensedto_field", info.getName(), info.getCompany()),
					SwingConstants.CENTER),
					constraints);

			if (info.supportExpired()) {
				licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_license_support_expiration_expired",
						info.getSupportDateStr()), SwingConstants.CENTER), constraints);
			} else {
				licensePanel.add(new JLabel(
						I18NHelper.getUIString("aboutdialog_license_support_expiration", info.getSupportDateStr()), SwingConstants.CENTER),
						constraints);
			}

			licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_license_version_field", info.getVersion()),
					SwingConstants.CENTER), constraints);
			licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_number", info.getNumber()), SwingConstants.CENTER),
					constraints);
		} else {
			licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_personal_license", info.getName(), info.getCompany()),
					SwingConstants.CENTER), constraints);
			licensePanel.add(new JLabel(
					I18NHelper.getUIString("aboutdialog_personal_license_usage", info.getName(), info.getCompany()), SwingConstants.CENTER),
					constraints);
			licensePanel.add(new JLabel(I18NHelper.getUIString("aboutdialog_personal_purchase", info.getName(), info.getCompany()),
					SwingConstants.CENTER), constraints);
		}

		// This weight-1 spacer takes the spare height so the button sits below it; fill NONE then
		// keeps the button at its preferred size.
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		licensePanel.add(new JLabel(""), constraints);

		constraints.fill = GridBagConstraints.NONE;
		// The label reads upgrade for a valid license and install otherwise; both run
		// installLicense.
		JButton installButton = new JButton(
				info.isValid() ? I18NHelper.getUIString("licdialog_upgradebutton") : I18NHelper.getUIString("licdialog_installbutton"));
		licensePanel.add(installButton, constraints);

		installButton.addActionListener(event -> {
			installLicense();
		});

		// The final true argument binds Escape on key release, and it fires whenever the dialog
		// window has focus.
		getRootPane().registerKeyboardAction(event -> {
			dispose();
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		SoloTabbedPane tabbedPane = new SoloTabbedPane();

		tabbedPane.add(I18NHelper.getUIString("commonui_about"), aboutPanel);
		tabbedPane.add(I18NHelper.getUIString("commonui_properties"), propertiesPanel);
		tabbedPane.add(I18NHelper.getUIString("commonui_license"), licensePanel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		Properties prop = System.getProperties();
		Enumeration props = prop.keys();
		while (props.hasMoreElements()) {
			// Each key and its value are turned into strings with toString and added as one table
			// row.
			String key = props.nextElement().toString();
			table.addObject(new SystemProperty(key, prop.get(key).toString()));
		}
	}

	void installLicense() {
		// The dialog closes only when LicenseDialog reports success. An exception is printed and
		// shown in an error dialog, leaving this dialog open.
		try {
			if (LicenseDialog.installLicenseInt(parent)) {
				dispose();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.showExceptionDialog(this, e, "commonui_error");
		}
	}
}
