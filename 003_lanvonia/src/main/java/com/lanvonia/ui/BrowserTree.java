package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.EnvironmentChangeListener;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.favorites.FavoritesDatabaseObject;
import com.lanvonia.favorites.FavoritesNode;
import com.lanvonia.model.Broker;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.TreeUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class BrowserTree extends JTree implements EnvironmentChangeListener,TreeSelectionListener
{
	private DefaultMutableTreeNode root;
	private Object popupObject = null;
	private MainFrame parentFrame;
	private Environment env;

	public BrowserTree(MainFrame parent,DefaultMutableTreeNode root,TreeSelectionModel selectionModel)
	{
		super(root) ;
		
		this.root = root;
		parentFrame = parent;
		env = Environment.getEnv();
		
		env.addChangeListener(this);
		
		if (null != selectionModel)
			setSelectionModel(selectionModel);
		addTreeSelectionListener(this);
		setRootVisible(false);
		setShowsRootHandles(true);
		
		getSelectionModel().setSelectionMode(javax.swing.tree.DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		
		// Draw angled lines between the tree nodes
		putClientProperty("JTree.lineStyle","Angled");
		
		// Set a custom renderer for the tree
		setCellRenderer(new BrowserTreeRenderer());
		
		// Build the root item with all of the groups etc
		addGroup(env.getServerGroupManager().getRoot(),root);
				
		// Create the mouse event listener to display menus
		MouseListener ml = new MouseAdapter() {
			public void mousePressed(MouseEvent event) {showPopup(event);}
			public void mouseReleased(MouseEvent event) {showPopup(event);}
		};
		addMouseListener(ml);
		
		// load the children of a node lazily when it is expanded
		addTreeExpansionListener(new TreeExpansionListener() {
			public void treeCollapsed(TreeExpansionEvent e) {}
			public void treeExpanded(TreeExpansionEvent event) {
				expandTree(event);
			}});
	}
	
	
	/**
	 * Expands the tree on-demand, loading the children of the expanded node
	 * @param e the expansion event
	 */
	private void expandTree(TreeExpansionEvent e)
	{
		try 
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (node instanceof BrowserTreeItem && ((BrowserTreeItem)node).isExpanded()) {
				return;
			}
			else if (node instanceof BrokerContainerTreeItem) {
				expandBrokerContainer((BrokerContainerTreeItem) node);
			}
			else if (node instanceof PartitionContainerTreeItem) {
				expandPartitionContainer((PartitionContainerTreeItem) node);
			}
			else if (node instanceof TopicContainerTreeItem) {
				expandTopicContainer((TopicContainerTreeItem) node);
			}
			else if (node instanceof TopicTreeItem) {
				expandTopic((TopicTreeItem) node);
			}
			else if (node instanceof ConsumerContainerTreeItem) {
				expandConsumerContainer((ConsumerContainerTreeItem) node);
			}
			else if (node instanceof ServerConnectionTreeItem) {
				expandServerConnection((ServerConnectionTreeItem)node);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(parentFrame, ex, "browsertree_error_expanding_title");
			return;
		}
		finally 
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	
		}
	}

	private void expandPartitionContainer(PartitionContainerTreeItem parent) throws Exception
	{
		if (parent.isExpanded()) return;
		
		Topic topic = (Topic)parent.getUserObject();

		List<Partition> partitions = topic.getPartitions(false);
		parent.setExpanded(true);
		for (Partition partition : partitions)
			partitionAdded(parent,topic,partition);
	}

	
	/*
	 * grabs all brokers for a broker container
	 */
	void expandBrokerContainer(BrokerContainerTreeItem parent) throws Exception
	{
		if (parent.isExpanded()) return;
		ServerConnection conn = (ServerConnection)parent.getUserObject();
		if (!conn.isConnected())
			conn.connect();
		List<Broker> brokers = conn.getBrokers(false);
		for (Broker temp : brokers)
			brokerAdded(temp);
		
		if (brokers.size() > 0)
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		
		parent.setExpanded(true);
	}

	/*
	 * Expands a topic to get the partitions
	 */
	void expandTopic(TopicTreeItem parent) throws Exception
	{
		if (parent.isExpanded()) return;
		Object temp = parent.getUserObject();
		parent.add(new PartitionContainerTreeItem(this,temp));
		((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		
		parent.setExpanded(true);
	}
	
	/**
	 * grabs the topics for a server connection
	 * @throws Exception 
	 */
	void expandTopicContainer(TopicContainerTreeItem parent) throws Exception
	{
		if (parent.isExpanded()) return;
		ServerConnection conn= (ServerConnection)parent.getUserObject();
		if (!conn.isConnected())
			conn.connect();
		List<Topic> topics = conn.getTopics(false);
		for (Topic temp : topics)
			topicAdded(temp);

		if (topics.size() > 0) 
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

		parent.setExpanded(true);
	}
	
	void expandConsumerContainer(ConsumerContainerTreeItem parent) throws Exception
	{
		if (parent.isExpanded()) return;
		ServerConnection conn = (ServerConnection)parent.getUserObject();
		if (!conn.isConnected())
			conn.connect();
		List<Consumer> consumers = conn.getConsumers(false);
		for (Consumer temp : consumers)
			consumerAdded(temp);

		if (consumers.size() > 0) 
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);

		parent.setExpanded(true);			
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		parentFrame.browserTreeSelectionChanged();
	}

	private boolean expandServerConnection(ServerConnectionTreeItem parent)
	{
		if (parent.isExpanded()) return true;
			
		ServerConnection temp = (ServerConnection)parent.getUserObject();

		if (!temp.isConnected()) {
			if (false == connectServerConnection(temp))
				return false;
		}
		return true;
	}
		
	private boolean connectServerConnection(ServerConnection temp) {
		if (null == temp)
			return false;
		try {
			if (temp.isConnected()) {
				temp.disconnect();
				return true;
			}
			else {
				return connect(temp);
			}
		}
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
		}
		return false;
	}
	
	protected boolean connect(ServerConnection temp) throws Exception {
		return connect(parentFrame,temp);
	}
	
	public static boolean connect(Frame parent,ServerConnection temp) throws Exception
	{				
		AsyncConnectionDialog dialog = new AsyncConnectionDialog(parent,temp);
		dialog.show(temp);
		if (dialog.getException() != null) throw dialog.getException(); 
		return dialog.connected();
	}
	
	protected void initSelection()
	{
		ServersTreeItem servers = (ServersTreeItem)root.getFirstChild();
		if (servers.getChildCount() > 0)
		{
			expandPath(new TreePath(servers.getPath()));
			setSelectionPath(new TreePath(servers.getPath()));
		}
	}
	
	/**
	 * Looks through the tree for a DatabaseObject that matches obj and if found,
	 * scrolls it to the visibility and selects it
	 * @param obj The database object to search for
	 */
	public void selectTreeObject(Object obj)
	{
		DefaultMutableTreeNode temp = findNode(root,obj);
		if (null != temp) {
			TreePath path = new TreePath(temp.getPath());
			setSelectionPath(path);
			scrollPathToVisible(path);
			// retry if the selection did not take
			if (null == getSelectionPath())
			{
				setSelectionPath(path);
				scrollPathToVisible(path);
			}
		}
	}
	
	public static DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent,Object obj)
	{
		return TreeUtils.findTreeNode(parent, obj);
	}
	
	DefaultMutableTreeNode getSelectedNode()
	{
		TreePath path = getSelectionModel().getSelectionPath();
		DefaultMutableTreeNode node = null;
		if (null != path)
			node = (DefaultMutableTreeNode)path.getLastPathComponent();
		return node;
	}
	
	public Object getSelectedUserObject()
	{
		DefaultMutableTreeNode node = getSelectedNode();
		if (null != node)
			return node.getUserObject();
		return null;
	}
	
	public void close()
	{
		if (null != env)
			env.removeChangeListener(this);
	}
	
	public void showPopup(MouseEvent event) {

		if (event.isPopupTrigger()) 
		{
		    // because righclicking on an area in the tree does not change the selection in 
			// the tree, we first need to change the selection before building the menu.
			int row = getRowForLocation(event.getX(), event.getY());
			setSelectionInterval(row,row);

			DefaultMutableTreeNode node = null;
			TreePath path = getSelectionModel().getSelectionPath();
			Object userObject = null;
			if (null != path)
				node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if (null != node)
				userObject = node.getUserObject();
			if (null != userObject)
				buildMenu(userObject,node,event);
		 }
			
	}

	private void disconnectAll()
	{
		try 
		{
			ServerGroup g = (ServerGroup)popupObject;
			for (ServerConnection conn : g.getServerConnections())
				if (conn.isConnected()) 
					conn.disconnect();
		}
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
		}
	}

	private void connectAll()
	{
		try
		{
			ServerGroup g = (ServerGroup)popupObject;
			for (ServerConnection conn : g.getServerConnections())
				if (!conn.isConnected())
					connect(conn);
		}
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
		}
	}
	
	private void addServerGroup()
	{
		parentFrame.addServerGroup((ServerGroup)popupObject);
	}
	
	private void deleteGroup()
	{
		ServerGroup g = (ServerGroup)popupObject;
		ServerGroup parent = g.getParent();
		parentFrame.deleteServerGroup(g);
		if (null != parent)
			selectTreeObject(parent);
	}
	
	private void renameGroup()
	{
		ServerGroup g = (ServerGroup)popupObject;
		String old = g.getName();
		parentFrame.renameServerGroup(g);
		if (!StringUtils.safeEquals(old,g.getName()))
			 ((DefaultTreeModel)getModel()).nodeStructureChanged(getSelectedNode());
	}
	
	private void exportServerConnections()
	{
		ServerGroup serverGroup = (ServerGroup)popupObject;
		parentFrame.exportServerConnections(serverGroup);
	}
	
	private void importServerConnections()
	{
		ServerGroup serverGroup = (ServerGroup)popupObject;
		parentFrame.importServerConnections(serverGroup);
	}

	private void addServerConnection()
	{
		ServerGroup serverGroup = (ServerGroup)popupObject;
		AddServerConnectionDialog dialog = new AddServerConnectionDialog(parentFrame,true,serverGroup);
		dialog.setVisible(true);		
	}
	
	private boolean reconnectServerConnection(ServerConnection temp) {
		if (null == temp)
			return false;
		
		try {
			if (temp.isConnected()) {
				temp.disconnect();
			}
			return connect(temp);
		}
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
		}
		
		return false;
	}
	
	private void exportServerConnection(ServerConnection temp) {
		parentFrame.exportServerConnection(temp);
	}
	
	private boolean cloneServerConnection(ServerConnection temp)
	{
		if (null == temp)
			return false;
		try 
		{
			if (temp.isConnected())
				throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));
			ServerConnection conn = temp.cloneConnection();
			selectTreeObject(conn);
			return true;
		}
		catch (Exception ex) 
		{
			MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
		}
		return false;
	}
	
	private void deleteServerConnection()
	{
		parentFrame.deleteServerConnection((ServerConnection)popupObject);
	}
	
	private void addGroup(ServerGroup group,DefaultMutableTreeNode parent)
	{
		ServersTreeItem serversTreeItem = new ServersTreeItem(group);
		parent.add(serversTreeItem);
		for (ServerGroup temp : group.getChildGroups())
			addGroup(temp,serversTreeItem);
		
		for (ServerConnection serverConnection: group.getServerConnections()) {
			addServerConnection(serverConnection,serversTreeItem);
			if (serverConnection.isConnected())
				serverConnectionConnected(serverConnection);
		}
		
		((DefaultTreeModel)getModel()).nodeStructureChanged(parent);				
	}
	
	private void addServerConnection(ServerConnection temp,DefaultMutableTreeNode parent)
	{
		ServerConnectionTreeItem newItem = new ServerConnectionTreeItem(temp);
		parent.add(newItem);
	}
	
	@Override
	public void serverConnectionConnected(ServerConnection temp) 
	{
		BrowserTreeItem parent = (BrowserTreeItem)findNode(root,temp);
		if (null != parent && parent.getChildCount() <= 0)
		{
			parent.add(new BrokerContainerTreeItem(this,temp));
			parent.add(new TopicContainerTreeItem(this,temp));
			parent.add(new ConsumerContainerTreeItem(this,temp));
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
			parent.setExpanded(true);
			revalidate();
			repaint();						
		}
	}

	@Override
	public void brokerDeleted(Broker temp) {
		objectDeleted(temp);
	}

	@Override
	public void brokerAdded(Broker temp) 
	{
		ServerConnection conn = temp.getServerConnection();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)findTreeNode(root,BrokerContainerTreeItem.class,conn);
		if (null != parent)
		{
			boolean wasEmpty = (parent.getChildCount() < 1);
			if (wasEmpty || null == findTreeNode(parent,BrokerTreeItem.class,temp))
			{
  				BrokerTreeItem newItem = new BrokerTreeItem(this,temp);
				parent.add(newItem);
			}
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		}
	}

	@Override
	public void topicDeleted(Topic temp) {
		objectDeleted(temp);
	}

	@Override
	public void topicAdded(Topic temp) 
	{
		ServerConnection conn = temp.getServerConnection();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)findTreeNode(root,TopicContainerTreeItem.class,conn);
		if (null != parent)
		{
			boolean wasEmpty = (parent.getChildCount() < 1);
			if (wasEmpty || null == findTreeNode(parent,TopicTreeItem.class,temp))
			{
				TopicTreeItem newItem = new TopicTreeItem(this,temp,true);
				parent.add(newItem);
			}
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		}		
	}

	@Override
	public void consumerDeleted(Consumer temp) {
		objectDeleted(temp);
	}

	@Override
	public void consumerAdded(Consumer temp) 
	{
		ServerConnection conn = temp.getServerConnection();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)findTreeNode(root,ConsumerContainerTreeItem.class,conn);
		if (null != parent)
		{
			boolean wasEmpty = (parent.getChildCount() < 1);
			if (wasEmpty || null == findTreeNode(parent,ConsumerTreeItem.class,temp))
			{
				ConsumerTreeItem newItem = new ConsumerTreeItem(this,temp);
				parent.add(newItem);
			}
			((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
		}		
	}

	@Override
	public void serverConnectionAdded(ServerConnection temp) 
	{
		ServerGroup g = (ServerGroup)temp.getServerGroup();
		ServersTreeItem servers = (ServersTreeItem)findNode(root,g);
		addServerConnection(temp,servers);
		((DefaultTreeModel)getModel()).nodeStructureChanged(servers);
	}

	@Override
	public void serverConnectionRemoved(ServerConnection temp) {
		objectDeleted(temp);
	}

	@Override
	public void serverGroupAdded(ServerGroup temp) 
	{
		ServerGroup parent = temp.getParent();
		DefaultMutableTreeNode parentNode = findNode(root,parent);
		if (null != parentNode)
		{
			ServersTreeItem t = new ServersTreeItem(temp);
			parentNode.add(t);
			((DefaultTreeModel)getModel()).nodeStructureChanged(parentNode);
		}
	}

	@Override
	public void serverGroupRemoved(ServerGroup temp) {
		objectDeleted(temp);
	}

	@Override
	public void serverGroupMoved(ServerGroup target, ServerGroup group) 
	{				
		DefaultMutableTreeNode mover = findNode(root,group);
		DefaultMutableTreeNode newParent = findNode(root,target);		
		DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode)mover.getParent();
		move(mover,newParent,oldParent);
	}
	
	/* move tree item around and set the selection */
	private void move(DefaultMutableTreeNode mover,DefaultMutableTreeNode newParent,DefaultMutableTreeNode oldParent) {
		if (null != mover)
		{
			if (null != oldParent) {
				oldParent.remove(mover);
				((DefaultTreeModel)getModel()).nodeStructureChanged(oldParent);
			}
			if (null != newParent) {
				newParent.add(mover);
				((DefaultTreeModel)getModel()).nodeStructureChanged(newParent);
				expandPath(new TreePath(newParent.getPath()));
			}
			TreeUtils.setSelectedNode(this, mover);
		}
	}

	@Override
	public void serverConnectionMoved(ServerGroup target, ServerConnection serverConnection) 
	{
		DefaultMutableTreeNode mover = findNode(root,serverConnection);
		DefaultMutableTreeNode newParent = findNode(root,target);
		DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode)mover.getParent();
		move(mover,newParent,oldParent);
	}
	
	public void objectDeleted(Object temp) {
		DefaultMutableTreeNode deletedNode = findNode(root,temp);
		if (null != deletedNode)
		{
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)deletedNode.getParent();
			if (null != parent)
			{
				parent.remove(deletedNode);
				((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
			}
		}
	}
	
	@Override
	public void serverConnectionDisconnected(ServerConnection temp)
	{
		DefaultMutableTreeNode node = findNode(root,temp);
		if (null != node)
		{
			node.removeAllChildren();
			((DefaultTreeModel)getModel()).nodeStructureChanged(node);
			if (node instanceof BrowserTreeItem)
				((BrowserTreeItem)node).setExpanded(false);
		}
		revalidate();
		repaint();
	}
	
	@Override
	public void partitionAdded(Topic topic, Partition partition) {
		DefaultMutableTreeNode parent = findTreeNode(root,PartitionContainerTreeItem.class,topic);
		partitionAdded(parent,topic,partition);
	}
	
	@Override
	public void partitionDeleted(Topic topic, Partition partition) {
		DefaultMutableTreeNode parent = findTreeNode(root,PartitionContainerTreeItem.class,topic);
		if (null != parent)
		{
			DefaultMutableTreeNode deletedNode = findTreeNode(parent,PartitionTreeItem.class,partition);
			if (deletedNode != null)
			{
				parent.remove(deletedNode);
				((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
			}
		}
	}
	
	private void partitionAdded(DefaultMutableTreeNode parent, Topic topic, Partition partition) 
	{
		if (null != parent && parent instanceof BrowserTreeItem)
		{
			if (!((BrowserTreeItem)parent).isExpanded())
				return;
			if (null == findTreeNode(parent,PartitionTreeItem.class,partition))
			{
				parent.add(new PartitionTreeItem(this,topic,partition));
				((DefaultTreeModel)getModel()).nodeStructureChanged(parent);
			}
		}
	}
  	
	/**
	 * breadth-first search for the tree node that matches the specified user object and is
	 * exactly of class klass
	 */
	public DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode start,Class klass,Object userObject)
	{
		Enumeration nodes = start.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode temp = (DefaultMutableTreeNode)nodes.nextElement();
			Object userObj = temp.getUserObject();
			if (null != userObj && userObj.equals(userObject) && temp.getClass().equals(klass))
				return temp;
		}
		return null;
	}
	
	/**
	 * Builds and shows the popup menu for the clicked node
	 */
	private void buildMenu(Object userObject,DefaultMutableTreeNode node,MouseEvent event)
	{
		popupObject = userObject;
		
		if (node instanceof ServerConnectionTreeItem && userObject instanceof ServerConnection)
		{
			ServerConnection temp = (ServerConnection)userObject;
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem deleteConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deleteconnection"));
			deleteConnectionItem.addActionListener(ev -> deleteServerConnection());
			JMenuItem connectConnectionItem;
			if (temp.isConnected())
				connectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_disconnectconnection"));
			else
				connectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_connectconnection"));
			connectConnectionItem.addActionListener(ev -> connectServerConnection((ServerConnection)popupObject));
			JMenuItem exportConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_exportconnection"));
			exportConnectionItem.addActionListener(ev -> exportServerConnection((ServerConnection)popupObject));
			JMenuItem reconnectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));
			reconnectConnectionItem.addActionListener(ev -> reconnectServerConnection((ServerConnection)popupObject));
			JMenuItem cloneConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_cloneconnection"));
			cloneConnectionItem.addActionListener(ev -> cloneServerConnection((ServerConnection)popupObject));
			
			popMenu.add(cloneConnectionItem);
			popMenu.add(deleteConnectionItem);
			popMenu.add(exportConnectionItem);
			
			popMenu.addSeparator();
			
			popMenu.add(connectConnectionItem);
			popMenu.add(reconnectConnectionItem);
			
			popMenu.show(this,event.getX(),event.getY());
		}
		else if (node instanceof BrokerContainerTreeItem)
		{
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
			refreshItem.addActionListener(ev -> refreshBrokers());
			popMenu.add(refreshItem);
			popMenu.show(this,event.getX(),event.getY());			
		}
		else if (node instanceof PartitionContainerTreeItem)
		{
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
			refreshItem.addActionListener(ev -> refreshPartitions());
			popMenu.add(refreshItem);
			popMenu.show(this,event.getX(),event.getY());			
		}
		else if (node instanceof TopicContainerTreeItem)
		{
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
			refreshItem.addActionListener(ev -> refreshTopics());
			popMenu.add(refreshItem);
			JMenuItem createItem = new JMenuItem(I18NHelper.getUIString("commonui_create_topic"));
			createItem.addActionListener(ev -> createTopic());
			popMenu.add(createItem);
			popMenu.show(this,event.getX(),event.getY());			
		}
		else if (node instanceof ConsumerTreeItem)
		{
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
			deleteItem.addActionListener(ev -> deleteConsumer());
			popMenu.add(deleteItem);
			popMenu.show(this,event.getX(),event.getY());
		}
		else if (node instanceof ConsumerContainerTreeItem)
		{
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
			refreshItem.addActionListener(ev -> refreshConsumers());
			popMenu.add(refreshItem);
			popMenu.show(this,event.getX(),event.getY());			
		}
		else if (node instanceof TopicTreeItem)
		{
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
			deleteItem.addActionListener(ev -> deleteTopic());
			popMenu.add(deleteItem);
			popMenu.show(this,event.getX(),event.getY());
		}
		else if (node instanceof ServersTreeItem)
		{
			JPopupMenu popMenu = new JPopupMenu();
			JMenuItem exportConnectionsItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_exportconnections"));
			exportConnectionsItem.addActionListener(ev -> exportServerConnections());
			JMenuItem importConnectionsItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_importconnections"));
			importConnectionsItem.addActionListener(ev -> importServerConnections());
			JMenuItem addConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_addconnection"));
			addConnectionItem.addActionListener(ev -> addServerConnection());
			JMenuItem addGroupItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_add_group"));
			addGroupItem.addActionListener(e -> addServerGroup());
			JMenuItem deleteGroupItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_delete_group"));
			deleteGroupItem.addActionListener(ev -> deleteGroup());
			JMenuItem renameGroupItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_rename_group"));
			renameGroupItem.addActionListener(e -> renameGroup());
			JMenuItem disconnectAllItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_disconnect_all"));
			disconnectAllItem.addActionListener(ev -> disconnectAll());
			JMenuItem connectAllItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_connect_all"));
			connectAllItem.addActionListener(ev -> connectAll());

			popMenu.add(addConnectionItem);
			popMenu.addSeparator();
			popMenu.add(addGroupItem);
			popMenu.add(deleteGroupItem);
			popMenu.add(renameGroupItem);
			popMenu.addSeparator();
			popMenu.add(importConnectionsItem);
			popMenu.add(exportConnectionsItem);
			popMenu.addSeparator();
			popMenu.add(connectAllItem);
			popMenu.add(disconnectAllItem);

			popMenu.show(this,event.getX(),event.getY());
		}
	}
	
	private void deleteConsumer()
	{
		Consumer consumer = (Consumer)popupObject;
		parentFrame.deleteConsumer(consumer);
	}
	
	private void deleteTopic()
	{
		Topic topic = (Topic)popupObject;
		parentFrame.deleteTopic(topic);
	}
	
	private void createTopic() {
		ServerConnection cont = (ServerConnection)popupObject;
		if (parentFrame.createTopic(cont))
			refreshTopics();
	}
	
	private void refreshTopics()
	{
		try 
		{
			ServerConnection cont = (ServerConnection)popupObject;
			cont.getTopics(true);
		} 
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");
		}
	}
	
	private void refreshConsumers()
	{
		try 
		{
			ServerConnection cont = (ServerConnection)popupObject;
			cont.getConsumers(true);
		} 
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");
		}
	}
	
	private void refreshBrokers()
	{
		try 
		{
			ServerConnection cont = (ServerConnection)popupObject;
			cont.getBrokers(true);
		} 
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");
		}
	}

	private void refreshPartitions()
	{
		try 
		{
			Topic parent = (Topic)popupObject;
			parent.getPartitions(true);
		} 
		catch (Exception ex)
		{
			MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");
		}
	}
	
	@Override
	public void offsetAdded(Consumer consumer, ConsumerOffset temp)
	{
		
	}
	@Override
	public void offsetDeleted(Consumer consumer, ConsumerOffset temp)
	{
		
	}

	public FavoritesNode getFavoritesNode() 
	{
		Object temp = getSelectedUserObject();
		if (null != temp && temp instanceof FavoritesDatabaseObject)
		{
			FavoritesDatabaseObject obj = (FavoritesDatabaseObject)temp;
			return new FavoritesNode(null,obj.getType(),obj.getUserObject(),obj.toString());
		}
		return null;
	}
	
	public void selectFavorite(FavoritesNode node)  throws Exception
	{
		String str = (String)node.getUserObject();
		
		StringTokenizer tok = new StringTokenizer(str,"###");
		DefaultMutableTreeNode serverNode = findServer(tok.nextToken()); 
		
		if (null != serverNode && serverNode instanceof ServerConnectionTreeItem)
		{
			ServerConnection conn = (ServerConnection)serverNode.getUserObject();
			
			boolean connected = expandServerConnection((ServerConnectionTreeItem)serverNode);
			if (false == connected)
				return;
			
			if (node.getType() == 2 || node.getType() == 5)
			{
				// select and expand a topic
				DefaultMutableTreeNode cont = findTreeNode(serverNode,TopicContainerTreeItem.class,conn);
				if (null != cont)
				{
					expandTopicContainer((TopicContainerTreeItem)cont);
					String objectName = tok.nextToken();
					DefaultMutableTreeNode topicNode = findTreeNodeByName(cont,TopicTreeItem.class,objectName);
					if (null == topicNode)
						throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
					if (node.getType() == 5)
					{
						// restore the partition selection
						Topic topic = (Topic)topicNode.getUserObject();
						
						// we must expand the topic
						expandTopic((TopicTreeItem)topicNode);
						
						DefaultMutableTreeNode partitionContainerNode = findTreeNode(topicNode,PartitionContainerTreeItem.class,topic);
						if (null != partitionContainerNode)
						{
							String partitionId = tok.nextToken();
							Partition partition = topic.getPartition(Integer.parseInt(partitionId));
							expandPartitionContainer((PartitionContainerTreeItem)partitionContainerNode);

							DefaultMutableTreeNode partitionNode = findTreeNode(partitionContainerNode,PartitionTreeItem.class,partition);
							if (null != partitionNode)
							{
								selectTreeNode(partitionNode);
							}
						}
					} 
					else 
					{
						selectTreeNode(topicNode);
					}
				}
			}
			
			if (node.getType() == 4)
			{
				DefaultMutableTreeNode cont = findTreeNode(serverNode,BrokerContainerTreeItem.class,conn);
				if (null != cont)
				{
					expandBrokerContainer((BrokerContainerTreeItem)cont);
					String objectName = tok.nextToken();
					DefaultMutableTreeNode objectNode = findTreeNodeByName(cont,BrokerTreeItem.class,objectName);
					if (null == objectNode)
						throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
					selectTreeNode(objectNode);
				}
			}
			
			if (node.getType() == 3 || node.getType() == 6)
			{
				// select and expand a consumer
				DefaultMutableTreeNode cont = findTreeNode(serverNode,ConsumerContainerTreeItem.class,conn);
				if (null != cont)
				{
					expandConsumerContainer((ConsumerContainerTreeItem)cont);
					String objectName = tok.nextToken();
					DefaultMutableTreeNode objectNode = findTreeNodeByName(cont,ConsumerTreeItem.class,objectName);
					if (null == objectNode)
						throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
					selectTreeNode(objectNode);
				}
			}
		} else {
			throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_server"));
		}
	}
	
	private void selectTreeNode(DefaultMutableTreeNode node)
	{
		TreePath path = new TreePath(node.getPath());
		setSelectionPath(path);
		scrollPathToVisible(path);
	}
	
	/**
	 * Find a tree node specified by class and name
	 */
	public DefaultMutableTreeNode findTreeNodeByName(DefaultMutableTreeNode start,Class klass,String name)
	{
		Enumeration nodes = start.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode temp = (DefaultMutableTreeNode)nodes.nextElement();
			
			if (null != temp && temp.toString().equals(name) && temp.getClass().equals(klass))
				return temp;
		}
		return null;
	}
	
	
	private DefaultMutableTreeNode findServer(String id)
	{
		Enumeration nodes = root.breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode temp = (DefaultMutableTreeNode)nodes.nextElement();
			Object userObj = temp.getUserObject();
			if (null != userObj && userObj instanceof ServerConnection)
			{
				ServerConnection conn = (ServerConnection)userObj;
				if (conn.getId() == Long.parseLong(id))
					return temp;
			}
			
		}
		return null;
	}

}
