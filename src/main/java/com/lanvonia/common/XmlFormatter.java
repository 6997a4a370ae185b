/*
 * Re-indents XML text by parsing it with XMLUtils, which drops whitespace-only text, and then
 * writing it back through a transformer with two-space indentation.
 */
package com.lanvonia.common;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Indents XML text for display.
 */
public class XmlFormatter {

	public static String prettyFormat(String xml) throws Exception {
		Transformer transformer = XMLUtils.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The default JDK transformer reads this property as the number of spaces per level.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(XMLUtils.convertToDocument(xml)), new StreamResult(writer));
		return writer.toString();
	}
}
