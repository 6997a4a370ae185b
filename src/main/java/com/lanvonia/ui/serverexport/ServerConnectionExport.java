package com.lanvonia.ui.serverexport;

import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;

/**
 * The settings of one connection as a connections export file holds them.
 */
public class ServerConnectionExport {

	private String name;
	private String group;
	private Long groupId;
	private String host;
	private String port;
	private String chroot;
	private String trustStoreLocation;
	private String trustStorePassword;
	private String keyStoreLocation;
	private String keyStorePassword;
	private String keyStorePrivatekey;
	private String bootstrapServers;
	private Boolean validateSslEndpointHostname;
	private String saslMechanism;
	private String saslCallback;
	private String jaasConfig;
	private ClusterVersion version;
	private BrokerSecurityType brokerSecurityType;
	private boolean enablePoller;
	private String schemaRegistry;
	private String schemaRegistryBasicAuth;
	private String schemaRegistrySSLTruststoreLocation;
	private String schemaRegistrySSLTruststorePassword;
	private String schemaRegistrySSLKeystoreLocation;
	private String schemaRegistrySSLKeystorePassword;
	private String schemaRegistrySSLKeystorePrivateKey;

	public ServerConnectionExport(String name, String group, Long groupId, String host, String port, String chroot, String trustStoreLocation, String trustStorePassword, String keyStoreLocation, String keyStorePassword, String keyStorePrivatekey, String bootstrapServers, Boolean validateSslEndpointHostname, String saslMechanism, String saslCallback, String jaasConfig, ClusterVersion version, BrokerSecurityType brokerSecurityType, boolean enablePoller, String schemaRegistry, String schemaRegistryBasicAuth, String schemaRegistrySSLTruststoreLocation, String schemaRegistrySSLTruststorePassword, String schemaRegistrySSLKeystoreLocation, String schemaRegistrySSLKeystorePassword, String schemaRegistrySSLKeystorePrivateKey) {
		this.name = name;
		this.group = group;
		this.groupId = groupId;
		this.host = host;
		this.port = port;
		this.chroot = chroot;
		this.trustStoreLocation = trustStoreLocation;
		this.trustStorePassword = trustStorePassword;
		this.keyStoreLocation = keyStoreLocation;
		this.keyStorePassword = keyStorePassword;
		this.keyStorePrivatekey = keyStorePrivatekey;
		this.bootstrapServers = bootstrapServers;
		this.validateSslEndpointHostname = validateSslEndpointHostname;
		this.saslMechanism = saslMechanism;
		this.saslCallback = saslCallback;
		this.jaasConfig = jaasConfig;
		this.version = version;
		this.brokerSecurityType = brokerSecurityType;
		this.enablePoller = enablePoller;
		this.schemaRegistry = schemaRegistry;
		this.schemaRegistryBasicAuth = schemaRegistryBasicAuth;
		this.schemaRegistrySSLTruststoreLocation = schemaRegistrySSLTruststoreLocation;
		this.schemaRegistrySSLTruststorePassword = schemaRegistrySSLTruststorePassword;
		this.schemaRegistrySSLKeystoreLocation = schemaRegistrySSLKeystoreLocation;
		this.schemaRegistrySSLKeystorePassword = schemaRegistrySSLKeystorePassword;
		this.schemaRegistrySSLKeystorePrivateKey = schemaRegistrySSLKeystorePrivateKey;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getChroot() {
		return chroot;
	}

	public String getTrustStoreLocation() {
		return trustStoreLocation;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public String getKeyStoreLocation() {
		return keyStoreLocation;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public String getKeyStorePrivatekey() {
		return keyStorePrivatekey;
	}

	public String getBootstrapServers() {
		return bootstrapServers;
	}

	public Boolean getValidateSslEndpointHostname() {
		return validateSslEndpointHostname;
	}

	public String getSaslMechanism() {
		return saslMechanism;
	}

	public String getSaslCallback() {
		return saslCallback;
	}

	public String getJaasConfig() {
		return jaasConfig;
	}

	public ClusterVersion getVersion() {
		return version;
	}

	public BrokerSecurityType getBrokerSecurityType() {
		return brokerSecurityType;
	}

	public boolean isEnablePoller() {
		return enablePoller;
	}

	public String getSchemaRegistry() {
		return schemaRegistry;
	}

	public String getSchemaRegistryBasicAuth() {
		return schemaRegistryBasicAuth;
	}

	public String getSchemaRegistrySSLTruststoreLocation() {
		return schemaRegistrySSLTruststoreLocation;
	}

	public String getSchemaRegistrySSLTruststorePassword() {
		return schemaRegistrySSLTruststorePassword;
	}

	public String getSchemaRegistrySSLKeystoreLocation() {
		return schemaRegistrySSLKeystoreLocation;
	}

	public String getSchemaRegistrySSLKeystorePassword() {
		return schemaRegistrySSLKeystorePassword;
	}

	public String getSchemaRegistrySSLKeystorePrivateKey() {
		return schemaRegistrySSLKeystorePrivateKey;
	}

	public void setName(String name) {
		this.name = name;
	}
}
