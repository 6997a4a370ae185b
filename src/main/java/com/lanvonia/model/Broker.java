/*
 * Models one broker of a server connection and works out how to reach it from the listener
 * endpoints it advertises. After deserialization, init must be called to rebuild the transient
 * endpoint map from the endpoints array, keyed by security protocol. getSecurityTypeConnectString
 * then picks the endpoint matching the connection's configured security type, unless a bootstrap
 * servers override is set. Equality, ordering and the favorites key all combine the owning
 * connection with this broker's id or address.
 */
package com.lanvonia.model;

import com.google.gson.annotations.Expose;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.favorites.FavoritesDatabaseObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Broker implements Comparable, FavoritesDatabaseObject  {

    private static Logger LOG = LoggerFactory.getLogger(Broker.class);

    /**
     * The id is not marked for exposure, so it is passed in through the constructor or init rather
     * than read from the serialized form.
     */
    private Long id;
    @Expose
    private String host;
    @Expose
    private Long port;

    @Expose
    private Long version;
    // Listener endpoints in the form PROTOCOL://HOST:PORT
    @Expose
    private String[] endpoints;
    // Maps listener names to security protocols
    @Expose
    private Map listener_security_protocol_map;

    /**
     * Filled only by init and keyed by security protocol name; being transient, it is empty until
     * init runs.
     */
    private transient Map<String,BrokerEndpoint> endpointMap;

    private transient ServerConnection serverConnection;
   
    public Broker(ServerConnection serverConnection, int id, String host, int port) {

        this.serverConnection = serverConnection;
        this.id = (long)id;
	this.host = host;
        this.port = (long)port;
    }

    @Override
    public ServerConnection getServerConnection() {
        return serverConnection;
    }

    /**
     * Set up the endpoint map from the deserialized endpoints.
     */
    public void init(ServerConnection serverConnection, Long id) throws Exception {
        this.serverConnection = serverConnection;
        this.id = id;
        
        // A fresh map on each call, so calling init again drops endpoints parsed before.
        endpointMap = new HashMap<String,BrokerEndpoint>();
        
        // A broker with no endpoints array keeps an empty map and its own host and port.
        if(endpoints != null && endpoints.length > 0) {
            parseEndpoints();
        }
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public Long getVersion() {
        return version;
    }

    public String getHost() {
        return host;
    }

    public Long getPort() {
        return port;
    }

    public void setPort(Long port) {
        this.port = port;
    }
    
    @Override
    public String toString() {
        return getConnectString();
    }

    public boolean probably09() {
        // Infer the broker generation from the presence of the endpoints field.
        return endpoints != null;
    }

    private void parseEndpoint(String endpoint) throws Exception {
        try {
            LOG.info("Parsing endpoint " + endpoint);

            // Endpoint="PROTOCOL://HOST:PORT"
            if (endpoint.contains(":")) {
                String ep[] = endpoint.split(":");
                // An endpoint with fewer than three pieces is skipped without an error.
                if (ep.length > 2) {
                    String proto = ep[0];
                    String h = ep[1];
                    // Handle listener to security_protocol mapping.
                    if (null != listener_security_protocol_map) {
                        // A listener name that appears in the map is replaced by its security
                        // protocol, so the endpoint is stored under the protocol and not under the
                        // listener name.
                        if (listener_security_protocol_map.containsKey(proto)) {
                            Object o = listener_security_protocol_map.get(proto);
                            if (null != o) {
                                proto = o.toString();
                            }
                        }
                    }
                    // Handle PLAINTEXTSASL.
                    if ("PLAINTEXTSASL".equalsIgnoreCase(proto)) {
                        proto = "SASL_PLAINTEXT";
                    }

                    // host seems to come in with slash prefixes in some cases.
                    while (h.startsWith("/")) {
                        h = h.substring(1);
                    }
                    BrokerEndpoint brokerEndpoint = new BrokerEndpoint(proto, h, Long.parseLong(ep[2]));

                    // Make sure the host and port are other than null.
                    if (host == null && endpointMap.size() == 0) {
                        host = brokerEndpoint.getHost();
                        port = brokerEndpoint.getPort();
                    }
                    // Two endpoints resolving to the same protocol cannot be told apart, so
                    // parsing fails and the message shows both addresses.
                    if (endpointMap.containsKey(proto)) {
                        throw (I18NHelper.createException("umessages", "commonui_unable_to_determine_endpoints",
                                proto, dumpEndpoints(endpointMap.get(proto), brokerEndpoint)));
                    }
                    endpointMap.put(proto, brokerEndpoint);
                }
            }
        }
        catch (Exception e) {
            // The failure is logged and rethrown, so init fails as well.
            LOG.error("Unable to parse endpoint " + endpoint, e);
            throw e;
        }
    }
    
    /**
     * Format two conflicting endpoints for an error message.
     */
    private static String dumpEndpoints(BrokerEndpoint e1, BrokerEndpoint e2) {
        return  "[" + e1.getHost() + ":" + e1.getPort() + "]" + 
                "[" + e2.getHost() + ":" + e2.getPort() + "]";
    }
    
    private void parseEndpoints() throws Exception {
        for (String endpoint : endpoints) {
            parseEndpoint(endpoint);
        }
    }

    public String getSecurityTypeConnectString() throws Exception {
        // If a bootstrap.servers override is set - just use that (and ignore the security protocols)
        String override = serverConnection.getBootstrapServers();
        if (!StringUtils.allWhitespace(override)) {
            LOG.info("Using bootstrap.severs override " + override);
            return override;
        }

        BrokerSecurityType brokerSecurityType = serverConnection.getBrokerSecurityType();
        // The configured type's config value must equal a protocol key from parsing, after
        // listener mapping and the PLAINTEXTSASL rename.
        if (endpointMap.containsKey(brokerSecurityType.getConfigValue())) {
            return endpointMap.get(brokerSecurityType.getConfigValue()).connectString();
        }
        String msg = "Configured to use " + brokerSecurityType.getConfigValue() + 
                " but broker " + getId() + " does not support it.";
        LOG.error(msg + " Configured types " + endpointMap);
        throw (new Exception(msg));
    }
    
    public String getConnectString() {
        // Built from the plain host and port fields, so a host still null gives "null:" followed
        // by the port.
        return host + ":" + port;
    }

    @Override
    public boolean equals(Object other) {
        // Equality follows compareTo, so brokers with the same connection and id are equal
        // whatever their addresses.
        return compareTo(other) == 0;
    }

    @Override
    public int compareTo(Object other) {
        // Brokers order by server connection first, then by id; null or any other type always
        // gives -1.
        if(other != null && (other instanceof Broker)) {
            if (getServerConnection().compareTo(((Broker)other).getServerConnection()) != 0) {
                return getServerConnection().compareTo(((Broker)other).getServerConnection());
            }
            else {
                return getId().compareTo(((Broker)other).getId());
            }
        }
        else {
            return -1;
        }
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String getUserObject() {
        return getUniqueKey();
    }

    public String getUniqueKey() {
        ServerConnection conn = getServerConnection();
        // The key joins the connection id and host:port with "###", so it changes if host or port
        // change.
        return conn.getId() + "###" + getConnectString();
    }
    
}
