/*
 * Keeps the in-memory list of server connections and converts it to and from XML text with one
 * root element that holds one connection element per entry. Lookups, sorting, adding and removing
 * all work on the single connections list. Adding and removing also ask the Environment to save
 * the settings and then notify listeners, in that order. toXml writes each connection's attributes
 * plus nested folders and topics elements, passing secret fields through CryptoUtil.encrypt.
 * fromXml replaces the list by parsing each child of the root through createConnection, which
 * reverses that mapping, fills in defaults for missing attributes and drops any entry whose parse
 * throws.
 */
package com.lanvonia.common;

import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.enums.BrokerSecurityType;
import com.lanvonia.enums.ClusterVersion;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.enums.StringType;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.MessageDecoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConnectionSettings {
	/**
	 * Element name of the root in both toXml and fromXml; fromXml searches the whole document for
	 * it and requires exactly one match.
	 */
	protected static String tag = "connections";

	/**
	 * Kept in insertion order or in the order of the last sortByName call; toXml writes entries in
	 * this order.
	 */
	protected List<ServerConnection> connections = new ArrayList<ServerConnection>();

	/**
	 * Captured once at construction and used for change events and decoder lookups, while saving
	 * calls Environment.getEnv() each time.
	 */
	protected Environment env = Environment.getEnv();

	public ServerConnectionSettings() {
		super();
	}

	/**
	 * Returns the live list, not a copy, so callers that add or remove through it bypass the
	 * duplicate-name check, saving and listener events.
	 */
	public List<ServerConnection> getServerConnections() {
		return this.connections;
	}

	/**
	 * Linear scan comparing names without regard to case; the first match wins, and a null name
	 * matches nothing because equalsIgnoreCase(null) is false.
	 */
	public ServerConnection findConnection(String name) {
		List<ServerConnection> drivers = getServerConnections();
		for (ServerConnection desc : drivers) {
			if (desc.getName().equalsIgnoreCase(name))
				return desc;
		}
		return null;
	}

	/**
	 * Orders by each connection's upper-cased toString, not by getName, so the order follows
	 * whatever toString renders; e.g. "beta" and "Alpha" compare as "BETA" and "ALPHA", which puts
	 * Alpha first.
	 */
	public void sortByName() {

		Collections.sort(this.connections, new Comparator<ServerConnection>() {
			public int compare(ServerConnection o1, ServerConnection o2) {
				return o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase());
			}
		});

	}

	/**
	 * Matches with equals on the boxed id, so a null argument finds nothing; returns the first
	 * match or null.
	 */
	public ServerConnection findConnection(Long id) {
		for (ServerConnection desc : getServerConnections()) {
			if (desc.getId().equals(id))
				return desc;
		}
		return null;
	}

	/**
	 * Rejects a name that is already present, ignoring case: adding "Prod" when "prod" exists
	 * throws before anything changes. On success the entry is appended and the settings are saved,
	 * and only then are listeners told, so they see the saved state.
	 */
	public void addConnection(ServerConnection temp) throws Exception {
		if (findConnection(temp.getName()) != null)
			throw new Exception("Server Connection with the same name already exists");
		this.connections.add(temp);
		Environment.getEnv().saveServerConnectionSettings();
		env.fireServerConnectionAdded(temp);
	}

	/**
	 * Removal from the list uses equals and does nothing when the entry is absent; the connection
	 * is also detached from its server group before saving and before the removal event.
	 */
	public void removeConnection(ServerConnection temp) throws Exception {
		this.connections.remove(temp);
		if (temp.getServerGroup() != null)
			temp.getServerGroup().removeChild(temp);

		Environment.getEnv().saveServerConnectionSettings();
		env.fireServerConnectionRemoved(temp);
	}

	/**
	 * Builds a fresh DOM document on each call rather than editing an earlier one, so every call
	 * writes the whole current list.
	 */
	public String toXml() throws Exception {
		Document xmlDoc = XMLUtils.createDocument();
		Element main = xmlDoc.createElement(tag);

		for (ServerConnection temp : this.connections) {
			Element child = main.getOwnerDocument().createElement("connection");
			child.setAttribute("name", temp.getName());
			child.setAttribute("host", temp.getHost());
			child.setAttribute("chroot", temp.getChroot());
			// A missing port becomes an empty attribute, which createConnectionInt reads back as a
			// null port.
			child.setAttribute("port", temp.getPort() == null ? "" : temp.getPort().toString());
			child.setAttribute("id", temp.getId().toString());
			child.setAttribute("group", temp.getServerGroupId() + "");
			child.setAttribute("version", temp.getVersion().name());
			child.setAttribute("broker_security_type", temp.getBrokerSecurityType().name());
			child.setAttribute("truststore_location", temp.getTrustStoreLocation());
			child.setAttribute("bootstrap_servers", temp.getBootstrapServers());
			child.setAttribute("validate_ssl_endpoint_hostname", temp.getValidateSslEndpointHostname() + "");
			child.setAttribute("sasl_mechanism", temp.getSaslMechanism());
			child.setAttribute("sasl_callback", temp.getSaslCallback());
			child.setAttribute("jaas_config", temp.getJaasConfig());
			child.setAttribute("enable_poller", temp.isEnablePoller() + "");
			child.setAttribute("schema_registry_endpoint", temp.getSchemaRegistryEndpoint());
			child.setAttribute("schema_registry_basic_auth", temp.getSchemaRegistryBasicAuth());
			// Secret attributes are written only when the value has non-whitespace content;
			// otherwise the attribute is left out entirely.
			if (!StringUtils.allWhitespace(temp.getTrustStorePassword()))
				child.setAttribute("truststore_password", CryptoUtil.encrypt(temp.getTrustStorePassword()));
			child.setAttribute("keystore_location", temp.getKeyStoreLocation());
			if (!StringUtils.allWhitespace(temp.getKeyStorePassword()))
				child.setAttribute("keystore_password", CryptoUtil.encrypt(temp.getKeyStorePassword()));
			if (!StringUtils.allWhitespace(temp.getKeyStorePrivatekey()))
				child.setAttribute("keystore_privatekey", CryptoUtil.encrypt(temp.getKeyStorePrivatekey()));
			if (!StringUtils.allWhitespace(temp.getSchemaRegistrySSLKeystorePassword()))
				child.setAttribute("schema_registry_ssl_keystore_password",
						CryptoUtil.encrypt(temp.getSchemaRegistrySSLKeystorePassword()));
			child.setAttribute("schema_registry_ssl_keystore_location", temp.getSchemaRegistrySSLKeystoreLocation());
			if (!StringUtils.allWhitespace(temp.getSchemaRegistrySSLTruststorePassword()))
				child.setAttribute("schema_registry_ssl_truststore_password",
						CryptoUtil.encrypt(temp.getSchemaRegistrySSLTruststorePassword()));
			if (!StringUtils.allWhitespace(temp.getSchemaRegistrySSLKeystorePrivateKey()))
				child.setAttribute("schema_registry_ssl_keystore_private_key",
						CryptoUtil.encrypt(temp.getSchemaRegistrySSLKeystorePrivateKey()));
			child.setAttribute("schema_registry_ssl_truststore_location",
					temp.getSchemaRegistrySSLTruststoreLocation());

			// Folders are written before topics within each connection. createConnectionInt
			// depends on this order because it links a topic to its parent folder only if that
			// folder has already been read.
			Element foldersElement = main.getOwnerDocument().createElement("folders");

			for (TopicFolder folder : temp.getFolders()) {
				Element folderElement = main.getOwnerDocument().createElement("folder");
				folderElement.setAttribute("name", folder.getName());
				foldersElement.appendChild(folderElement);
			}
			child.appendChild(foldersElement);

			Element topicsElement = main.getOwnerDocument().createElement("topics");

			// Writes one topic element per customized topic. Each optional setting is written only
			// when that topic has an entry in the matching map, so an absent attribute on reload
			// means no entry.
			for (String topic : temp.getCustomizedTopics()) {
				MessageDecoder keyDecoder = temp.getKeyDecoders().get(topic);
				MessageDecoder messageDecoder = temp.getMessageDecoders().get(topic);
				StringType stringType = temp.getStringTypes().get(topic);
				StringType headerType = temp.getHeaderTypes().get(topic);
				OffsetRequestType offsetRequestType = temp.getOffsetRequestTypes().get(topic);
				Element topicElement = main.getOwnerDocument().createElement("topic");
				String folderName = temp.getParentFolders().get(topic);

				topicElement.setAttribute("name", topic);
				if (null != keyDecoder) {
					// Decoders are stored by their key(), which createConnectionInt resolves back
					// through the Environment's decoder lookups.
					topicElement.setAttribute("key_decoder", keyDecoder.key());
				}
				if (null != messageDecoder) {
					topicElement.setAttribute("message_decoder", messageDecoder.key());
				}
				if (null != stringType) {
					topicElement.setAttribute("string_type", stringType.name());
				}
				if (null != headerType) {
					topicElement.setAttribute("header_type", headerType.name());
				}
				if (null != offsetRequestType) {
					topicElement.setAttribute("offset_request_type", offsetRequestType.name());
				}
				if (null != folderName) {
					topicElement.setAttribute("parent_folder", folderName);
				}
				topicsElement.appendChild(topicElement);

			}
			child.appendChild(topicsElement);

			main.appendChild(child);
		}

		xmlDoc.appendChild(main);

		// Turns on indenting for this transformer before writing; the collected bytes are then
		// decoded as UTF-8 to form the returned string.
		Transformer transformer = Environment.getTransformer();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
		return stream.toString("UTF-8");
	}

	/**
	 * Replaces the current list with the entries parsed from xml; nothing is saved or announced
	 * here.
	 */
	public void fromXml(String xml) throws Exception {
		Document xmlDoc = XMLUtils.convertToDocument(xml);

		NodeList connectionsNodeList = xmlDoc.getElementsByTagName(tag);

		// Both count checks run before clear(), so a document with zero or several root elements
		// throws and leaves the existing list untouched.
		if (connectionsNodeList.getLength() > 1)
			throw new Exception("More than one connection object found");
		if (connectionsNodeList.getLength() < 1)
			throw new Exception("No connection object found");

		this.connections.clear();

		Node connectionsNode = connectionsNodeList.item(0);

		NodeList children = connectionsNode.getChildNodes();
		int iCount = children.getLength();
		// Each direct child of the root is tried as a connection. A child that is not an element
		// has no attribute map, so it fails in createConnectionInt and is skipped through the null
		// return.
		for (int iIndex = 0; iIndex < iCount; iIndex++) {
			Node child = children.item(iIndex);
			ServerConnection temp = createConnection(child);
			if (null != temp)
				this.connections.add(temp);
		}
	}

	/*
	 * Creates a single server connection from an XML node; returns null if the
	 * node can't be parsed
	 */
	protected ServerConnection createConnection(Node temp) throws Exception {
		// Any exception from parsing, such as a missing name attribute or an unknown enum name, is
		// printed and turned into null, so one bad entry does not stop the others from loading.
		try {
			return createConnectionInt(temp);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	protected ServerConnection createConnectionInt(Node temp) throws Exception {
		NamedNodeMap attrs = temp.getAttributes();
		String name;
		String host;
		String port;

		// The name attribute is required: when it is absent, getNamedItem returns null and the
		// call throws, which drops the whole entry.
		name = attrs.getNamedItem("name").getNodeValue();
		host = XMLUtils.hasAttribute(temp, "host") ? attrs.getNamedItem("host").getNodeValue() : "";
		port = XMLUtils.hasAttribute(temp, "port") ? attrs.getNamedItem("port").getNodeValue() : "";
		String trustStoreLocation = XMLUtils.getStringAttribute(temp, "truststore_location");
		String trustStorePassword = XMLUtils.getStringAttribute(temp, "truststore_password");
		String keyStoreLocation = XMLUtils.getStringAttribute(temp, "keystore_location");
		String keyStorePassword = XMLUtils.getStringAttribute(temp, "keystore_password");
		String keyStorePrivatekey = XMLUtils.getStringAttribute(temp, "keystore_privatekey");
		String bootstrapServers = XMLUtils.getStringAttribute(temp, "bootstrap_servers");
		String saslMechanism = XMLUtils.getStringAttribute(temp, "sasl_mechanism");
		String saslCallback = XMLUtils.getStringAttribute(temp, "sasl_callback");
		String jaasConfig = XMLUtils.getStringAttribute(temp, "jaas_config");

		// Defaults used when the matching attribute is missing: plaintext security, chroot "/",
		// group 1, no id, version 1.0.0, hostname validation and poller on, and no schema registry
		// endpoint or basic auth.
		BrokerSecurityType brokerSecurityType = BrokerSecurityType.PLAINTEXT;
		String chroot = "/";
		Long id = null;
		Long groupId = 1l;
		ClusterVersion version = ClusterVersion.VERSION_1_0_0;
		Boolean validateSslEndpointHostname = true;
		boolean enablePoller = true;
		String registry = null;
		String registryBasicAuth = null;

		String registrySSLTruststoreLocation = XMLUtils.getStringAttribute(temp,
				"schema_registry_ssl_truststore_location");
		String registrySSLTruststorePassword = XMLUtils.getStringAttribute(temp,
				"schema_registry_ssl_truststore_password");
		String registrySSLKeystoreLocation = XMLUtils.getStringAttribute(temp,
				"schema_registry_ssl_keystore_location");
		String registrySSLKeystorePassword = XMLUtils.getStringAttribute(temp,
				"schema_registry_ssl_keystore_password");
		String registrySSLKeystorePrivateKey = XMLUtils.getStringAttribute(temp,
				"schema_registry_ssl_keystore_private_key");
		if (XMLUtils.hasAttribute(temp, "validate_ssl_endpoint_hostname"))
			validateSslEndpointHostname = XMLUtils.getBooleanAttribute(temp, "validate_ssl_endpoint_hostname");

		if (XMLUtils.hasAttribute(temp, "enable_poller"))
			enablePoller = XMLUtils.getBooleanAttribute(temp, "enable_poller");

		if (XMLUtils.hasAttribute(temp, "schema_registry_endpoint"))
			registry = XMLUtils.getStringAttribute(temp, "schema_registry_endpoint");

		if (XMLUtils.hasAttribute(temp, "schema_registry_basic_auth"))
			registryBasicAuth = XMLUtils.getStringAttribute(temp, "schema_registry_basic_auth");

		// Decrypts secrets only when they are non-blank, which mirrors toXml writing them only
		// when non-blank.
		if (!StringUtils.allWhitespace(trustStorePassword))
			trustStorePassword = CryptoUtil.decrypt(trustStorePassword);
		if (!StringUtils.allWhitespace(keyStorePassword))
			keyStorePassword = CryptoUtil.decrypt(keyStorePassword);
		if (!StringUtils.allWhitespace(keyStorePrivatekey))
			keyStorePrivatekey = CryptoUtil.decrypt(keyStorePrivatekey);

		if (!StringUtils.allWhitespace(registrySSLTruststorePassword))
			registrySSLTruststorePassword = CryptoUtil.decrypt(registrySSLTruststorePassword);
		if (!StringUtils.allWhitespace(registrySSLKeystorePassword))
			registrySSLKeystorePassword = CryptoUtil.decrypt(registrySSLKeystorePassword);
		if (!StringUtils.allWhitespace(registrySSLKeystorePrivateKey))
			registrySSLKeystorePrivateKey = CryptoUtil.decrypt(registrySSLKeystorePrivateKey);

		// valueOf throws on a name that is not a constant of the enum, which discards the entry
		// through createConnection.
		if (XMLUtils.hasAttribute(temp, "broker_security_type"))
			brokerSecurityType = BrokerSecurityType.valueOf(XMLUtils.getStringAttribute(temp, "broker_security_type"));

		if (attrs.getNamedItem("chroot") != null)
			chroot = attrs.getNamedItem("chroot").getNodeValue();
		if (attrs.getNamedItem("group") != null)
			groupId = new Long(attrs.getNamedItem("group").getNodeValue());
		if (attrs.getNamedItem("id") != null)
			id = new Long(attrs.getNamedItem("id").getNodeValue());
		// A missing version depends on the security type: with any broker_security_type other than
		// PLAINTEXT and no version, the entry gets LATEST, while a plaintext one keeps
		// VERSION_1_0_0.
		if (XMLUtils.hasAttribute(temp, "version"))
			version = ClusterVersion.valueOf(XMLUtils.getStringAttribute(temp, "version"));
		else if (BrokerSecurityType.PLAINTEXT != brokerSecurityType)
			version = ClusterVersion.LATEST;

		// A blank or missing port becomes null; otherwise Long.parseLong must succeed, so "9092"
		// gives 9092 and "abc" throws and drops the entry.
		ServerConnection ret = new ServerConnection(version, id, groupId, name, host,
				StringUtils.allWhitespace(port) ? null : Long.parseLong(port), chroot, brokerSecurityType,
				trustStoreLocation, trustStorePassword, keyStoreLocation, keyStorePassword, keyStorePrivatekey,
				bootstrapServers, validateSslEndpointHostname, saslMechanism, saslCallback, jaasConfig, enablePoller);

		ret.setSchemaRegistryEndpoint(registry);
		ret.setSchemaRegistryBasicAuth(registryBasicAuth);
		ret.setSchemaRegistrySSLKeystoreLocation(registrySSLKeystoreLocation);
		ret.setSchemaRegistrySSLKeystorePassword(registrySSLKeystorePassword);
		ret.setSchemaRegistrySSLTruststoreLocation(registrySSLTruststoreLocation);
		ret.setSchemaRegistrySSLTruststorePassword(registrySSLTruststorePassword);
		ret.setSchemaRegistrySSLKeystorePrivateKey(registrySSLKeystorePrivateKey);

		// Per-topic settings are gathered into fresh maps and assigned at the end, replacing any
		// maps the constructor set up.
		NodeList children = temp.getChildNodes();
		Map<String, MessageDecoder> keyDecoders = new HashMap<String, MessageDecoder>();
		Map<String, MessageDecoder> messageDecoders = new HashMap<String, MessageDecoder>();
		Map<String, StringType> stringTypes = new HashMap<String, StringType>();
		Map<String, StringType> headerTypes = new HashMap<String, StringType>();
		Map<String, OffsetRequestType> offsetRequestTypes = new HashMap<String, OffsetRequestType>();
		Map<String, String> parentFolders = new HashMap<>();
		if (null != children) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);

				// Element names are matched without regard to case; children with other names are
				// ignored.
				if ("folders".equalsIgnoreCase(child.getNodeName())) {
					NodeList folders = child.getChildNodes();
					List<TopicFolder> topicFolders = new ArrayList<>();
					// Each folder is created with ret as its owner. setFolders must run before the
					// topics element is processed so that findTopicFolder below can see the
					// folders.
					for (int j = 0; j < folders.getLength(); j++) {
						Node folder = folders.item(j);
						String folderName = XMLUtils.getStringAttribute(folder, "name");
						topicFolders.add(new TopicFolder(folderName, ret));
					}
					ret.setFolders(topicFolders);
				} else if ("topics".equalsIgnoreCase(child.getNodeName())) {
					NodeList topics = child.getChildNodes();
					for (int j = 0; j < topics.getLength(); j++) {
						Node topic = topics.item(j);
						String topicName = XMLUtils.getStringAttribute(topic, "name");
						String keyDecoder = XMLUtils.getStringAttribute(topic, "key_decoder");
						String messageDecoder = XMLUtils.getStringAttribute(topic, "message_decoder");
						String stringTypeStr = XMLUtils.getStringAttribute(topic, "string_type");
						String headerTypeStr = XMLUtils.getStringAttribute(topic, "header_type");
						String offsetRequestTypeStr = XMLUtils.getStringAttribute(topic, "offset_request_type");
						String parentName = XMLUtils.getStringAttribute(topic, "parent_folder");

						if (!StringUtils.allWhitespace(stringTypeStr)) {
							StringType stringType = StringType.valueOf(stringTypeStr);
							if (null != stringType)
								stringTypes.put(topicName, stringType);
						}
						if (!StringUtils.allWhitespace(headerTypeStr)) {
							StringType stringType = StringType.valueOf(headerTypeStr);
							if (null != stringType)
								headerTypes.put(topicName, stringType);
						}
						if (!StringUtils.allWhitespace(offsetRequestTypeStr)) {
							OffsetRequestType type = OffsetRequestType.valueOf(offsetRequestTypeStr);
							if (null != type)
								offsetRequestTypes.put(topicName, type);
						}
						// A topic is linked to its parent only when that folder was already read;
						// a folder name that was not read is left out of both the map and the
						// folders' children.
						if (!StringUtils.allWhitespace(parentName)) {
							TopicFolder f = ret.findTopicFolder(parentName);
							if (f != null) {
								parentFolders.put(topicName, parentName);
								f.addChildTopic(topicName);
							}
						}

						// Decoder keys the Environment does not recognise are skipped, so the
						// topic is left with no decoder entry.
						if (null != env.findKeyDecoder(keyDecoder)) {
							keyDecoders.put(topicName, env.findKeyDecoder(keyDecoder));
						}
						if (null != env.findDecoder(messageDecoder)) {
							messageDecoders.put(topicName, env.findDecoder(messageDecoder));
						}

					}

				}
			}
		}
		ret.setKeyDecoders(keyDecoders);
		ret.setMessageDecoders(messageDecoders);
		ret.setStringTypes(stringTypes);
		ret.setHeaderTypes(headerTypes);
		ret.setOffsetRequestTypes(offsetRequestTypes);
		ret.setParentFolders(parentFolders);
		return ret;
	}

}
