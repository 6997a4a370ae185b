package com.lanvonia.ui.serverexport;

import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;

public class ServerConnectionImportWrapper extends ServerConnectionExport implements Comparable<ServerConnectionImportWrapper> {

	private boolean 			imp;
	
	public ServerConnectionImportWrapper(
			String name,
			String group, 
			Long groupId, 
			String host, 
			String port, 
			String chroot, 
			String trustStoreLocation,
			String trustStorePassword,
			String keyStoreLocation, 
			String keyStorePassword, 
			String keyStorePrivatekey, 
			String bootstrapServers,
			Boolean validateSslEndpointHostname,		
			String saslMechanism, 
			String jaasConfig, 
			ClusterVersion version, 
			BrokerSecurityType brokerSecurityType,
			boolean enablePoller,
			boolean imp) {
		super(name, group, groupId, host, port, chroot, trustStoreLocation, trustStorePassword, keyStoreLocation, keyStorePassword, keyStorePrivatekey, bootstrapServers, validateSslEndpointHostname, saslMechanism, jaasConfig, version, brokerSecurityType, enablePoller);
		
		this.imp = imp;
		
	}

	public boolean isImport() {
		return imp;
	}

	public void setImport(boolean imp) {
		this.imp = imp;
	}

	@Override
	public int compareTo(ServerConnectionImportWrapper other) {
		return this.getName().compareTo(other.getName());
	}
	
}
