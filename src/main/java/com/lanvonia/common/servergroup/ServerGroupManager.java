/*
 * Owns the group tree from its root, plus a map from id to group that lookups and id allocation
 * read. Adding, deleting and moving groups update the tree and map and then notify Environment
 * listeners. The tree is saved as nested group elements carrying id and name attributes under one
 * groups element, and loading rebuilds the tree, replaces the root and registers each loaded group
 * in the map.
 */
package com.lanvonia.common.servergroup;

import com.lanvonia.common.Environment;
import com.lanvonia.common.FileUtils;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.XMLUtils;
import com.lanvonia.model.ServerConnection;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerGroupManager {
	private static final String GROUPS_TAG = "groups";
	private static final String GROUP_TAG = "group";
	private static final String ID_TAG = "id";
	private static final String NAME_TAG = "name";
	private Environment env;
	private ServerGroup root;
	/**
	 * getGroup and getMaxId read only this map, so a group placed in the tree without mapGroup can
	 * neither be found nor counted for new ids.
	 */
	private Map<Long, ServerGroup> map = new HashMap<>();

	public ServerGroupManager(Environment env) {
		this.env = env;
		// The root gets a localized display name and is mapped at once, so id 1 is taken before
		// any addGroup.
		root = new ServerGroup(ServerGroup.ID_ROOT, null, I18NHelper.getUIString("serverstreeitem_name"));
		mapGroup(root);
	}

	public void deleteGroup(ServerGroup g) throws Exception {
		ServerGroup parent = g.getParent();
		if (null != parent) {
			parent.removeChild(g);
		}

		// Listeners are told after the group leaves its parent and before its id leaves the map.
		env.fireServerGroupRemoved(g);
		unmapGroup(g);
	}

	public ServerGroup addGroup(String name, ServerGroup parent) throws Exception {
		// Names must be unique only among siblings; the same name may sit under different parents.
		if (parent.hasChild(name)) {
			throw new Exception(I18NHelper.getUIString("server_group_with_name_exists"));
		}

		// One above the largest mapped id: a map holding 1, 4 and 7 yields 8, and after deleting 7
		// the next id is 7 again.
		long id = getMaxId() + 1;

		ServerGroup g = new ServerGroup(id, parent, name);
		parent.addChild(g);
		mapGroup(g);
		env.fireServerGroupAdded(g);
		return g;
	}

	private long getMaxId() {
		// Starting at 0 means an empty map gives 0, so the first new id would be 1.
		long max = 0;
		for (Long i : map.keySet()) {
			if (i > max) {
				max = i;
			}
		}
		return max;
	}

	private void unmapGroup(ServerGroup g) {
		if (map.containsKey(g.getId())) {
			map.remove(Long.valueOf(g.getId()));
		}
	}

	private void mapGroup(ServerGroup g) {
		map.put(g.getId(), g);
	}

	public ServerGroup getRoot() {
		return root;
	}

	public void move(ServerGroup target, ServerConnection serverConnection) {
		// The connection's current group comes from getServerGroup; listeners fire before
		// setServerGroupId, so during the event the connection still carries its old group id.
		serverConnection.getServerGroup().removeChild(serverConnection);
		target.addChild(serverConnection);
		env.fireServerConnectionMoved(target, serverConnection);
		serverConnection.setServerGroupId(target.getId());
	}

	public void move(ServerGroup target, ServerGroup serverGroup) {
		// The group must have a parent, so the root cannot be moved here; listeners run before
		// setParent, so getParent still returns the old parent during the event.
		serverGroup.getParent().removeChild(serverGroup);
		target.addChild(serverGroup);
		env.fireServerGroupMoved(target, serverGroup);
		serverGroup.setParent(target);
	}

	public ServerGroup getGroup(long id) {
		// Yields null for an id that is not mapped.
		if (map.containsKey(Long.valueOf(id))) {
			return map.get(Long.valueOf(id));
		}
		return null;
	}

	public void saveServerGroups() throws Exception {
		String path = Environment.getServerGroupsFile();
		DocumentBuilderFactory factory = Environment.getDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document xmlDoc = builder.newDocument();
		Element main = xmlDoc.createElement(GROUPS_TAG);
		// Output is one groups element holding a single group element for the root, with subgroups
		// nested recursively beneath it.
		saveGroup(root, main, xmlDoc);
		xmlDoc.appendChild(main);
		Transformer transformer = Environment.getTransformer();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(xmlDoc), new StreamResult(stream));
		// The XML is serialized into memory first and then written to the file in one call.
		FileUtils.writeTextFile(stream.toString(), path);
	}

	/**
	 * Only id, escaped name and subgroups are written; ServerConnection children are not stored in
	 * this file.
	 */
	public static void saveGroup(ServerGroup group, Element parent, Document doc) {
		Element child = doc.createElement(GROUP_TAG);
		child.setAttribute(ID_TAG, group.getId() + "");
		child.setAttribute(NAME_TAG, XMLUtils.escapeName(group.getName()));
		for (ServerGroup temp : group.getChildGroups()) {
			ServerGroupManager.saveGroup(temp, child, doc);
		}
		parent.appendChild(child);
	}

	public void loadServerGroups() throws Exception {
		String path = Environment.getServerGroupsFile();
		String xml = FileUtils.readTextFile(path);
		Document xmlDoc = XMLUtils.convertToDocument(xml);
		NodeList groups = xmlDoc.getElementsByTagName(GROUPS_TAG);
		// Exactly one groups element, with exactly one child node beneath it, is required; any
		// other count throws an Exception with a message.
		if (groups.getLength() > 1) {
			throw new Exception("More than one groups object found");
		}
		if (groups.getLength() < 1) {
			throw new Exception("No groups object found");
		}
		Node groupsNode = groups.item(0);
		NodeList groupNodes = groupsNode.getChildNodes();
		if (groupNodes.getLength() > 1) {
			throw new Exception("More than one root group object found");
		}
		if (groupNodes.getLength() < 1) {
			throw new Exception("No root group object found");
		}

		Node rootGroupNode = groupNodes.item(0);
		// Groups already in the map stay there, and loaded groups overwrite entries that share
		// their ids.
		this.root = loadGroup(rootGroupNode, null, map);
	}

	/**
	 * Children are built and attached before g joins its parent, so sibling order follows document
	 * order, and each group is mapped after its subtree, the root last. Each node needs both id
	 * and name attributes.
	 */
	public static ServerGroup loadGroup(Node node, ServerGroup parentGroup, Map<Long, ServerGroup> map) {
		NamedNodeMap attrs = node.getAttributes();
		String idStr = attrs.getNamedItem(ID_TAG).getNodeValue();
		String name = XMLUtils.unescapeName(attrs.getNamedItem(NAME_TAG).getNodeValue());
		// The id is parsed as an int and then widened to long.
		ServerGroup g = new ServerGroup(Integer.parseInt(idStr), parentGroup, name);
		NodeList childNodes = node.getChildNodes();
		int count = childNodes.getLength();
		for (int index = 0; index < count; index++) {
			Node childNode = childNodes.item(index);
			loadGroup(childNode, g, map);
		}
		if (null != parentGroup) {
			parentGroup.addChild(g);
		}
		map.put(g.getId(), g);
		return g;
	}
}
