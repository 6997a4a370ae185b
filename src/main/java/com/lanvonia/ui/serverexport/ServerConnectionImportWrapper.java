/*
 * Extends an exported server connection with a changeable import flag, so the import dialog can
 * show each parsed connection as a table row and later pick out the rows whose flag is set. Rows
 * order by name.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;

public class ServerConnectionImportWrapper extends ServerConnectionExport implements Comparable<ServerConnectionImportWrapper> {
    /**
     * Orders wrappers by name alone using String.compareTo, so the order is case-sensitive: "Zeta"
     * sorts before "alpha".
     */
    @Override
    public int compareTo(ServerConnectionImportWrapper o) {
        return getName().compareTo(o.getName());
    }

    /**
     * Whether this connection is selected for import; isImport reads it when the selected rows are
     * collected.
     */
    private boolean imp;

    /**
     * Passes every connection setting unchanged to the parent and stores only imp itself; the
     * import dialog passes true, so each row starts selected.
     */
    public ServerConnectionImportWrapper(String name, String group, Long groupId, String host, String port, String chroot,
                                         String trustStoreLocation, String trustStorePassword, String keyStoreLocation,
                                         String keyStorePassword, String keyStorePrivatekey, String bootstrapStrings,
                                         Boolean validateSslEndpointHostname, String saslMechanism,
                                         String saslCallback, String jaasConfig, ClusterVersion version, BrokerSecurityType brokerSecurityType,
                                         boolean enablePoller, String schemaRegistry, String schemaRegistryBasicAuth,
                                         String schemaRegistrySSLTruststoreLocation,
                                         String schemaRegistrySSLTruststorePassword,
                                         String schemaRegistrySSLKeystoreLocation,
                                         String schemaRegistrySSLKeystorePassword,
                                         String schemaRegistrySSLKeystorePrivateKey,
                                         boolean imp) {
        super(name, group, groupId, host, port, chroot,
                trustStoreLocation, trustStorePassword, keyStoreLocation, keyStorePassword, keyStorePrivatekey, bootstrapStrings,
                validateSslEndpointHostname, saslMechanism, saslCallback, jaasConfig, version, brokerSecurityType, enablePoller, schemaRegistry, schemaRegistryBasicAuth,
                schemaRegistrySSLTruststoreLocation,
                schemaRegistrySSLTruststorePassword,
                schemaRegistrySSLKeystoreLocation,
                schemaRegistrySSLKeystorePassword,
                schemaRegistrySSLKeystorePrivateKey);

        this.imp = imp;
    }

    /**
     * Replaces the selection flag given to the constructor; isImport reads it back.
     */
    public void setImport(boolean b) {
        imp = b;
    }

    public boolean isImport() {
        return imp;
    }

}
