/*
 * Models one node of a tree reached through a server connection, building its slash-separated path
 * from its ancestors and fetching its value lazily from that connection.
 */
package com.lanvonia.model;

public class ZookeeperNode {
	private ServerConnection connection;
	private ZookeeperNode parent;
	private String name;
	private String value;

	public ZookeeperNode(ServerConnection connection, ZookeeperNode parent, String name) {
		this.connection = connection;
		this.parent = parent;
		this.name = name;
	}

	public ServerConnection getConnection() {
		return connection;
	}

	public String getName() {
		return name;
	}

	public ZookeeperNode getParent() {
		return parent;
	}

	public String getZookeeperNodeValue() {
		// The value is fetched once. A null result is stored as an empty string, so later calls
		// return the cached value without asking the connection again.
		if (null == value) {
			value = this.connection.getZookeeperNodeValue(this);
			if (null == value) {
				value = "";
			}
		}

		return value;
	}

	/**
	 * A root node named a gives /a, and its child b gives /a/b.
	 */
	public String getPath() {
		String ret;
		if (null != parent) {
			ret = parent.getPath() + "/";
		} else {
			ret = "/";
		}

		return ret + getName();
	}

}
