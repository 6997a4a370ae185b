/*
 * Builds and parses DOM documents, writes them back as indented text and reads attributes as
 * strings, longs or booleans. Parsing rejects any DOCTYPE declaration and strips whitespace-only
 * text nodes, so reading code sees only element content. convertToText adds indentation back when
 * writing.
 */
package com.lanvonia.common;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOM helpers for the settings files.
 */
public class XMLUtils {

	public static Document createDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/**
	 * Parses the text; text nodes of whitespace only (indentation) are dropped.
	 */
	public static Document convertToDocument(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With this Xerces feature set, any input that contains a DOCTYPE declaration fails with a
		// parse exception.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// A DefaultHandler ignores warnings and recoverable errors instead of printing them to
		// standard error; fatal errors still throw.
		builder.setErrorHandler(new DefaultHandler());
		Document doc = builder.parse(new InputSource(new StringReader(xml)));
		removeWhitespace(doc.getDocumentElement());
		return doc;
	}

	private static void removeWhitespace(Node node) {
		NodeList children = node.getChildNodes();
		// Walks the children backwards because the NodeList is live, so removing a child does not
		// shift the indexes still to be visited.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			// Spaces and newlines between elements are removed. Text containing any other
			// character is kept whole, and every other node is searched recursively.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty())
				node.removeChild(child);
			else
				removeWhitespace(child);
		}
	}

	public static Transformer newTransformer() throws Exception {
		return TransformerFactory.newInstance().newTransformer();
	}

	public static String convertToText(Document doc) throws Exception {
		Transformer transformer = newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	public static boolean hasAttribute(Node node, String name) {
		return null != node.getAttributes() && null != node.getAttributes().getNamedItem(name);
	}

	public static String getStringAttribute(Node node, String name) {
		return hasAttribute(node, name) ? node.getAttributes().getNamedItem(name).getNodeValue() : null;
	}

	public static Long getLongAttribute(Node node, String name) {
		String value = getStringAttribute(node, name);
		// A missing or empty attribute gives null, and a non-numeric value throws
		// NumberFormatException.
		return null == value || value.isEmpty() ? null : Long.valueOf(value);
	}

	public static boolean getBooleanAttribute(Node node, String name) {
		// Only true, in any case, gives true; a missing attribute gives false.
		return Boolean.parseBoolean(getStringAttribute(node, name));
	}

	/**
	 * Attribute values hold any text; the DOM escapes it when written.
	 */
	public static String escapeName(String name) {
		return name;
	}

	public static String unescapeName(String name) {
		return name;
	}
}
