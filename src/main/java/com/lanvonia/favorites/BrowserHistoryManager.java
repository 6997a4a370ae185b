/*
 * Keeps a process-wide list of browser history nodes, newest first and capped at twenty, and saves
 * it to or loads it from an XML file of item elements. Every method synchronizes on the class, so
 * only one thread changes the shared list at a time.
 */
package com.lanvonia.favorites;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lanvonia.common.FileUtils;
import com.lanvonia.common.XMLUtils;

/**
 * The objects last shown in the browser, newest first, kept in browserhistory.xml.
 */
public class BrowserHistoryManager {

	private static final int MAX_ITEMS = 20;

	private static final List<FavoritesNode> items = new ArrayList<>();

	public static synchronized void addHistoryItem(FavoritesNode node) {
		if (null == node)
			return;
		// Any entry with an equal user object is removed before the new node goes first, so
		// revisiting an object moves it to the top instead of duplicating it.
		items.removeIf(temp -> temp.getUserObject().equals(node.getUserObject()));
		items.add(0, node);
		// After an insert into a full list there are 21 entries, and the last, oldest one is
		// dropped.
		while (items.size() > MAX_ITEMS)
			items.remove(items.size() - 1);
	}

	public static synchronized List<FavoritesNode> getHistoryItems() {
		return new ArrayList<>(items);
	}

	public static synchronized void save(File file) throws Exception {
		Document doc = XMLUtils.createDocument();
		Element main = doc.createElement("history");
		for (FavoritesNode node : items) {
			Element child = doc.createElement("item");
			child.setAttribute("type", node.getType() + "");
			child.setAttribute("object", node.getUserObject().toString());
			child.setAttribute("name", node.getToolTip());
			main.appendChild(child);
		}
		doc.appendChild(main);
		FileUtils.writeTextFile(XMLUtils.convertToText(doc), file.getAbsolutePath());
	}

	public static synchronized void load(File file) throws Exception {
		// The list is emptied first, so a missing file leaves an empty history.
		items.clear();
		if (!file.isFile())
			return;
		NodeList nodes = XMLUtils.convertToDocument(FileUtils.readTextFile(file.getAbsolutePath()))
				.getElementsByTagName("item");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			items.add(new FavoritesNode(null, Integer.parseInt(XMLUtils.getStringAttribute(node, "type")),
					XMLUtils.getStringAttribute(node, "object"), XMLUtils.getStringAttribute(node, "name")));
		}
	}
}
