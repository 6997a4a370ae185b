/*
 * Clipboard or drag-and-drop payload that carries a server connection's id as plain text.
 */
package com.lanvonia.ui.common;

import com.lanvonia.model.ServerConnection;

import java.awt.datatransfer.StringSelection;

public class ServerConnectionSelection extends StringSelection {

	public ServerConnectionSelection(ServerConnection c) {
		super(c.getId() + "");
	}

}
