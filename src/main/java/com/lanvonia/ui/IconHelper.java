/*
 * Gives the program's toolbar, tree and window icons as static getters, each loading one PNG by
 * file name through I18NHelper.getImage. Nothing is kept in this class, so every call goes back to
 * I18NHelper, and whether an image is cached or shared is up to that helper.
 */
package com.lanvonia.ui;

import javax.swing.ImageIcon;

import com.lanvonia.common.I18NHelper;

/**
 * The program's icons, from /images (blank placeholder images).
 */
public class IconHelper {

	public static ImageIcon getAdd() {
		return I18NHelper.getImage("add.png");
	}

	public static ImageIcon getAppBig() {
		return I18NHelper.getImage("app_big.png");
	}

	public static ImageIcon getBroker() {
		return I18NHelper.getImage("broker.png");
	}

	public static ImageIcon getBrowser() {
		return I18NHelper.getImage("browser.png");
	}

	public static ImageIcon getBrowserHistory() {
		return I18NHelper.getImage("browser_history.png");
	}

	public static ImageIcon getConsumer() {
		return I18NHelper.getImage("consumer.png");
	}

	public static ImageIcon getConsumerStorm() {
		return I18NHelper.getImage("consumer_storm.png");
	}

	public static ImageIcon getDelete() {
		return I18NHelper.getImage("delete.png");
	}

	public static ImageIcon getEdit() {
		return I18NHelper.getImage("edit.png");
	}

	/**
	 * Icon of the export data button in MainToolBar.
	 */
	public static ImageIcon getExport() {
		return I18NHelper.getImage("export.png");
	}

	public static ImageIcon getFileOpen() {
		return I18NHelper.getImage("file_open.png");
	}

	/**
	 * Icon of the find messages button in MainToolBar.
	 */
	public static ImageIcon getFind() {
		return I18NHelper.getImage("find.png");
	}

	/**
	 * Icon of the import data button in MainToolBar.
	 */
	public static ImageIcon getImport() {
		return I18NHelper.getImage("import.png");
	}

	/**
	 * Icon of the new connection button that opens the frame's add server dialog from MainToolBar.
	 */
	public static ImageIcon getNewConnection() {
		return I18NHelper.getImage("new_connection.png");
	}

	public static ImageIcon getPartition() {
		return I18NHelper.getImage("partition.png");
	}

	public static ImageIcon getPartitionDetails() {
		return I18NHelper.getImage("partition_details.png");
	}

	public static ImageIcon getPrint() {
		return I18NHelper.getImage("print.png");
	}

	public static ImageIcon getRefresh() {
		return I18NHelper.getImage("refresh.png");
	}

	public static ImageIcon getRun() {
		return I18NHelper.getImage("run.png");
	}

	/**
	 * Paired with getServerDisconnected by ServerTreeRenderer, which picks one of the two from the
	 * connection's isConnected state.
	 */
	public static ImageIcon getServerConnected() {
		return I18NHelper.getImage("server_connected.png");
	}

	/**
	 * Shown by ServerTreeRenderer for a connection whose isConnected is false.
	 */
	public static ImageIcon getServerDisconnected() {
		return I18NHelper.getImage("server_disconnected.png");
	}

	/**
	 * Icon of the settings button in MainToolBar.
	 */
	public static ImageIcon getSettings() {
		return I18NHelper.getImage("settings.png");
	}

	public static ImageIcon getStop() {
		return I18NHelper.getImage("stop.png");
	}

	public static ImageIcon getToggleDetailPanel() {
		return I18NHelper.getImage("toggle_detail_panel.png");
	}

	public static ImageIcon getToolbarSave() {
		return I18NHelper.getImage("toolbar_save.png");
	}

	public static ImageIcon getTopic() {
		return I18NHelper.getImage("topic.png");
	}
}
