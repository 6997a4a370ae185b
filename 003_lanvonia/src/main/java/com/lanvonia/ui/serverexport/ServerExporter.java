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

	protected static String MAIN_TAG = "connections";
	protected static String GROUPS_TAG = "groups";
		
	public static ServerExportComposite fromXml(String xml) throws Exception {
		
		Document xmlDoc =  XMLUtils.convertToDocument(xml);
		NodeList driversList = xmlDoc.getElementsByTagName(MAIN_TAG);
		
		List<ServerConnectionExport> exports = new ArrayList<>();
		
		if (driversList.getLength() > 1){
			throw new Exception("More than one connection object found");
		}
		else if (driversList.getLength() < 1){
			throw new Exception("No connection object found");
		}

		ServerGroup root = null;
		Map <Long, ServerGroup> map = new HashMap<>();
	
		
		Node driversNode = driversList.item(0);		
		NodeList children = driversNode.getChildNodes();
		int count = children.getLength();
		for (int i = 0; i < count; i++) {
			Node child = children.item(i);
			if ("connection".equals(child.getNodeName())){
				ServerConnectionExport temp = create(child);
				if (null != temp) {
					exports.add(temp);
				}
			}
			else if ("groups".equalsIgnoreCase(child.getNodeName())) {
				NodeList groupList = child.getChildNodes();
				int groupCount = groupList.getLength();
				for (int j = 0; j < groupCount; j++) {
					Node groupNode = groupList.item(j);
					root =ServerGroupManager.loadGroup(groupNode,null, map);
				}
			}
		}
		
		return new ServerExportComposite(exports, root);
	}
	
	private static ServerConnectionExport create(Node temp) throws Exception {
		String name = XMLUtils.getStringAttribute(temp, "name");
		String host = XMLUtils.getStringAttribute(temp, "host");
		String port = XMLUtils.hasAttribute(temp, "port") ? XMLUtils.getStringAttribute(temp, "port") : "";
		String group = XMLUtils.getStringAttribute(temp, "group");
		Long groupId = XMLUtils.getLongAttribute(temp, "groupId");
		String chroot = XMLUtils.getStringAttribute(temp, "chroot");
		
		String trustStoreLocation = XMLUtils.getStringAttribute(temp, "truststore_location");
		String trustStorePassword = XMLUtils.getStringAttribute(temp, "truststore_password");
		String keyStoreLocation = XMLUtils.getStringAttribute(temp, "keystore_location");
		String keyStorePassword = XMLUtils.getStringAttribute(temp, "keystore_password");
		String keyStorePrivatekey = XMLUtils.getStringAttribute(temp, "keystore_privatekey");
		String bootstrapServers = XMLUtils.getStringAttribute(temp, "bootstrap_servers");
		String saslMechanism = XMLUtils.getStringAttribute(temp, "sasl_mechanism");
		String jaasConfig= XMLUtils.getStringAttribute(temp, "jaas_config");

		ClusterVersion clusterVersion= null;
		BrokerSecurityType brokerSecurityType = null;

		boolean enablePoller = true;

		// Defaults are kept when the attribute is missing from the file
		boolean validateSslEndpointHostname = true;

		if(XMLUtils.hasAttribute(temp, "enable_poller")) {
			enablePoller = XMLUtils.getBooleanAttribute(temp, "enable_poller");
		}
		
		if(XMLUtils.hasAttribute(temp, "validate_ssl_endpoint_hostname")) {
			validateSslEndpointHostname = XMLUtils.getBooleanAttribute(temp, "validate_ssl_endpoint_hostname");
		}

		if(XMLUtils.hasAttribute(temp, "version")) {
			clusterVersion = ClusterVersion.valueOf(XMLUtils.getStringAttribute(temp, "version"));
		}

		if (XMLUtils.hasAttribute(temp, "broker_security_type")) {
			brokerSecurityType  = BrokerSecurityType.valueOf(XMLUtils.getStringAttribute(temp, "broker_security_type"));
		}

		return new ServerConnectionExport(name, group, groupId, host, port, chroot, trustStoreLocation,
				trustStorePassword, keyStoreLocation, keyStorePassword, keyStorePrivatekey, bootstrapServers,
				validateSslEndpointHostname, saslMechanism, jaasConfig, clusterVersion, brokerSecurityType, enablePoller);
	}
	
	public static String toXml(List<ServerConnectionExport> servers) throws Exception {
		Document xmlDoc = XMLUtils.createDocument();
		Element main = xmlDoc.createElement(MAIN_TAG);

		for (ServerConnectionExport temp : servers) {		

			Element child = main.getOwnerDocument().createElement("connection");
			child.setAttribute("name", temp.getName());
			child.setAttribute("host", temp.getHost());
			child.setAttribute("port", StringUtils.allWhitespace(temp.getPort()) ? "" : temp.getPort());
			child.setAttribute("group", temp.getGroup());
			child.setAttribute("groupId", temp.getGroupId() + "");
			child.setAttribute("chroot", temp.getChroot());
			child.setAttribute("truststore_location", temp.getTrustStoreLocation());
			child.setAttribute("truststore_password", temp.getTrustStorePassword());
			child.setAttribute("keystore_location", temp.getKeyStoreLocation());
			child.setAttribute("keystore_password", temp.getKeyStorePassword());
			child.setAttribute("keystore_privatekey", temp.getKeyStorePrivatekey());
			child.setAttribute("bootstrap_servers", temp.getBootstrapServers());
			child.setAttribute("sasl_mechanism", temp.getSaslMechanism());
			child.setAttribute("jaas_config", temp.getJaasConfig());

			if (null != temp.getVersion()){
				child.setAttribute("version", temp.getVersion().name());
			}

			if (null != temp.getBrokerSecurityType()){
				child.setAttribute("broker_security_type", temp.getBrokerSecurityType().name());
			}

			main.appendChild(child);
		}
		
		Element groups = xmlDoc.createElement(GROUPS_TAG);
		
		ServerGroupManager manager = Environment.getEnv().getServerGroupManager();	
		ServerGroup root = manager.getRoot();
		ServerGroupManager.saveGroup(root, groups, xmlDoc);
		
		main.appendChild(groups);
		
		xmlDoc.appendChild(main);
		
		Transformer transformer = Environment.getTransformer();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
		
		return stream.toString();
	}
}
