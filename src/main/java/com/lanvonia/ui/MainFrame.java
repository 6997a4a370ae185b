/*
 * Builds and runs the application's main window: a menu bar, a toolbar row with a memory bar, and
 * a tabbed area whose first tab is the browser panel, with the frame kept in a static field so
 * other code can reach it through getInstance. Menu, toolbar and browser actions call its methods,
 * which open name-entry, confirmation or feature dialogs and act on server groups, connections,
 * topic folders, topics, consumers and ACLs, showing any failure in a dialog instead of throwing.
 * A keyboard-focus listener records the focused component and a caret listener follows text
 * selection, and together they set which edit actions are enabled and where copy, cut and paste
 * go. Closing the window goes through wantToExit, which saves the window state and the environment
 * before the process ends. Static file-chooser helpers and table printing are also provided here.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Constants;
import com.lanvonia.common.Environment;
import com.lanvonia.common.FileUtils;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.LicenseInfo;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.common.XMLFileFilter;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.export.ExportDialog;
import com.lanvonia.favorites.FavoritesNode;
import com.lanvonia.findmessages.FindDialog;
import com.lanvonia.importer.ImportDialog;
import com.lanvonia.model.AclBindingWrapper;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.BaseTable;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.serverexport.ServerExportComposite;
import com.lanvonia.ui.serverexport.ServerExportDialog;
import com.lanvonia.ui.serverexport.ServerExporter;
import com.lanvonia.ui.serverexport.ServerImportDialog;
import com.lanvonia.ui.settings.SettingsDialog;
import com.lanvonia.zookeeper.ZookeeperBrowserDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainFrame extends JFrame implements CaretListener, Printable {

	/**
	 * Set in the constructor before init runs, so getInstance returns this frame even while the
	 * menus and panels are still being built; a later MainFrame would replace it.
	 */
	private static MainFrame			myInstance	= null;

	private static Logger				LOG			= LoggerFactory.getLogger(MainFrame.class);

	/**
	 * Last focus owner other than a root pane; copy, cut, paste and the edit menu state all act on
	 * this component.
	 */
	private Component					currentFocus	= null;

	private JTabbedPane			tabbedPane;

	private MainMenuBar			mainMenu;

	/**
	 * Text component this frame currently listens to for caret changes; it is detached on every
	 * focus change so listeners do not pile up on components that lost focus.
	 */
	private JTextComponent		caretComp	= null;
	/**
	 * Table painted by print(Graphics, PageFormat, int).
	 */
	private BaseTable			printableTable	= null;

	private Environment			environment;

	public MainFrame() {
		List<Image> icons = new ArrayList<Image>();
		try {
			// Assigned first so the singleton is available to anything that runs during init.
			myInstance = this;
			environment = Environment.getEnv();

			icons.add(I18NHelper.getImage("app_16_16.png").getImage());
			icons.add(I18NHelper.getImage("app_32_32.png").getImage());
			icons.add(I18NHelper.getImage("app_48_48.png").getImage());
			icons.add(I18NHelper.getImage("app_128_128.png").getImage());

			setIconImages(icons);

			// Any exception from icon loading or init is printed and swallowed, so the frame can
			// end up only partly built without the caller knowing.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		mainMenu = new MainMenuBar(this);
		setJMenuBar(mainMenu);

		MainToolBar mainToolbar = new MainToolBar(this);

		BrowserPanel browserPanel = new BrowserPanel(this);

		JPanel tabbedContainer = new JPanel(new BorderLayout());

		// On Mac a SoloTabbedPane is used; elsewhere a MainTabbedPane gets close buttons on tabs
		// and a bold title for the active tab.
		if (Environment.getEnv().isMAC()) tabbedPane = new SoloTabbedPane();
		else {
			tabbedPane = new MainTabbedPane(this);
			((MainTabbedPane)tabbedPane).setShowCloseButtonOnTab(true);
			((MainTabbedPane)tabbedPane).setBoldActiveTab(true);
		}

		tabbedPane.add(I18NHelper.getUIString("commonui_browser"), browserPanel);
		// Must run after the panel is added, because setTabComponent looks the panel up by index
		// and does nothing if it is not in the pane.
		setTabComponent(browserPanel, I18NHelper.getUIString("commonui_browser"));

		tabbedContainer.add(tabbedPane, BorderLayout.CENTER);

		JPanel toolbarPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		// The toolbar gets weightx 1.0 and the memory bar 0.01, so almost all extra width goes to
		// the toolbar while the memory bar sits at the right end.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.gridwidth = 1;
		toolbarPanel.add(mainToolbar, constraints);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		// REMAINDER closes the row after the memory bar, leaving both on one line.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0.01;
		toolbarPanel.add(new MemoryBar(), constraints);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolbarPanel, BorderLayout.NORTH);
		getContentPane().add(tabbedContainer, BorderLayout.CENTER);

		// Restores the window geometry saved under the key "main"; wantToExit writes it back under
		// the same key.
		environment.getUserSettings().loadDialog(this, "main", 0.8, null);

		setTitle(Constants.APP_NAME + "  " + Constants.VERSION_STRING + "");
		// The window is not closed automatically: windowClosing calls wantToExit, which can cancel
		// the exit or end the process itself.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				wantToExit();

			}

			@Override
			public void windowOpened(WindowEvent ev) {
				windowOpen();
			}
		});

		KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

		// track the focused component so the edit menu can follow it
		focusManager.addPropertyChangeListener(new PropertyChangeListener() {

			// Reacts only to a new non-null focus owner, so focus leaving the application keeps
			// the last component as the edit target.
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();
				if ("focusOwner".equals(prop) && e.getNewValue() != null) {
					// Detaches from the previous text component before anything else, since
					// updateEditMenu attaches to the new one if it is a text component.
					if (caretComp != null) caretComp.removeCaretListener(MainFrame.this);
					caretComp = null;

					// A root pane never becomes the edit target; the caret listener is still
					// dropped, but currentFocus keeps the previous component.
					if (!(e.getNewValue() instanceof JRootPane)) {
						currentFocus = (Component)e.getNewValue();
						updateEditMenu();
					}

				}

			}
		});
	}

	/**
	 * Runs once when the window first opens. With fewer than one configured server it announces
	 * this and opens the add-server dialog on the root group; only when servers exist is the
	 * license checked, and an invalid license opens the license dialog.
	 */
	protected void windowOpen() {
		LicenseInfo licenseInfo = Environment.getEnv().getLicense();
		if (environment.getInitialServerCount() < 1) {
			MessageDialog.showMessageDialog(this, "mainframe_no_servers_configured", "mainframe_no_servers_configured_title");
			AddServerConnectionDialog dialog = new AddServerConnectionDialog(this, true, Environment.getEnv().getServerGroupManager().getRoot());
			dialog.setVisible(true);
		} else if (!licenseInfo.isValid()) {
			LicenseDialog dialog = new LicenseDialog(this, licenseInfo);
			dialog.setVisible(true);
		}
	}

	/**
	 * Asks for confirmation only when the confirm-exit setting is on; otherwise iSelection stays
	 * 0, which equals JOptionPane.YES_OPTION, so the exit goes ahead without asking.
	 */
	public void wantToExit() {
		try {

			int iSelection = 0;
			if (environment.getUserSettings().getBooleanSetting(UserSettings.KEY_CONFIRM_EXIT)) iSelection = MessageDialog.showConfirmDialog(this, "mainframe_want_to_close_application", "mainframe_exit_question", JOptionPane.YES_NO_OPTION);

			if (iSelection != JOptionPane.YES_OPTION) return;

			// Window geometry is saved before the environment, and both before System.exit; if
			// either save throws, the error dialog is shown and the application keeps running.
			environment.getUserSettings().saveDialog("main", this);

			environment.saveEnvironment();

			System.exit(0);

		} catch (Exception ex) {
			LOG.error("Error while trying to exit", ex);
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_settings");
		}
	}

	/**
	 * Returns the most recently constructed frame, or null before any frame exists.
	 */
	public static MainFrame getInstance() {
		return myInstance;
	}

	protected void browserTreeSelectionChanged() {
	}

	/**
	 * Does nothing for null. A connected server is rejected with an exception that becomes the
	 * error dialog, so the user must disconnect first; removal happens only after a Yes answer.
	 */
	protected void deleteServerConnection(ServerConnection temp) {
		if (null == temp) return;

		try {

			if (temp.isConnected()) throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));

			int iSelection = MessageDialog.showConfirmDialog(MainFrame.this, "serverscontentpanel_want_to_delete_connection", "serverscontentpanel_delete_question", JOptionPane.YES_NO_OPTION);

			if (iSelection == JOptionPane.YES_OPTION) {

				Environment.getEnv().getServerConnectionSettings().removeConnection(temp);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(MainFrame.this, ex, "serverscontentpanel_error_removing_connection");
		}
	}

	public void renameTopicFolder(TopicFolder folder) {
		try {
			JTextField field = new JTextField();
			// The dialog is built from a JOptionPane around a text field, rather than with
			// showInputDialog, so that focus can be moved into the field when the dialog opens.
			JOptionPane pane = new JOptionPane(field, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_popup_folder_name"));
			field.setText(folder.getName());

			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					field.requestFocus();
				}
			});
			dialog.setVisible(true);

			// getValue is null when the dialog is closed without a button, and an Integer
			// otherwise; anything other than OK cancels the rename.
			if (null == pane.getValue() || !pane.getValue().equals(JOptionPane.OK_OPTION)) return;

			String newName = field.getText();

			// An unchanged name does nothing, and a name that checkFolderName rejects is dropped
			// without a message.
			if (!StringUtils.safeEquals(newName, folder.getName())) {
				ServerConnection conn = folder.getServerConnection();
				if (ServerConnection.checkFolderName(field.getText())) {
					// Topics in a non-empty folder are moved on the connection first, and only
					// then does the folder take the new name; an exception from the move leaves
					// the old name in place.
					if (!folder.isEmpty()) {
						// if there are topics, move them to the new folder
						List<String> children = folder.getChildren();
						conn.renameTopicFolder(children, newName);
					}
					folder.setName(newName);
					repaint();
				}
			}

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Uses the same name-entry dialog as renameTopicFolder; a blank or unchanged name leaves the
	 * group as it was, and any other text is accepted without further checks.
	 */
	public void renameServerGroup(ServerGroup g) {
		try {
			JTextField field = new JTextField();
			JOptionPane pane = new JOptionPane(field, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_popup_group_name"));
			field.setText(g.getName());

			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					field.requestFocus();
				}
			});
			dialog.setVisible(true);

			if (null == pane.getValue() || !pane.getValue().equals(JOptionPane.OK_OPTION)) return;

			String name = field.getText();

			if (StringUtils.allWhitespace(name) || StringUtils.safeEquals(name, g.getName())) return;

			g.setName(name);
			repaint();
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Refuses the root group and any group that still has members, reporting either case through
	 * the error dialog; only an empty non-root group reaches the group manager.
	 */
	public void deleteServerGroup(ServerGroup g) {
		try {
			if (g.isRoot()) throw new Exception(I18NHelper.getUIString("server_group_is_root"));

			if (!g.isEmpty()) throw new Exception(I18NHelper.getUIString("server_group_not_empty"));

			environment.getServerGroupManager().deleteGroup(g);
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * The name dialog is shown outside the try block; cancelling, closing or entering only
	 * whitespace adds nothing, and the new group is created under parentGroup.
	 */
	public void addServerGroup(ServerGroup parentGroup) {

		JTextField field = new JTextField();
		JOptionPane pane = new JOptionPane(field, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_popup_group_name"));

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				field.requestFocus();
			}
		});

		dialog.setVisible(true);
		try {
			if (null == pane.getValue() || !pane.getValue().equals(JOptionPane.OK_OPTION) || StringUtils.allWhitespace(field.getText())) return;

			environment.getServerGroupManager().addGroup(field.getText(), parentGroup);
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Sets a tab's title and icon; only a BrowserPanel tab gets an icon. On Mac the icon is set
	 * only when present, while elsewhere setIconAt is called even with null, which clears any icon
	 * the tab had.
	 */
	private void setTabComponent(Component comp, String title) {
		int ind = tabbedPane.indexOfComponent(comp);
		if (ind < 0) return;

		ImageIcon typeIcon = null;

		if (comp instanceof BrowserPanel) typeIcon = IconHelper.getBrowser();
		if (Environment.getEnv().isMAC()) {
			if (null != typeIcon) tabbedPane.setIconAt(ind, typeIcon);
			tabbedPane.setTitleAt(ind, title);
		} else {
			tabbedPane.setTitleAt(ind, title);
			tabbedPane.setIconAt(ind, typeIcon);
		}
	}

	protected void addServerDialog() {
		AddServerConnectionDialog dialog = new AddServerConnectionDialog(this, true, Environment.getEnv().getServerGroupManager().getRoot());
		dialog.setVisible(true);
	}

	/**
	 * Only browser panels are closed here; any other component is ignored.
	 */
	public void closeComponent(Component comp) {
		if (comp instanceof BrowserPanel) ((BrowserPanel)comp).close();
	}

	/**
	 * Wraps the single connection in a list so one export dialog handles single connections and
	 * whole groups alike.
	 */
	public void exportServerConnection(ServerConnection c) {
		List<ServerConnection> connections = new ArrayList<ServerConnection>();
		connections.add(c);

		exportServerConnections(connections);
	}

	/**
	 * Exports every connection that the group's getAllServerConnections returns.
	 */
	public void exportServerConnections(ServerGroup serverGroup) {
		exportServerConnections(serverGroup.getAllServerConnections());
	}

	private void exportServerConnections(List<ServerConnection> connections) {
		ServerExportDialog dialog = new ServerExportDialog(this, connections);
		dialog.setVisible(true);
	}

	/**
	 * Opens a single-file chooser filtered to XML, starting in the folder remembered for server
	 * exports, and parses the first chosen file into a composite for the import dialog.
	 */
	public void importServerConnections(ServerGroup serverGroup) {
		try {
			File directory = Environment.getEnv().getUserSettings().getFile(UserSettings.KEY_FILE_SERVEREXPORT);
			File[] files = openInt(this, new XMLFileFilter(), directory, false);

			if (files != null && files.length > 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				File temp = files[0];
				String text = FileUtils.readTextFile(temp.getAbsolutePath());
				ServerExportComposite e = ServerExporter.fromXml(text);
				// The chosen file is remembered only after it has been read and parsed, so a
				// failing file does not replace the remembered location.
				Environment.getEnv().getUserSettings().setFile(UserSettings.KEY_FILE_SERVEREXPORT, temp);
				ServerImportDialog dialog = new ServerImportDialog(this, e, serverGroup);
				dialog.setVisible(true);
			}
		} catch (Exception ex) {
			LOG.error("Error opening exported server connections file", ex);
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_opening_file");
		} finally {
			// Restores the normal cursor on every path, including a cancelled chooser, where no
			// wait cursor was set.
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Both branches return true, so every component may be closed.
	 */
	public boolean shouldClose(Component comp) {

		if (comp instanceof BrowserPanel) {
			return true;
		} else return true;
	}

	// Prints the table scaled to the page width, with the header repeated on each page
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D)g;

		Font temp = environment.getDefaultTextFont();
		g2.setFont(temp);
		g2.setColor(Color.black);

		int fontHeight = g2.getFontMetrics().getHeight();
		int fontDesent = g2.getFontMetrics().getDescent();

		// One line of font height is held back at the bottom of the page for the page number.
		double pageHeight = pageFormat.getImageableHeight() - fontHeight;
		double pageWidth = pageFormat.getImageableWidth();
		double tableWidth = printableTable.getColumnModel().getTotalColumnWidth();
		double scale = 1;
		// The table is scaled down only when it is at least as wide as the page; for example a
		// 1000-point table on a 500-point page gives scale 0.5, and a narrower table prints at
		// full size.
		if (tableWidth >= pageWidth) scale = pageWidth / tableWidth;

		double headerHeightOnPage = printableTable.getTableHeader().getHeight() * scale;
		double tableWidthOnPage = tableWidth * scale;

		double oneRowHeight = (printableTable.getRowHeight() + printableTable.getRowMargin()) * scale;
		// Rows per page are what fits below the scaled header; with 700 points of page height, a
		// 20-point header and 20-point scaled rows, (700 - 20) / 20 gives 34 rows, and 100 rows
		// then need ceil(100 / 34) = 4 pages.
		int numRowsOnAPage = (int)((pageHeight - headerHeightOnPage) / oneRowHeight);
		double pageHeightForTable = oneRowHeight * numRowsOnAPage;
		int totalNumPages = (int)Math.ceil((double)printableTable.getRowCount() / numRowsOnAPage);
		// Returning NO_SUCH_PAGE for the first index past the last page tells the print system the
		// job is finished.
		if (pageIndex >= totalNumPages) {
			return Printable.NO_SUCH_PAGE;
		}

		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.drawString("Page " + (pageIndex + 1) + " / " + totalNumPages, ((int)pageWidth / 2) - 35, (int)(pageHeight + fontHeight - fontDesent));// bottom center

		// Moves down past the header, then up by the height of the earlier pages, so that this
		// page's rows land just under the header.
		g2.translate(0f, headerHeightOnPage);
		g2.translate(0f, -pageIndex * pageHeightForTable);

		// The clip is set in the shifted coordinates, so only the band of rows for this page is
		// drawn.
		g2.setClip(0, (int)(pageHeightForTable * pageIndex), (int)Math.ceil(tableWidthOnPage), (int)Math.ceil(pageHeightForTable));

		g2.scale(scale, scale);
		printableTable.paint(g2);
		// The scaling and both translations are undone in reverse order so the header can be
		// painted in the page's top band.
		g2.scale(1 / scale, 1 / scale);
		g2.translate(0f, pageIndex * pageHeightForTable);
		g2.translate(0f, -headerHeightOnPage);
		g2.setClip(0, 0, (int)Math.ceil(tableWidthOnPage), (int)Math.ceil(headerHeightOnPage));
		g2.scale(scale, scale);
		printableTable.getTableHeader().paint(g2);// paint header at top

		return Printable.PAGE_EXISTS;

	}

	public void print(JTable table) {
		try {
			// Uses the table's own printing with a print dialog, fitting the table to the page
			// width; any failure is logged and its message appended to the error text.
			table.print(JTable.PrintMode.FIT_WIDTH, null, null, true, null, false);
		} catch (Exception e) {
			LOG.error("Error printing table", e);
			MessageDialog.showErrorDialog(this, I18NHelper.getUIString("mainframe_error_printing") + e.getMessage(), "mainframe_error_printing_title");
		}

	}

	/**
	 * Returns true only when the dialog reports that a topic was created; closing it, or an
	 * exception while building it, gives false.
	 */
	protected boolean createTopic(ServerConnection serverConnection) {

		try {
			CreateTopicDialog dialog = new CreateTopicDialog(MainFrame.this, true, serverConnection);
			dialog.setVisible(true);
			return dialog.isCreated();

		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(MainFrame.this, ex, "commonui_error");
		}

		return false;

	}

	/**
	 * Creates the folder only after OK and a name that checkFolderName accepts; a rejected name
	 * returns without a message, and the success message follows only a completed addFolder.
	 */
	protected void addTopicFolder(ServerConnection cont) {

		JTextField field = new JTextField();
		JOptionPane pane = new JOptionPane(field, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = pane.createDialog(this, I18NHelper.getUIString("browsertree_folder_name"));

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				field.requestFocus();
			}
		});

		dialog.setVisible(true);

		try {
			if (null == pane.getValue() || !pane.getValue().equals(JOptionPane.OK_OPTION) || !ServerConnection.checkFolderName(field.getText()))
					return;

			TopicFolder topicFolder = new TopicFolder(field.getText(), cont);

			cont.addFolder(topicFolder);

			MessageDialog.showMessageDialog(this, "topic_folder_create_success", "commonui_success");

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}

	}

	public void about() {

		AboutDialog dialog = new AboutDialog(this, true);
		dialog.setVisible(true);
	}

	/**
	 * Shows the success message only when saveBinaryInt reports the file was written; a cancelled
	 * chooser gives no message.
	 */
	protected void saveBinary(byte[] value) {

		try {
			if (saveBinaryInt(value, null)) MessageDialog.showMessageDialog(this, "mainframe_file_successfully_saved", "mainframe_file_successfully_saved_title");
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_saving_file");
		}

	}

	protected boolean saveBinaryInt(byte[] value, File start) throws Exception {
		File temp = getSaveFile(null, start);
		if (null == temp) return false;
		if (temp.exists()) {
			int iSelection = MessageDialog.showConfirmDialog(this, "mainframe_file_exists_want_to_overwrite", "mainframe_file_exists", JOptionPane.YES_NO_OPTION);
			// A No answer opens the chooser again with the rejected file preselected, so the user
			// can pick another name; any answer other than Yes or No cancels the save.
			if (iSelection == JOptionPane.NO_OPTION) return saveBinaryInt(value, temp);
			if (iSelection != JOptionPane.YES_OPTION) return false;
		}

		FileUtils.writeBinaryFile(value, temp.getAbsolutePath());
		return true;

	}

	/**
	 * Returns the chosen files, or null on cancel, on an approval with no file, or when the first
	 * chosen file does not exist; only the first file is checked for existence. With allowMulti
	 * false the single selected file is wrapped in a one-element array.
	 */
	public static File[] openInt(Component parent, FileFilter filter, File directory, boolean allowMulti) {
		final JFileChooser chooser = new JFileChooser(directory);
		chooser.setMultiSelectionEnabled(allowMulti);
		chooser.addChoosableFileFilter(filter);

		chooser.setApproveButtonText(I18NHelper.getUIString("mainframe_filechooser_approve_button_text"));
		chooser.setDialogTitle(I18NHelper.getUIString("mainframe_filechooser_title"));
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		File[] files;
		switch (chooser.showDialog(parent, I18NHelper.getUIString("mainframe_filechooser_approve_button_text"))) {
			case JFileChooser.APPROVE_OPTION :
				if (!allowMulti) {
					files = new File[1];
					files[0] = chooser.getSelectedFile();
				} else files = chooser.getSelectedFiles();
				if ((null != files) && (files.length > 0)) {
					if (!files[0].exists()) {
						JOptionPane.showMessageDialog(parent, I18NHelper.getUIString("adddriverdialog_filedoesnotexist"), I18NHelper.getUIString("adddriverdialog_openingfailed"),
								JOptionPane.ERROR_MESSAGE);
						// After the error message, break leaves the switch and the method returns
						// null.
						break;
					}
					return files;
				}
			// An approval with no files falls through to here and also returns null.
			default :
				break;
		} // switch
		return null;
	}

	protected File getSaveFile(FileFilter filter, File start) {
		return getSaveFile(this, filter, start);
	}

	/**
	 * Returns the chosen file without checking whether it exists, so callers such as saveBinaryInt
	 * handle overwrites; a non-null start preselects that file in the chooser.
	 */
	public static File getSaveFile(Component parent, FileFilter filter, File start) {
		final JFileChooser chooser = new JFileChooser();
		if (null != start) chooser.setSelectedFile(start);
		if (null != filter) chooser.addChoosableFileFilter(filter);

		chooser.setApproveButtonText(I18NHelper.getUIString("commonui_save"));
		chooser.setDialogTitle(I18NHelper.getUIString("commonui_savefile"));

		switch (chooser.showSaveDialog(parent)) {
			case JFileChooser.APPROVE_OPTION :
				return chooser.getSelectedFile();
		}
		return null;
	}

	/**
	 * Selects the favourite in the tree of a browser panel; when no browser tab exists the call
	 * does nothing. The wait cursor is reset in finally even if selection throws.
	 */
	protected void favoriteSelected(FavoritesNode node) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			BrowserPanel bpanel = getFirstBrowserPanel();
			if (bpanel != null) {
				bpanel.getTree().selectFavorite(node);
			}

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_error_finding_favorite");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

	/**
	 * Prefers the selected tab when it is a browser panel; otherwise it selects the first browser
	 * tab it finds, so the panel becomes visible before it is used. Returns null when no tab holds
	 * one.
	 */
	private BrowserPanel getFirstBrowserPanel() {
		Component temp = tabbedPane.getSelectedComponent();
		if (temp instanceof BrowserPanel) return (BrowserPanel)temp;
		else {
			int count = tabbedPane.getTabCount();
			for (int i = 0; i < count; i++) {
				temp = tabbedPane.getComponentAt(i);
				if (temp instanceof BrowserPanel) {
					tabbedPane.setSelectedIndex(i);
					return (BrowserPanel)temp;
				}
			}
		}
		return null;
	}

	public void settings() {
		SettingsDialog dialog = new SettingsDialog(this, true, null);
		dialog.setVisible(true);
	}

	/**
	 * Text components copy directly; any other focused component gets a synthetic Ctrl+C key
	 * press, so its own key bindings for that shortcut handle the copy.
	 */
	protected void copy() {

		if (null != currentFocus) {
			if (currentFocus instanceof JTextComponent) ((JTextComponent)currentFocus).copy();
			else {
				// non-text components get a simulated Ctrl+C key press
				currentFocus.dispatchEvent(new KeyEvent(currentFocus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
			}
		}

	}

	/**
	 * Same routing as copy, with Ctrl+V for components that are not text fields.
	 */
	protected void paste() {

		if (null != currentFocus) {

			if (currentFocus instanceof JTextComponent) ((JTextComponent)currentFocus).paste();
			else {
				currentFocus.dispatchEvent(new KeyEvent(currentFocus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, 'v'));
			}

		}
	}

	/**
	 * Same routing as copy, with Ctrl+X for components that are not text fields.
	 */
	protected void cut() {
		if (null != currentFocus) {
			if (currentFocus instanceof JTextComponent) ((JTextComponent)currentFocus).cut();
			else {
				currentFocus.dispatchEvent(new KeyEvent(currentFocus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_X, 'x'));
			}

		}
	}

	/**
	 * Called on each focus change. For a text component it starts listening to the caret and
	 * enables only paste, based on editability, leaving copy and cut to caretUpdate as the
	 * selection changes; any other focused component enables only copy.
	 */
	private void updateEditMenu() {
		boolean copy = false;
		boolean cut = false;
		boolean paste = false;

		if (currentFocus != null && currentFocus instanceof JTextComponent) {
			JTextComponent temp = (JTextComponent)currentFocus;
			caretComp = temp;
			caretComp.addCaretListener(this);
			copy = false;
			paste = temp.isEditable();
			cut = false;
			if (temp.isEditable()) cut = false;
		} else if (currentFocus != null) {
			copy = true;

		}

		mainMenu.setEditMenu(cut, copy, paste);
	}

	public void caretUpdate(CaretEvent e) {
		if (currentFocus != null && currentFocus instanceof JTextComponent) {
			JTextComponent temp = (JTextComponent)currentFocus;
			// Copy needs a non-empty selection: start 3 and end 7 enables it, while equal start
			// and end, or an end of 0, disables it; cut also requires the field to be editable.
			boolean copy = temp.getSelectionEnd() > 0 && temp.getSelectionEnd() != temp.getSelectionStart();
			boolean paste = temp.isEditable();
			boolean cut = temp.isEditable() && copy;

			mainMenu.setEditMenu(cut, copy, paste);
		}
	}

	/**
	 * Returns true only after a Yes answer and a successful delete; No or a failure returns false,
	 * and the wait cursor is set only once the user has confirmed.
	 */
	public boolean deleteACL(ServerConnection connection, AclBindingWrapper aclBindingWrapper) {
		try {

			int iSelection = MessageDialog.showConfirmDialog(this, "mainframe_drop_acl", "mainframe_drop_acl_title", JOptionPane.YES_NO_OPTION);
			if (iSelection != JOptionPane.YES_OPTION) return false;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			connection.deleteACL(aclBindingWrapper);

			MessageDialog.showMessageDialog(this, "mainframe_acl_dropped", "mainframe_acl_dropped_title");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_exception_dropping_topic");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return false;
	}

	protected boolean createACL(ServerConnection serverConnection) {
		try {
			CreateACLDialog dialog = new CreateACLDialog(MainFrame.this, true, serverConnection);
			dialog.setVisible(true);
			return dialog.isCreated();

		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(MainFrame.this, ex, "commonui_error");
		}

		return false;
	}

	/**
	 * Same confirm, wait-cursor and result pattern as deleteACL, deleting the topic itself.
	 */
	public boolean deleteTopic(Topic topic) {
		try {

			int iSelection = MessageDialog.showConfirmDialog(this, "mainframe_drop_topic", "mainframe_drop_topic_title", JOptionPane.YES_NO_OPTION);
			if (iSelection != JOptionPane.YES_OPTION) return false;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			topic.delete();

			MessageDialog.showMessageDialog(this, "mainframe_topic_dropped", "mainframe_topic_dropped_title");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "mainframe_exception_dropping_topic");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return false;
	}

	/**
	 * A folder that still holds topics is refused with an error dialog; only an empty folder is
	 * deleted, with no confirmation.
	 */
	public void deleteTopicFolder(TopicFolder folder) {
		try {
			if (!folder.isEmpty()) throw new Exception(I18NHelper.getUIString("topic_folder_not_empty"));

			folder.deleteFolder();

		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	/**
	 * Same confirm, wait-cursor and result pattern as deleteTopic, applied to a consumer.
	 */
	public boolean deleteConsumer(Consumer consumer) {
		try {

			int iSelection = MessageDialog.showConfirmDialog(this, "consumercontentpanel_drop_consumer", "consumercontentpanel_drop_consumer_title", JOptionPane.YES_NO_OPTION);
			if (iSelection != JOptionPane.YES_OPTION) return false;

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			consumer.delete();

			MessageDialog.showMessageDialog(this, "consumercontentpanel_consumer_dropped", "consumercontentpanel_consumer_dropped_title");
			return true;
		} catch (Exception ex) {
			MessageDialog.showExceptionDialog(this, ex, "consumercontentpanel_exception_dropping_consumer");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return false;
	}

	protected void zookeeperBrowser() {
		try {
			// With no server connections configured the dialog is not opened; the thrown
			// exception's message is shown as a plain error dialog.
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) throw I18NHelper.createException("umessages", "mainframe_error_no_connections");

			ZookeeperBrowserDialog dialog = new ZookeeperBrowserDialog(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	/**
	 * Same guard as zookeeperBrowser: at least one server connection must be configured before the
	 * export dialog opens.
	 */
	protected void export() {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) throw I18NHelper.createException("umessages", "mainframe_error_no_connections");

			ExportDialog dialog = new ExportDialog(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	/**
	 * Requires at least one configured server connection before opening the find dialog, reporting
	 * the missing connections as an error.
	 */
	protected void find() {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) throw I18NHelper.createException("umessages", "mainframe_error_no_connections");

			FindDialog dialog = new FindDialog(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	/**
	 * Requires at least one configured server connection before opening the import dialog,
	 * reporting the missing connections as an error.
	 */
	protected void importData() {
		try {
			if (environment.getServerConnectionSettings().getServerConnections().size() < 1) throw I18NHelper.createException("umessages", "mainframe_error_no_connections");

			ImportDialog dialog = new ImportDialog(this);
			dialog.setVisible(true);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

}
