/*
 * Converts server connection lists to and from XML text with one connections element, which holds
 * a connection element per server and a groups element for the group tree. fromXml parses the
 * text, builds a ServerConnectionExport from each connection element through create, and loads the
 * group tree through ServerGroupManager, returning both in a ServerExportComposite. toXml writes
 * the same attribute names in the other direction and appends the group tree taken from the
 * running environment's ServerGroupManager, not from its argument. Enum values are written as
 * their constant names and are left out when null.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.common.Environment;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.XMLUtils;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.servergroup.ServerGroupManager;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerExporter {
    /**
     * Element name of the single top-level container; fromXml requires exactly one such element
     * anywhere in the document.
     */
    protected static String MAIN_TAG = "connections";
    /**
     * Name of the element holding the group tree; fromXml matches it case-insensitively through
     * the literal "groups".
     */
    protected static String GROUPS_TAG = "groups";
    /**
     * Collects connections in document order. Other children of the container, such as whitespace
     * text nodes, are skipped. The returned root is null when no groups element appears.
     */
    public static ServerExportComposite fromXml(String xml) throws Exception {
        Document             dom = XMLUtils.convertToDocument(xml);
        NodeList             driversList = dom.getElementsByTagName(MAIN_TAG);
        List<ServerConnectionExport>    ret = new ArrayList<ServerConnectionExport>();
        Node                 driversNode;
        NodeList             children;
        Node                 child;
        ServerConnectionExport  temp;
        ServerGroup          root = null;
        // The same map instance is passed to every loadGroup call.
        Map<Long,ServerGroup> map = new HashMap<Long, ServerGroup>();
        // Exactly one connections element is required: zero, two or more elements fail the whole
        // parse before any connection is read.
        if (driversList.getLength() > 1) {
            throw new Exception("More than one connection object found");
        } else if (driversList.getLength() < 1) {
            throw new Exception("No connection object found");
        }
        driversNode = driversList.item(0);
        children = driversNode.getChildNodes();
        int count = children.getLength();
        for(int i=0; i < count; i++) {
            child = children.item(i);
            // Connection elements are matched case-sensitively, unlike the groups check below.
            if ("connection".equals(child.getNodeName())) {
                temp = create(child);
                if (null != temp) {
                    ret.add(temp);
                }
            } else if ("groups".equalsIgnoreCase(child.getNodeName())) {
                NodeList grouplist = child.getChildNodes();
                int groupcount = grouplist.getLength();
                // Every child node of groups, text nodes included, is handed to loadGroup, and
                // root keeps only the value returned for the last one.
                for(int j=0; j < groupcount; j++) {
                    Node groupnode = grouplist.item(j);
                    root = ServerGroupManager.loadGroup(groupnode, null, map);
                }
            }
        }
        return new ServerExportComposite(ret, root);
    }

    /**
     * Reads one connection element into a ServerConnectionExport. Most string attributes are taken
     * as XMLUtils returns them. Only port, enable_poller, validate_ssl_endpoint_hostname, version
     * and broker_security_type are checked for presence first, so that they can fall back to
     * defaults.
     */
    private static ServerConnectionExport create(Node temp) throws Exception {
        String name = XMLUtils.getStringAttribute(temp, "name");
        String host = XMLUtils.getStringAttribute(temp, "host");
        // A missing port attribute becomes the empty string.
        String port = XMLUtils.hasAttribute(temp, "port")?XMLUtils.getStringAttribute(temp, "port"):"";
        String group = XMLUtils.getStringAttribute(temp, "group");
        Long groupId = XMLUtils.getLongAttribute(temp, "groupId");
        String chroot = XMLUtils.getStringAttribute(temp, "chroot");
        String trustStoreLocation = XMLUtils.getStringAttribute(temp, "truststore_location");
        String trustStorePassword = XMLUtils.getStringAttribute(temp, "truststore_password");
        String keyStoreLocation = XMLUtils.getStringAttribute(temp,"keystore_location");
        String keyStorePassword = XMLUtils.getStringAttribute(temp,"keystore_password");
        String keyStorePrivatekey = XMLUtils.getStringAttribute(temp,"keystore_privatekey");
        String bootstrapStrings = XMLUtils.getStringAttribute(temp,"bootstrap_servers");
        String saslMechanism = XMLUtils.getStringAttribute(temp,"sasl_mechanism");
        String saslCallback = XMLUtils.getStringAttribute(temp,"sasl_callback");
        String jaasConfig = XMLUtils.getStringAttribute(temp,"jaas_config");

        String schemaRegistry = XMLUtils.getStringAttribute(temp, "schema_registry_endpoint");
        String schemaRegistryBasicAuth = XMLUtils.getStringAttribute(temp, "schema_registry_basic_auth");
        String schemaRegistrySSLTruststoreLocation = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_truststore_location");
        String schemaRegistrySSLTruststorePassword = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_truststore_password");
        String schemaRegistrySSLKeystoreLocation = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_keystore_location");
        String schemaRegistrySSLKeystorePassword = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_keystore_password");
        String schemaRegistrySSLKeystorePrivateKey = XMLUtils.getStringAttribute(temp, "schema_registry_ssl_keystore_private_key");

        ClusterVersion clusterVersion = null;
        BrokerSecurityType brokerSecurityType = null;
        // Both flags default to true when their attribute is absent; otherwise they take the
        // parsed attribute value.
        boolean enablePoller = true;
        boolean validateSslEndpointHostname = true;
        
        if (XMLUtils.hasAttribute(temp, "enable_poller")) {
            enablePoller = XMLUtils.getBooleanAttribute(temp, "enable_poller");
        }
        if (XMLUtils.hasAttribute(temp, "validate_ssl_endpoint_hostname")) {
            validateSslEndpointHostname = XMLUtils.getBooleanAttribute(temp, "validate_ssl_endpoint_hostname");
        }
        // Enum attributes must hold an exact constant name. For any other text, valueOf throws
        // IllegalArgumentException, which aborts the whole fromXml call. When the attribute is
        // absent, the value stays null.
        if (XMLUtils.hasAttribute(temp, "version")) {
            clusterVersion = ClusterVersion.valueOf(XMLUtils.getStringAttribute(temp, "version"));
        }
        if (XMLUtils.hasAttribute(temp, "broker_security_type")) {
            brokerSecurityType = BrokerSecurityType.valueOf(XMLUtils.getStringAttribute(temp, "broker_security_type"));
        }

        return new ServerConnectionExport(name, group, groupId, host, port, chroot,
                trustStoreLocation, trustStorePassword, keyStoreLocation, keyStorePassword, keyStorePrivatekey,
                bootstrapStrings, validateSslEndpointHostname, saslMechanism, saslCallback, jaasConfig,
                clusterVersion, brokerSecurityType, enablePoller,
                schemaRegistry, schemaRegistryBasicAuth, schemaRegistrySSLTruststoreLocation,
                schemaRegistrySSLTruststorePassword, schemaRegistrySSLKeystoreLocation,
                schemaRegistrySSLKeystorePassword, schemaRegistrySSLKeystorePrivateKey
        );
    }

    /**
     * Builds a fresh DOM and writes one connection element per server in list order, then the
     * groups element. It then serializes the result with indentation, and any transformer failure
     * propagates as an exception.
     */
    public static String toXml(List<ServerConnectionExport> servers) throws Exception {
        Document dom = XMLUtils.createDocument();
        Element main = dom.createElement(MAIN_TAG);
        Element child;
        for(ServerConnectionExport temp : servers) {
            // Elements are created from the owner document of main, which is dom itself.
            child = main.getOwnerDocument().createElement("connection");
            child.setAttribute("name",        temp.getName());
            child.setAttribute("host",        temp.getHost());
            // A port that StringUtils.allWhitespace reports as blank is written as the empty
            // string rather than as its whitespace.
            child.setAttribute("port",        StringUtils.allWhitespace(temp.getPort())?"":temp.getPort());
            child.setAttribute("group",       temp.getGroup());
            // String concatenation turns the Long into text, so 42 becomes "42" and a null id
            // becomes "null".
            child.setAttribute("groupId",     temp.getGroupId()+"");
            child.setAttribute("chroot",      temp.getChroot());
            child.setAttribute("truststore_location",      temp.getTrustStoreLocation());
            child.setAttribute("truststore_password",      temp.getTrustStorePassword());
            child.setAttribute("keystore_location",      temp.getKeyStoreLocation());
            child.setAttribute("keystore_password",      temp.getKeyStorePassword());
            child.setAttribute("keystore_privatekey",    temp.getKeyStorePrivatekey());
            child.setAttribute("bootstrap_servers", temp.getBootstrapServers());
            child.setAttribute("sasl_mechanism", temp.getSaslMechanism());
            child.setAttribute("sasl_callback", temp.getSaslCallback());
            child.setAttribute("jaas_config", temp.getJaasConfig());
            child.setAttribute("schema_registry_endpoint", temp.getSchemaRegistry());
            child.setAttribute("schema_registry_basic_auth", temp.getSchemaRegistryBasicAuth());
            child.setAttribute("schema_registry_ssl_truststore_location", temp.getSchemaRegistrySSLTruststoreLocation());
            child.setAttribute("schema_registry_ssl_truststore_password", temp.getSchemaRegistrySSLTruststorePassword());
            child.setAttribute("schema_registry_ssl_keystore_location", temp.getSchemaRegistrySSLKeystoreLocation());
            child.setAttribute("schema_registry_ssl_keystore_password", temp.getSchemaRegistrySSLKeystorePassword());
            child.setAttribute("schema_registry_ssl_keystore_private_key", temp.getSchemaRegistrySSLKeystorePrivateKey());
            // Null enum values are left out, and fromXml then leaves them null on reading because
            // it only calls valueOf when the attribute is present.
            if (null != temp.getVersion()) {
                child.setAttribute("version", temp.getVersion().name());
            }
            if (null != temp.getBrokerSecurityType()) {
                child.setAttribute("broker_security_type", temp.getBrokerSecurityType().name());
            }
            main.appendChild(child);
        }
        // The group tree is saved starting at the environment's current root, not from the groups
        // of the servers passed in.
        Element groups = dom.createElement(GROUPS_TAG);
        Environment env = Environment.getEnv();
        ServerGroupManager mgr = env.getServerGroupManager();
        ServerGroup root = mgr.getRoot();
        ServerGroupManager.saveGroup(root, groups, dom);
        main.appendChild(groups);
        dom.appendChild(main);
        Transformer tf = Environment.getTransformer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Indenting is set on the transformer before transform, so the output is line-broken and
        // nested.
        tf.setOutputProperty(OutputKeys.INDENT, "yes");
        tf.transform(new DOMSource(dom), new StreamResult(stream));
        // The serialized bytes are decoded as UTF-8 to form the returned text.
        return stream.toString("UTF-8");
    }
}
