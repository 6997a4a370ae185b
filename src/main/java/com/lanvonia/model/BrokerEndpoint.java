package com.lanvonia.model;

/**
 * One listener of a broker, as ZooKeeper lists it: protocol, host and port.
 */
public class BrokerEndpoint {

	private String protocol;
	private String host;
	private Long port;

	public BrokerEndpoint(String protocol, String host, Long port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public Long getPort() {
		return port;
	}

	public String connectString() {
		return host + ":" + port;
	}

	@Override
	public String toString() {
		return protocol + "://" + connectString();
	}
}
