/*
 * Keeps a named folder of one server connection that groups topics by name: it stores topic names
 * rather than Topic objects, and looks a name up through the connection when a topic is asked for
 * by position. Deleting first drops the folder from the connection's folder collection, then fires
 * a folder-removed event through the environment.
 */
package com.lanvonia.common.topicfolder;

import com.lanvonia.common.Environment;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicFolder
{
	private String           name;
	private ServerConnection serverConnection;
	private Environment      env;
	private List<String>     children;

	public TopicFolder(String name, ServerConnection serverConnection)
	{
		this.name = name;
		this.serverConnection = serverConnection;
		env = Environment.getEnv();
		children = new ArrayList<>();
	}

	public void deleteFolder()
	{
		serverConnection.getFolders().remove(this);
		env.fireTopicFolderRemoved(this);
	}

	public void setName(String name)
	{
		this.name = name;

	}

	public String getName()
	{
		return name;
	}

	public ServerConnection getServerConnection()
	{
		return serverConnection;
	}

	public String toString()
	{
		return name;
	}

	public Boolean isEmpty()
	{
		return children.isEmpty();
	}

	public void addChildTopic(String topicName)
	{
		children.add(topicName);
	}

	/**
	 * Names may be added more than once; List.remove drops only the first match, so a duplicate
	 * name stays listed.
	 */
	public void removeChild(Topic topic)
	{
		if (children.contains(topic.getName()))
		{
			children.remove(topic.getName());
		}
	}

	/**
	 * Returns the live list itself, so a caller that adds or removes names changes this folder.
	 */
	public List<String> getChildren()
	{
		return children;
	}

	public Topic getTopicAt(int index)
	{
		// An index outside the list makes children.get throw; the catch turns that, or any failure
		// in findTopic, into a printed stack trace and a null result.
		try
		{
			String name = children.get(index);

			// let's double check the name
			if (StringUtils.allWhitespace(name))
			{
				return null;
			}
			else
			{
				return this.serverConnection.findTopic(name);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
}
