/*
 * Holds a list of connection exports together with a root server group; the constructor stores
 * both as given and the class offers getters but no setters.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.common.servergroup.ServerGroup;

import java.util.List;

public class ServerExportComposite {

	private List<ServerConnectionExport> 	exports;
	private ServerGroup 							root;

	public ServerExportComposite(List<ServerConnectionExport> exports, ServerGroup root) {
		super();
		this.exports = exports;
		this.root = root;
	}
	
	public List<ServerConnectionExport> getExports() {
		return exports;
	}

	public ServerGroup getRoot() {
		return root;
	}
	
}
