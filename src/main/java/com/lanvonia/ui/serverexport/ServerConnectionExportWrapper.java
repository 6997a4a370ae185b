/*
 * Flattens a ServerConnection into the export record and adds a flag for whether the user picked
 * it. Entries sort by name so they can be listed in order.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.model.ServerConnection;

/**
 * A connection offered for export, and whether the user chose it.
 */
public class ServerConnectionExportWrapper extends ServerConnectionExport implements Comparable<ServerConnectionExportWrapper> {

	private boolean export;

	public ServerConnectionExportWrapper(ServerConnection c, boolean export) {
		// A null group or a null port becomes an empty string, so the record never holds null for
		// those two fields. Every other field is passed exactly as the connection returns it.
		super(c.getName(), null == c.getServerGroup() ? "" : c.getServerGroup().getName(), c.getServerGroupId(),
				c.getHost(), null == c.getPort() ? "" : c.getPort().toString(), c.getChroot(), c.getTrustStoreLocation(),
				c.getTrustStorePassword(), c.getKeyStoreLocation(), c.getKeyStorePassword(), c.getKeyStorePrivatekey(),
				c.getBootstrapServers(), c.getValidateSslEndpointHostname(), c.getSaslMechanism(), c.getSaslCallback(),
				c.getJaasConfig(), c.getVersion(), c.getBrokerSecurityType(), c.isEnablePoller(),
				c.getSchemaRegistryEndpoint(), c.getSchemaRegistryBasicAuth(), c.getSchemaRegistrySSLTruststoreLocation(),
				c.getSchemaRegistrySSLTruststorePassword(), c.getSchemaRegistrySSLKeystoreLocation(),
				c.getSchemaRegistrySSLKeystorePassword(), c.getSchemaRegistrySSLKeystorePrivateKey());
		this.export = export;
	}

	public boolean isExport() {
		return export;
	}

	/**
	 * The parameter is a boxed Boolean, so passing null throws a NullPointerException when it is
	 * unboxed into the primitive field.
	 */
	public void setExport(Boolean export) {
		this.export = export;
	}

	@Override
	public int compareTo(ServerConnectionExportWrapper other) {
		// Orders entries by getName() using String.compareTo. The order is case-sensitive, and two
		// entries with the same name compare as 0.
		return getName().compareTo(other.getName());
	}
}
