package com.lanvonia.common;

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

  protected static String tag = "connections";
  protected List<ServerConnection> connections = new ArrayList<ServerConnection>();
  protected Environment env = Environment.getEnv();

  public List<ServerConnection> getServerConnections() {
    return connections;
  }

  public ServerConnection findConnection(final String name) {
    final List<ServerConnection> drivers = getServerConnections();
    for (ServerConnection desc : drivers) {
      if (desc.getName().equalsIgnoreCase(name)) {
        return desc;
      }
    }
    return null;
  }

  public void sortByName() {
    Collections.sort(connections, new Comparator<ServerConnection>() {
      @Override
      public int compare(final ServerConnection o1, final ServerConnection o2) {
        String str1 = o1.toString().toUpperCase();
        String str2 = o2.toString().toUpperCase();
        return str1.compareTo(str2);
      }
    });
  }

  public ServerConnection findConnection(final Long id) {
    for (ServerConnection desc : getServerConnections()) {
      if (desc.getId().equals(id)) {
        return desc;
      }
    }
    return null;
  }

  public void addConnection(final ServerConnection temp) throws Exception {
    if (findConnection(temp.getName()) != null) {
      throw new Exception("Server Connection with the same name already exists");
    }
    connections.add(temp);
    Environment.getEnv().saveServerConnectionSettings();
    env.fireServerConnectionAdded(temp);
  }

  public void removeConnection(final ServerConnection temp) throws Exception {
    connections.remove(temp);
    if (temp.getServerGroup() != null) {
      temp.getServerGroup().removeChild(temp);
    }
    Environment.getEnv().saveServerConnectionSettings();
    env.fireServerConnectionRemoved(temp);
  }

  public String toXml() throws Exception {
    final Document xmlDoc = XMLUtils.createDocument();
    final Element main = xmlDoc.createElement(tag);

    for (final ServerConnection temp : connections) {
      final Element child = main.getOwnerDocument().createElement("connection");
      child.setAttribute("name", temp.getName());
      child.setAttribute("host", temp.getHost());
      child.setAttribute("chroot", temp.getChroot());
      child.setAttribute("port", temp.getPort() + "");
      child.setAttribute("id", temp.getId().toString());
      child.setAttribute("group", temp.getServerGroupId() + "");
      child.setAttribute("version", temp.getVersion().name());
      child.setAttribute("broker_security_type", temp.getBrokerSecurityType().name());
      child.setAttribute("truststore_location", temp.getTrustStoreLocation());
      child.setAttribute("bootstrap_servers", temp.getBootstrapServers());
      child.setAttribute("sasl_mechanism", temp.getSaslMechanism());
      if (!StringUtils.allWhitespace(temp.getTrustStorePassword())) {
        child.setAttribute("truststore_password", CryptoUtil.encrypt(temp.getTrustStorePassword()));
      }
      child.setAttribute("keystore_location", temp.getKeyStoreLocation());
      if (!StringUtils.allWhitespace(temp.getKeyStorePassword())) {
        child.setAttribute("keystore_password", CryptoUtil.encrypt(temp.getKeyStorePassword()));
      }
      if (!StringUtils.allWhitespace(temp.getKeyStorePrivatekey())) {
        child.setAttribute("keystore_privatekey", CryptoUtil.encrypt(temp.getKeyStorePrivatekey()));
      }
      final Element topicsElement = main.getOwnerDocument().createElement("topics");
      for (String topic : temp.getCustomizedTopics()) {
        final MessageDecoder keyDecoder = temp.getKeyDecoders().get(topic);
        final MessageDecoder messageDecoder = temp.getMessageDecoders().get(topic);
        final StringType stringType = temp.getStringTypes().get(topic);
        final OffsetRequestType offsetRequestType = temp.getOffsetRequestTypes().get(topic);
        final Element topicElement = main.getOwnerDocument().createElement("topic");
        topicElement.setAttribute("name", topic);
        if (null != keyDecoder) {
          topicElement.setAttribute("key_decoder", keyDecoder.key());
        }
        if (null != messageDecoder) {
          topicElement.setAttribute("message_decoder", messageDecoder.key());
        }
        if (null != stringType) {
          topicElement.setAttribute("string_type", stringType.name());
        }
        if (null != offsetRequestType) {
          topicElement.setAttribute("offset_request_type", offsetRequestType.name());
        }
        topicsElement.appendChild(topicElement);
      }
      child.appendChild(topicsElement);

      main.appendChild(child);
    }

    xmlDoc.appendChild(main);
    final Transformer transformer = Environment.getTransformer();

    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
    return stream.toString();
  }

  public void fromXml(final String xml) throws Exception {
    final Document xmlDoc = XMLUtils.convertToDocument(xml);

    final NodeList connectionsNodeList = xmlDoc.getElementsByTagName(tag);
    if (connectionsNodeList.getLength() > 1) {
      throw new Exception("More than one connection object found");
    }
    if (connectionsNodeList.getLength() < 1) {
      throw new Exception("No connection object found");
    }

    // replace the current connections with the ones read from the XML
    connections.clear();

    final Node connectionsNode = connectionsNodeList.item(0);

    final NodeList children = connectionsNode.getChildNodes();
    final int iCount = children.getLength();

    for (int iIndex = 0; iIndex < iCount; iIndex++) {
      final Node child = children.item(iIndex);

      final ServerConnection temp = createConnection(child);
      if (null != temp) {
        connections.add(temp);
      }
    }
  }

  protected ServerConnection createConnection(final Node temp) throws Exception {
    try {
      return createConnectionInt(temp);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  protected ServerConnection createConnectionInt(final Node temp) throws Exception {
    final NamedNodeMap attrs = temp.getAttributes();
    final String name = attrs.getNamedItem("name").getNodeValue();
    final String host = attrs.getNamedItem("host").getNodeValue();
    final String port = attrs.getNamedItem("port").getNodeValue();
    final String trustStoreLocation = XMLUtils.getStringAttribute(temp, "truststore_location");
    String trustStorePassword = XMLUtils.getStringAttribute(temp, "truststore_password");
    final String keyStoreLocation = XMLUtils.getStringAttribute(temp, "keystore_location");
    String keyStorePassword = XMLUtils.getStringAttribute(temp, "keystore_password");
    String keyStorePrivatekey = XMLUtils.getStringAttribute(temp, "keystore_privatekey");
    final String bootstrapServers = XMLUtils.getStringAttribute(temp, "bootstrap_servers");
    final String saslMechanism = XMLUtils.getStringAttribute(temp, "sasl_mechanism");

    String chroot = "/";
    Long id = null;
    Long groupId = 1L;
    BrokerSecurityType brokerSecurityType = BrokerSecurityType.PLAINTEXT;
    ClusterVersion version = ClusterVersion.VERSION_1_0_0;

    if (!StringUtils.allWhitespace(trustStorePassword)) {
      trustStorePassword = CryptoUtil.decrypt(trustStorePassword);
    }
    if (!StringUtils.allWhitespace(keyStorePassword)) {
      keyStorePassword = CryptoUtil.decrypt(keyStorePassword);
    }

    if (!StringUtils.allWhitespace(keyStorePrivatekey)) {
      keyStorePrivatekey = CryptoUtil.decrypt(keyStorePrivatekey);
    }

    if (XMLUtils.hasAttribute(temp, "broker_security_type")) {
      brokerSecurityType =
          BrokerSecurityType.valueOf(XMLUtils.getStringAttribute(temp, "broker_security_type"));
    }

    if (attrs.getNamedItem("chroot") != null) {
      chroot = attrs.getNamedItem("chroot").getNodeValue();
    }

    if (attrs.getNamedItem("group") != null) {
      groupId = new Long(attrs.getNamedItem("group").getNodeValue());
    }

    if (attrs.getNamedItem("id") != null) {
      id = new Long(attrs.getNamedItem("id").getNodeValue());
    }

    if (XMLUtils.hasAttribute(temp, "version")) {
      version = ClusterVersion.valueOf(XMLUtils.getStringAttribute(temp, "version"));
    } else if (BrokerSecurityType.PLAINTEXT != brokerSecurityType) {
      version = ClusterVersion.LATEST;
    }

    final ServerConnection ret =
        new ServerConnection(version, id, groupId, name, host, Long.parseLong(port), chroot,
            brokerSecurityType, trustStoreLocation, trustStorePassword, keyStoreLocation,
            keyStorePassword, keyStorePrivatekey, bootstrapServers, saslMechanism);

    NodeList children = temp.getChildNodes();
    Map<String, MessageDecoder> keyDecoders = new HashMap<String, MessageDecoder>();
    Map<String, MessageDecoder> messageDecoders = new HashMap<String, MessageDecoder>();
    Map<String, StringType> stringTypes = new HashMap<String, StringType>();
    Map<String, OffsetRequestType> offsetRequestTypes = new HashMap<String, OffsetRequestType>();
    if (null != children) {
      for (int i = 0; i < children.getLength(); i++) {
        Node child = children.item(i);
        if ("topics".equalsIgnoreCase(child.getNodeName())) {
          NodeList topics = child.getChildNodes();
          for (int j = 0; j < topics.getLength(); j++) {
            Node topic = topics.item(j);
            final String topicName = XMLUtils.getStringAttribute(topic, "name");
            final String keyDecoder = XMLUtils.getStringAttribute(topic, "key_decoder");
            final String messageDecoder = XMLUtils.getStringAttribute(topic, "message_decoder");
            final String stringTypeStr = XMLUtils.getStringAttribute(topic, "string_type");
            final String offsetRequestTypeStr =
                XMLUtils.getStringAttribute(topic, "offset_request_type");
            if (!StringUtils.allWhitespace(stringTypeStr)) {
              final StringType stringType = StringType.valueOf(stringTypeStr);
              if (null != stringType) {
                stringTypes.put(topicName, stringType);
              }
            }
            if (!StringUtils.allWhitespace(offsetRequestTypeStr)) {
              final OffsetRequestType type = OffsetRequestType.valueOf(offsetRequestTypeStr);
              if (null != type) {
                offsetRequestTypes.put(topicName, type);
              }
            }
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
    ret.setOffsetRequestTypes(offsetRequestTypes);
    return ret;
  }
}
