/*
 * A node in a tree of named groups whose single child list mixes subgroups and ServerConnection
 * objects; typed views are built by filtering that list with instanceof on each call. The parent
 * link lets path() walk upward, while the child list drives the recursive downward searches and
 * the collection of connections. A group counts as root only by having id ID_ROOT.
 */
package com.lanvonia.common.servergroup;

import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ServerConnection;

import java.util.ArrayList;
import java.util.List;

public class ServerGroup {
	public static final long ID_UNDEF = -1;
	public static final long ID_ROOT = 1;

	private long id;
	private String name;
	/**
	 * Keeps insertion order, and getChildren hands out this live list, so changes made by callers
	 * alter the group itself.
	 */
	private List<Object> children = new ArrayList<>();
	/**
	 * Null for a top-level group, which is where path() stops recursing.
	 */
	private ServerGroup parent;

	public ServerGroup(long id, ServerGroup parent, String name) {
		this.id = id;
		this.parent = parent;
		this.name = name;
	}

	public void setParent(ServerGroup parent) {
		this.parent = parent;
	}

	public ServerGroup getParent() {
		return parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

	public boolean isRoot() {
		// Depends only on the id being 1, not on the parent being null.
		return ID_ROOT == (getId());
	}

	public List<Object> getChildren() {
		return children;
	}

	/**
	 * contains uses equals, so an entry equal to one already present is ignored; for subgroups
	 * that means same id and equal children.
	 */
	public void addChild(Object o) {
		if (!children.contains(o)) {
			children.add(o);
		}
	}

	public void removeChild(Object o) {
		if (children.contains(o)) {
			children.remove(o);
		}
	}

	/**
	 * Name and parent are ignored, so two empty groups with id 5 but different names compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ServerGroup that = (ServerGroup) o;

		if (id != that.id)
			return false;
		if (children != null ? !children.equals(that.children) : that.children != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the id; equal groups still share a hash because
		// equality requires equal ids.
		return (int) id;
	}

	public List<ServerGroup> getChildGroups() {
		List<ServerGroup> ret = new ArrayList<>();
		for (Object o : getChildren()) {
			if (o instanceof ServerGroup) {
				ret.add((ServerGroup) o);
			}
		}
		return ret;
	}

	/**
	 * Depth-first: this group's own connections come first, then each subgroup's full list in
	 * child order.
	 */
	public List<ServerConnection> getAllServerConnections() {
		List<ServerConnection> ret = new ArrayList<>(getServerConnections());
		for (ServerGroup g : getChildGroups()) {
			ret.addAll(g.getAllServerConnections());
		}
		return ret;
	}

	public List<ServerConnection> getServerConnections() {
		List<ServerConnection> ret = new ArrayList<>();
		for (Object o : getChildren()) {
			if (o instanceof ServerConnection) {
				ret.add((ServerConnection) o);
			}
		}
		return ret;
	}

	/**
	 * Only subgroups are checked, through StringUtils.safeEquals, whereas findChildByName calls
	 * equals on each child's name.
	 */
	public boolean hasChild(String name) {
		for (ServerGroup g : getChildGroups()) {
			if (StringUtils.safeEquals(name, g.getName())) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		return getChildren().isEmpty();
	}


	public ServerGroup findChildByName(String name) {
		for (ServerGroup temp : getChildGroups()) {
			if (temp.getName().equals(name))
				return temp;
		}
		return null;
	}

	public ServerGroup findDescendantById(Long id) {
		// A null id never matches here or in any descendant, so the result is null; otherwise the
		// Long is unboxed for the comparison.
		if (null != id && getId() == id)
			return this;
		for (ServerGroup temp : getChildGroups()) {
			ServerGroup found = temp.findDescendantById(id);
			if (null != found)
				return found;
		}
		return null;
	}

	/** The groups from the root down to this one. */
	public List<ServerGroup> path() {
		// Recursing to the top first orders the list root first: root → A → B yields [root, A, B].
		List<ServerGroup> ret = null == parent ? new ArrayList<>() : parent.path();
		ret.add(this);
		return ret;
	}
}
