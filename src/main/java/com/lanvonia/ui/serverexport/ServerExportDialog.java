/*
 * Modal dialog for choosing which server connections to export and an output file, then writing
 * the chosen ones as XML. Each connection starts in a ServerConnectionExportWrapper marked for
 * export, and the table's checkbox column toggles that flag. export collects the marked wrappers,
 * checks the inputs, forces an .xml name, asks before overwriting and writes the file. The last
 * path and the dialog's placement are kept in UserSettings.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.common.Environment;
import com.lanvonia.common.FileUtils;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.common.XMLFileFilter;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.IconHelper;
import com.lanvonia.ui.MessageDialog;
import com.lanvonia.ui.common.SoloTable;
import com.lanvonia.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerExportDialog extends JDialog {

	private static final String 		title 						= I18NHelper.getUIString("serverexportdialog_title");   	
	private static final String 		DIALOG_KEY 					= "serverexport";  
	
	private static Logger LOG = LoggerFactory.getLogger(ServerExportDialog.class);
	
	protected Frame 						parentFrame;
	protected JButton						fileButton;
	protected JTextField 					fileField;
	protected List<ServerConnectionExportWrapper> servers;

	private UserSettings settings = Environment.getEnv().getUserSettings();	

	/**
	 * An exception during construction is only logged, so the dialog may still be shown partly
	 * built.
	 */
	public ServerExportDialog(Frame parentFrame, List<ServerConnection> connections) {

		super(parentFrame, title, true);

		try {
			
			this.parentFrame = parentFrame;
			
			servers = new ArrayList<ServerConnectionExportWrapper>();
			
			for (ServerConnection c : connections) {
				servers.add(new ServerConnectionExportWrapper(c, true));
			}
			
			init();
			pack();
			// Runs after pack, so pack does not undo the size applied from the stored dialog
			// settings.
			Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, parentFrame);
			
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent ev) {
					closeMe();
				}
			});

			// Escape disposes directly; only the window-closing handler and the Close button call
			// closeMe to save placement.
			getRootPane().registerKeyboardAction(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					dispose();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

		} catch (Exception ex) {
			LOG.error("Error creating server export dialog", ex);
		}
	}

	private void closeMe() {
		Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);
	}
	
	protected void init() {
		JPanel serversPanel = new JPanel(new BorderLayout());
		// getExportServers reads export flags from servers, so the rows added to this table must
		// be those same wrappers for checkbox edits to count.
		SoloTable table = new SoloTable<ServerConnectionExportWrapper>(new ServerExportTableFormat(), true);
		table.setBooleanRenderer(ServerExportTableFormat.EXPORT_COL);
		serversPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		serversPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_servers")));
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton exportButton = new JButton(I18NHelper.getUIString("commonui_export"));
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		
		buttonPanel.add(exportButton);
		exportButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				export();
			}
		});	
		
		buttonPanel.add(closeButton);
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				closeMe();
				dispose();
			}
		});	
		
		JPanel filePanel = new JPanel(new GridBagLayout());
		// One constraints object is reused and mutated between adds; each value stays in force for
		// later adds until changed, so reordering these lines changes the layout.
		GridBagConstraints constraints = new GridBagConstraints();
		filePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_file")));
		constraints.weighty = 0.1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.weightx = 0.1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		fileField = new JTextField("");
		filePanel.add(fileField, constraints);	

		constraints.weightx = 0.1;
		constraints.fill = GridBagConstraints.NONE;
		// REMAINDER ends the row after the browse button and is never reset, so every later
		// component, both labels and the three panels, gets its own row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		
		ImageIcon openIcon = IconHelper.getFileOpen();
		fileButton = UIUtils.setQueryPanelButton(new JButton(openIcon));
		fileButton.setPreferredSize(new Dimension(openIcon.getIconWidth() + 10,
				(int) fileField.getPreferredSize().getHeight()));
		fileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				openSettingsFile();
			}
		});

		fileButton.setToolTipText(I18NHelper.getUIString("serverexportdialog_click_to_browse"));
		filePanel.add(fileButton, constraints);	
		constraints.fill = GridBagConstraints.HORIZONTAL;
		filePanel.add(new JLabel(" "), constraints);
		filePanel.add(new JLabel(I18NHelper.getUIString("serverexportdialog_filesection_description")), constraints);
		
		setLayout(new GridBagLayout());
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0.01;
		add(filePanel, constraints);
		
		constraints.fill = GridBagConstraints.BOTH;
		// The servers panel gets weighty 1 against 0.01 for the file and button panels, so almost
		// all extra height goes to the table.
		constraints.weighty = 1;
		add(serversPanel, constraints);

		constraints.weighty = 0.01;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(buttonPanel, constraints);
		
		table.addAll(servers);
		
		File outputFile = settings.getFile(UserSettings.KEY_FILE_SERVEREXPORT);
		if (null != outputFile) {
			this.fileField.setText(outputFile.getAbsolutePath());
		}
		
	}
	
	private void openSettingsFile() {
		
		open(fileField, new XMLFileFilter());
		
	}	
	
	/**
	 * The chooser starts at the typed path unless it is blank or whitespace; a save dialog lets a
	 * not-yet-existing file be named. Only approval with a selected file replaces the field text.
	 */
	protected void open(JTextField fileField, FileFilter filter) {

		String file = fileField.getText();
		
		JFileChooser chooser = StringUtils.allWhitespace(file) ? 
						new JFileChooser() : 
						new JFileChooser(file);
		
		if(null != filter)
			chooser.setFileFilter(filter);

		chooser.setApproveButtonText(I18NHelper.getUIString("commonui_select"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_select_file"));

		int returnVal = chooser.showSaveDialog(this);
		switch (returnVal) {
			case JFileChooser.APPROVE_OPTION:
				File outputFile = chooser.getSelectedFile();
				if (null != outputFile) {
					fileField.setText(outputFile.getAbsolutePath());
				}				
		}

	}	
	
	/**
	 * Checks run in order: at least one marked server, then a non-blank file name; each failure is
	 * thrown with the localized hint and ends in the error dialog.
	 */
	private void export() {
		
		try {
			
			String fileName = fileField.getText();
					
			if (getExportServers().size() < 1) {
				throw new Exception(I18NHelper.getUIString("serverexportdialog_select_server"));
			}
							
			if (StringUtils.allWhitespace(fileName))				
				throw new Exception(I18NHelper.getUIString("serverexportdialog_savesettings_selectfile"));
						
			if (exportInt(new File(fileName))) 
				MessageDialog.showMessageDialog(this, "commonui_filesuccessfullysaved", "commonui_success");
			
			// Stores the field text as typed, not the .xml-adjusted name, even when the user
			// declined overwriting; only a thrown exception skips it.
			settings.setFile(UserSettings.KEY_FILE_SERVEREXPORT, fileField.getText());
			
		} catch (Exception ex) {
			LOG.error("Exception", ex);
			LOG.error("Error saving server connection file", ex);
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
		
	}
	
	private List<ServerConnectionExport> getExportServers() {
		
		List<ServerConnectionExport> ret = new ArrayList<ServerConnectionExport>();
			
		for (ServerConnectionExportWrapper w : servers) {			
			if (w.isExport()) {
				ret.add(w);
			}
		}
		
		return ret;
		
	}	
	
	/**
	 * Returns false only when the user declines overwriting an existing file; write failures
	 * propagate to export.
	 */
	private boolean exportInt(File target) throws Exception {
		
		List<ServerConnectionExport> exports = getExportServers();

		// The test ignores case, so a.XML stays as is while a name like servers goes through
		// guaranteeExtension; the existence check then tests the final name.
		if (!target.getName().toLowerCase().endsWith(".xml"))
			target = FileUtils.guaranteeExtension(target, ".xml");
		
		if (target.exists()) {
			int iSelection = MessageDialog.showConfirmDialog(this,
					"exportdialog_file_exists_want_to_overwrite",
					"exportdialog_file_exists", JOptionPane.YES_NO_OPTION);
			if (iSelection != JOptionPane.YES_OPTION)
				return false;
		}
		
		String text = ServerExporter.toXml(exports);					
		FileUtils.writeTextFile(text, target.getAbsolutePath());

		return true;
		
	}
	
}
