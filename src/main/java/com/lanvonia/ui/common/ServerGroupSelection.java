/*
 * Clipboard or drag-and-drop payload that carries a server group's id as plain text.
 */
package com.lanvonia.ui.common;

import com.lanvonia.common.servergroup.ServerGroup;

import java.awt.datatransfer.StringSelection;

public class ServerGroupSelection extends StringSelection {

	public ServerGroupSelection(ServerGroup g) {
		super(g.getId() + "");
	}

}
