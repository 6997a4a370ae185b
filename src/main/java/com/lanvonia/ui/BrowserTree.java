/*
 * Shows server groups and server connections as a Swing tree, and under each connected server its
 * brokers, topics (with folders and partitions) and consumers, loaded lazily. The constructor
 * builds the group and connection nodes from the environment's root server group and registers the
 * tree as the environment's change listener. The public add, delete, move and connection methods
 * then patch the node structure and fire nodeStructureChanged on the default tree model. Container
 * nodes are filled only on their first expansion, guarded by each item's expanded flag, and the
 * server is connected first when needed. Right-click menus store the clicked user object in
 * popupObject, which every menu action casts back, while drag and drop moves connections, groups
 * and topics by a string payload; close() unregisters the listener.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.EnvironmentChangeListener;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.favorites.FavoritesDatabaseObject;
import com.lanvonia.favorites.FavoritesNode;
import com.lanvonia.model.Broker;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.ServerConnectionSelection;
import com.lanvonia.ui.common.ServerGroupSelection;
import com.lanvonia.ui.common.TopicSelection;
import com.lanvonia.ui.common.TreeUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class BrowserTree extends JTree implements EnvironmentChangeListener, TreeSelectionListener {
  /**
   * Invisible root node. Every lookup starts here, and initSelection expects its first child to be
   * the servers group node.
   */
  private DefaultMutableTreeNode root;
  private Environment env;
  /**
   * User object of the node that the last popup menu was built for. Menu actions read it when
   * clicked, so it stays set until the next popup replaces it.
   */
  private Object popupObject = null;
  private MainFrame parentFrame;
  
  /**
   * Wires listeners, rendering and drag and drop, then builds the group and connection nodes. The
   * tree is registered with the environment here and stays registered until close() is called.
   */
  public BrowserTree(final MainFrame parent, DefaultMutableTreeNode root, TreeSelectionModel selectionModel) {
    super(root);
    this.root = root;
    this.parentFrame = parent;
    env = Environment.getEnv();
    
    env.addChangeListener(this);
    
    // A caller-supplied selection model replaces the default one. The single-selection mode set
    // below applies to whichever model ends up installed.
    if (null != selectionModel) {
      this.setSelectionModel(selectionModel);   
    }
    
    // Every selection change is forwarded to the parent frame through valueChanged.
    this.addTreeSelectionListener(this);
    
    // With the root hidden, the top-level group node shows as the first visible row, with handles.
    this.setRootVisible(false);
    this.setShowsRootHandles(true);
    this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    putClientProperty("JTree.lineStyle", "Angled");

    setCellRenderer(new BrowserTreeRenderer());
    
    this.setDragEnabled(true);
    this.setDropMode(DropMode.ON);
    // Drag and drop is allowed between any nodes here; canDrop narrows the valid targets, and drop
    // interprets the payload.
    this.setTransferHandler(new TransferHandler() {
      @Override
      public boolean canImport(TransferHandler.TransferSupport support) {
        return canDrop(support);
      }
      
      @Override
      public int getSourceActions(JComponent c) {
        return COPY_OR_MOVE;
      }

      @Override
      public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException    {
        if (((action == COPY) || (action == MOVE)) && (getSourceActions(comp) & action) != 0) {
          Object o = getSelectedNode();
          Transferable t = new StringSelection(o == null ? "" : o.toString());
          if (t != null) {
            try {
              clip.setContents(t, null);
              exportDone(comp, t, action);
              return;
            } catch (IllegalStateException ise) {
              exportDone(comp, t, NONE);
              throw ise;
            }
          }
        }
        exportDone(comp, null, NONE);
      }
      
      @Override
      protected Transferable createTransferable(JComponent c) {
        Object o = getSelectedNode();
        if (o instanceof ServerConnectionTreeItem) {
          ServerConnectionTreeItem item = (ServerConnectionTreeItem) o;
          return new ServerConnectionSelection(item.getServerConnection());
        }
        if (o instanceof ServersTreeItem) {
          ServersTreeItem item = (ServersTreeItem) o;
          ServerGroup g = item.getGroup();
          if (!g.isRoot()) {
            return new ServerGroupSelection(g);
          }
        }
        if (o instanceof TopicTreeItem) {
          TopicTreeItem item = (TopicTreeItem) o;
          
          return new TopicSelection((Topic) item.getUserObject());
        }
        if (o != null) {
          return new StringSelection(o.toString());
        }
        return null;
      }
      
      // Dropping is delegated to drop, which returns false on any failure.
      public boolean importData(TransferHandler.TransferSupport supp) {
        return drop(supp);
      }
    });
    
    // Builds the whole group and connection hierarchy under the invisible root before any listener
    // can fire an event on it.
    addGroup(env.getServerGroupManager().getRoot(), root);
    
    // Some platforms raise the popup trigger on press and others on release, so both events are
    // routed to showPopup, which checks isPopupTrigger.
    MouseListener ml = new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        showPopup(event);
      }
      public void mouseReleased(MouseEvent event) {
        showPopup(event);
      }
    };
    
    addMouseListener(ml);
    
    // Expansion triggers lazy loading. Collapsing does nothing, so loaded children stay in place
    // and the expanded flag keeps later expansions from reloading them.
    addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
      public void treeExpanded(javax.swing.event.TreeExpansionEvent evt) {
        expandTree(evt);
      }
      public void treeCollapsed(TreeExpansionEvent arg0) {  
      }
    });
  }
  
  /**
   * Reads the payload as a plain string for every target kind. On a group node, the string is
   * parsed as a long id and looked up first as a connection, then as a group, so "42" moves
   * connection 42 if it exists and otherwise group 42. On a folder node, the string is a topic
   * name moved into that folder, and on a topic container node it is moved back to the default
   * location. Any exception, such as a non-numeric id, prints a stack trace and yields false;
   * otherwise the result is true, even when the target matched none of the three kinds.
   */
  private boolean drop(TransferHandler.TransferSupport supp) {
    try {
      JTree.DropLocation dropLocation = (JTree.DropLocation) supp.getDropLocation();
      TreePath path = dropLocation.getPath();
      if (null != path && path.getLastPathComponent() instanceof ServersTreeItem) {
        ServersTreeItem target = (ServersTreeItem) path.getLastPathComponent();
        
        Transferable transferable = supp.getTransferable();
        // The string payload of a connection or group drag carries its id, so Long.parseLong can
        // fail on other payloads and the catch below turns that into false.
        String id = (String) transferable.getTransferData(DataFlavor.stringFlavor);
        Long l = Long.parseLong(id);
        
        ServerConnection conn = env.findServerConnection(l);
        if (null != conn) {
          env.getServerGroupManager().move(target.getGroup(), conn);
        } else {
          ServerGroup g = env.getServerGroupManager().getGroup(l);
          if (null != g) {
            env.getServerGroupManager().move(target.getGroup(), g);
          }
        }
      }
      
      if (null != path && path.getLastPathComponent() instanceof TopicFolderTreeItem) {
        TopicFolderTreeItem target = (TopicFolderTreeItem) path.getLastPathComponent();
        
        Transferable transferable = supp.getTransferable();
        // The topic is resolved by name within the folder's own connection, so a topic from
        // another connection matches only if that connection has a topic of the same name.
        String topicName = (String) transferable.getTransferData(DataFlavor.stringFlavor);
        if (null != topicName) {
          ServerConnection conn = target.getFolder().getServerConnection();
          
          Topic topic = conn.findTopic(topicName);
          if (null != topic) {
            topic.moveToFolder(target.getFolder());
          }
        }
      }
      
      if (null != path && path.getLastPathComponent() instanceof TopicContainerTreeItem) {
        TopicContainerTreeItem target = (TopicContainerTreeItem) path.getLastPathComponent();
        
        Transferable transferable = supp.getTransferable();
        String topicName = (String) transferable.getTransferData(DataFlavor.stringFlavor);
        if (null != topicName) {
          ServerConnection conn = target.getServerConnection();
          
          Topic topic = conn.findTopic(topicName);
          if (null != topic) {
            topic.moveToDefault();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  /**
   * Accepts a drop only onto a group, a topic folder or a topic container node, and never onto the
   * selected node itself, which is the node being dragged under single selection. Any other
   * location, including no path, is rejected.
   */
  private boolean canDrop(TransferHandler.TransferSupport support) {
    JTree.DropLocation dropLocation = ((JTree.DropLocation) support.getDropLocation());
    TreePath path = dropLocation.getPath();
    if (null != path && path.getLastPathComponent() instanceof ServersTreeItem) {
      ServersTreeItem target = (ServersTreeItem) path.getLastPathComponent();
      if (target != getSelectedNode()) {
        return true;
      }
    }
    if (null != path && path.getLastPathComponent() instanceof TopicFolderTreeItem) {
      TopicFolderTreeItem target = (TopicFolderTreeItem) path.getLastPathComponent();
      if (target != getSelectedNode()) {
        return true;
      }
    }
    if (null != path && path.getLastPathComponent() instanceof TopicContainerTreeItem) {
      TopicContainerTreeItem target = (TopicContainerTreeItem) path.getLastPathComponent();
      if (target != getSelectedNode()) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Sets the wait cursor before the already-expanded check; the finally block restores the default
   * cursor on every exit, including the early return. Failures from connecting or fetching are
   * shown in a dialog here instead of escaping into Swing's expansion event dispatch. Node kinds
   * without a branch below, such as groups, folders and partitions, expand with no loading.
   */
  private void expandTree(TreeExpansionEvent e) {
    try {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (node instanceof BrowserTreeItem) {
        if (((BrowserTreeItem) node).isExpanded()) return;
      }
      if (node instanceof BrokerContainerTreeItem) {
        this.expandBrokerContainer((BrokerContainerTreeItem) node);
      } else if (node instanceof PartitionContainerTreeItem) {
        this.expandPartitionContainer((PartitionContainerTreeItem) node);
      } else if (node instanceof TopicContainerTreeItem) {
        this.expandTopicContainer((TopicContainerTreeItem) node);
      } else if (node instanceof TopicTreeItem) {
        this.expandTopic((TopicTreeItem) node);
      } else if (node instanceof ConsumerContainerTreeItem) {
        this.expandConsumerContainer((ConsumerContainerTreeItem) node);
      } else if (node instanceof ServerConnectionTreeItem) {
        this.expandServerConnection((ServerConnectionTreeItem) node);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      MessageDialog.showExceptionDialog(parentFrame, ex, "browsertree_error_expanding_title");
    } finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
  
  /**
   * The expanded flag is set before the partitions are added because the private partitionAdded
   * skips containers that are not yet expanded. With the order reversed, no partition node would
   * be added.
   */
  private void expandPartitionContainer(PartitionContainerTreeItem parent) throws Exception {
    if (parent.isExpanded()) return;
    Topic topic = (Topic) parent.getUserObject();
    // The refresh action passes true here, while the lazy load passes false.
    List<Partition> partitions = topic.getPartitions(false);
    parent.setExpanded(true);
    for (Partition partition : partitions) {
      partitionAdded(parent, topic, partition);
    }
  }
  
  /**
   * Connects on demand, then adds each broker through brokerAdded, which finds this container
   * again by its connection and skips duplicates. The flag is set last, so if connecting or
   * fetching throws, the container stays unexpanded and the next expansion retries.
   */
  void expandBrokerContainer(BrokerContainerTreeItem parent) throws Exception {
    if (parent.isExpanded()) return;
    ServerConnection conn =  (ServerConnection) parent.getUserObject();
    if (!conn.isConnected()) {
      conn.connect();
    }
    
    List<Broker> brokers = conn.getBrokers(false);
    for (Broker temp : brokers) {
      brokerAdded(temp);
    }
    
    if (brokers.size() > 0) {
      ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
    }
    parent.setExpanded(true);
  }
  
  /**
   * Adds a single partition container child carrying the topic. The partitions themselves are
   * loaded only when that container is expanded.
   */
  void expandTopic(TopicTreeItem parent) throws Exception {
    if (parent.isExpanded()) return;
    Object temp = parent.getUserObject();
    parent.add(new PartitionContainerTreeItem(this, temp));
    ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
    parent.setExpanded(true);
  }
  
  /**
   * Folders are added before topics because topicAdded places a topic under its folder node and
   * creates a missing folder node through topicFolderAdded. Since topicFolderAdded does not check
   * for duplicates, loading topics first would leave each such folder twice under the container.
   */
  void expandTopicContainer(TopicContainerTreeItem parent) throws Exception {
    if (parent.isExpanded()) return;
    ServerConnection conn =  (ServerConnection) parent.getUserObject();
    if (!conn.isConnected()) {
      conn.connect();
    }
    
    List<TopicFolder> folders = conn.getFolders();
    for (TopicFolder temp : folders) {
      topicFolderAdded(temp);
    }
    
    List<Topic> topics = conn.getTopics(false);
    for (Topic temp : topics) {
      topicAdded(temp);
    }
    
    if (topics.size() > 0 || folders.size() > 0) {
      ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
    }
    parent.setExpanded(true);
  }
  
  /**
   * Consumers are added through consumerAdded, which also drops inactive consumers unless the user
   * setting asks to show them. Like the broker load, the flag is set only after a successful
   * fetch.
   */
  void expandConsumerContainer(ConsumerContainerTreeItem parent) throws Exception {
    if (parent.isExpanded()) return;
    ServerConnection conn =  (ServerConnection) parent.getUserObject();
    if (!conn.isConnected()) {
      conn.connect();
    }
    
    List<Consumer> consumers = conn.getConsumers(false);
    for (Consumer temp : consumers) {
      consumerAdded(temp);
    }
    
    if (consumers.size() > 0) {
      ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);
    }
    parent.setExpanded(true);
  }
  
  public void valueChanged(TreeSelectionEvent e) {
    parentFrame.browserTreeSelectionChanged();
  }
  
  
  /**
   * Adds no children itself; the broker, topic and consumer containers are added by
   * serverConnectionConnected. Returns false only when a needed connect attempt fails or reports
   * no connection.
   */
  private boolean expandServerConnection(ServerConnectionTreeItem parent) {
    if (parent.isExpanded()) return true;
    ServerConnection temp = (ServerConnection) parent.getUserObject();
    if (!temp.isConnected()) {
      if (false == connectServerConnection(temp)) return false;
    }
    
    return true;
  }
  
  /**
   * Toggles the connection: if it is connected, it disconnects and returns true; otherwise it runs
   * the connection dialog. Any exception is shown in a dialog and gives false, as does a null
   * connection.
   */
  private boolean connectServerConnection(ServerConnection temp) {
    if (null == temp) return false;
    try {
      if (temp.isConnected()) {
        temp.disconnect();
        return true;
      } else {
        return this.connect(temp);
      }
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
    }
    return false;
  }
  
  protected boolean connect(ServerConnection temp) throws Exception {
    return connect(parentFrame, temp);
  }
  
  /**
   * After the connection dialog's show returns, an exception captured by the dialog is rethrown so
   * callers see the failure as an exception. Otherwise the dialog's own connected result is
   * returned.
   */
  public static boolean connect(Frame parent, ServerConnection temp) throws Exception {
    AsyncConnectionDialog dialog = new AsyncConnectionDialog(parent, temp);
    dialog.show(temp);
      
    if (dialog.getException() != null) {
      throw dialog.getException();
    }
    return dialog.connected();
  }
  
  /**
   * getFirstChild throws NoSuchElementException if the root has no children, and the cast requires
   * that child to be the servers group node. The path is expanded and selected only when that
   * group has at least one child.
   */
  protected void initSelection() {
    ServersTreeItem servers = (ServersTreeItem) root.getFirstChild();
    if (servers.getChildCount() > 0) {
      this.expandPath(new TreePath(servers.getPath()));
      this.setSelectionPath(new TreePath(servers.getPath()));
    }
  }
  
  /**
   * Finds the node whose user object matches obj anywhere under the root, then selects it and
   * scrolls to it. Nothing happens when no node matches; if the first setSelectionPath leaves no
   * selection, the select and scroll are tried once more.
   */
  public void selectTreeObject(Object obj) {
    DefaultMutableTreeNode temp = this.findNode(root, obj);
    if (null != temp) {
      TreePath path = new TreePath(temp.getPath());
      this.setSelectionPath(path);
      this.scrollPathToVisible(path);
      if (null == this.getSelectionPath()) {
        this.setSelectionPath(path);
        this.scrollPathToVisible(path);
      }
    }
  }
  
  public static DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, Object obj) {
    return TreeUtils.findTreeNode(parent, obj);
  }
  
  /**
   * Returns null when nothing is selected. Callers such as canDrop compare against this node by
   * identity.
   */
  DefaultMutableTreeNode getSelectedNode() {
    TreePath path = this.getSelectionModel().getSelectionPath();
    DefaultMutableTreeNode node = null;
    if (null != path) {
      node = (DefaultMutableTreeNode) path.getLastPathComponent();
    }
    
    return node;
  }

  public Object getSelectedUserObject() {
    DefaultMutableTreeNode node = getSelectedNode();
    if (null != node) {
      return node.getUserObject();
    }
    return null;
  }
  
  /**
   * After this call the tree stops receiving environment changes; the null check covers a tree
   * whose environment was never set.
   */
  public void close() {
    if (null != env) {
      env.removeChangeListener(this);
    }
  }
  
  /**
   * Selects the row under the pointer before building the menu, so the menu and its actions work
   * on the clicked node rather than the previous selection. The node is then read back from the
   * selection path, and no menu appears when there is no node or its user object is null.
   */
  public void showPopup(MouseEvent event) {
    if (event.isPopupTrigger()) {
      int row = this.getRowForLocation(event.getX(), event.getY());
      this.setSelectionInterval(row, row);
      
      DefaultMutableTreeNode node = null;
      TreePath path = this.getSelectionModel().getSelectionPath();
      
      Object userObject = null;
      if (null != path) {
        node = (DefaultMutableTreeNode) path.getLastPathComponent();
      }

      if (null != node) { 
        userObject = node.getUserObject();
      }
      if (null != userObject) {
        buildMenu(userObject, node, event);
      }
    }
  }
  
  /**
   * Works on the group stored in popupObject and disconnects each connected connection returned by
   * its getServerConnections. The first exception ends the loop, leaving the remaining connections
   * as they were, and is shown in a dialog.
   */
  private void disconnectAll() {
    try {
      ServerGroup g = (ServerGroup) popupObject;
      
      for (ServerConnection conn : g.getServerConnections()) {
        if (conn.isConnected()) {
          conn.disconnect();
        }
      }
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
    }
  }
  
  /**
   * Opens a connection dialog for each disconnected connection in turn. An exception thrown by one
   * of them stops the rest.
   */
  private void connectAll() {
    try {
      ServerGroup g = (ServerGroup) popupObject;
      
      for (ServerConnection conn : g.getServerConnections()) {
        if (!conn.isConnected()) {
          this.connect(conn);
        }
      }
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
    }
  }
  
  private void addServerGroup() {
    parentFrame.addServerGroup((ServerGroup) popupObject);
  }

  /**
   * The parent is read before deletion so that selection can move to it afterwards. A group
   * without a parent leaves the selection as it was.
   */
  private void deleteGroup() {
    ServerGroup g = (ServerGroup) popupObject;
    ServerGroup parent = g.getParent();
    parentFrame.deleteServerGroup(g);
    if (null != parent) {
      this.selectTreeObject(parent);
    }
  }
  
  /**
   * Only a real name change triggers nodeStructureChanged on the selected node, which is the group
   * node that the popup selected. This lets the label be repainted with the new name.
   */
  private void renameGroup() {
    ServerGroup g = (ServerGroup) popupObject;
    String old = g.getName();
    parentFrame.renameServerGroup(g);
    if (!StringUtils.safeEquals(old, g.getName())) {
      ((DefaultTreeModel) this.getModel()).nodeStructureChanged(getSelectedNode());
    }
  }
  
  private void exportServerConnections() {
    ServerGroup serverGroup = (ServerGroup) popupObject;
    parentFrame.exportServerConnections(serverGroup);
  }
  
  private void importServerConnections() {
    ServerGroup serverGroup = (ServerGroup) popupObject;
    parentFrame.importServerConnections(serverGroup);
  }
  
  private void addServerConnection() {
    ServerGroup serverGroup = (ServerGroup) popupObject;
    AddServerConnectionDialog dialog = new AddServerConnectionDialog(parentFrame, true, serverGroup);
    dialog.setVisible(true);
  }
  
  /**
   * Unlike the toggle in connectServerConnection, this always ends with a connect attempt,
   * disconnecting first if needed.
   */
  private boolean reconnectServerConnection(ServerConnection temp) {
    if (null == temp) return false;
    try {
      if (temp.isConnected()) {
        temp.disconnect();
      }
      return this.connect(temp);
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
    }
    return false;
  }
  
  private void exportServerConnection(ServerConnection temp) {
    parentFrame.exportServerConnection(temp);
  }
  
  /**
   * Cloning is refused while the source is connected by throwing a localized message, which lands
   * in the same error dialog as other failures. The clone is selected only if a node for it is
   * already in the tree.
   */
  private boolean cloneServerConnection(ServerConnection temp) {
    if (null == temp) {
      return false;
    }
    try {
      if (temp.isConnected()) {
        throw new Exception(I18NHelper.getUIString("browsertree_please_disconnect_first"));
      }

      ServerConnection conn = temp.cloneConnection();
      this.selectTreeObject(conn);
      return true;
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");
    }
    return false;
  }
  
  private void deleteServerConnection() {
    parentFrame.deleteServerConnection((ServerConnection) popupObject);
  }
    
  /**
   * Recurses depth first. Under each group node, child group nodes are appended before connection
   * nodes. Connections that are already connected get their container nodes at once, and each
   * level fires its own nodeStructureChanged.
   */
  private void addGroup(ServerGroup group, DefaultMutableTreeNode parent) {
    ServersTreeItem serversTreeItem = new ServersTreeItem(group);
    parent.add(serversTreeItem);
    
    for (ServerGroup temp : group.getChildGroups()) {
      addGroup(temp, serversTreeItem);
    }
    
    for (ServerConnection serverConnection : group.getServerConnections()) {
      addServerConnection(serverConnection, serversTreeItem); 
      
      if (serverConnection.isConnected()) {
        serverConnectionConnected(serverConnection);
      }
    }
    ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
  }

  private void addServerConnection(ServerConnection temp, DefaultMutableTreeNode parent) {
    ServerConnectionTreeItem newItem = new ServerConnectionTreeItem(temp);
    parent.add(newItem);
  }

  /**
   * Adds the broker, topic and consumer containers under the connection's node, in that order. It
   * does nothing when the node is missing or already has children, so repeated calls never
   * duplicate containers. Marking the node expanded makes expandServerConnection return early from
   * then on.
   */
  public void serverConnectionConnected(ServerConnection temp) {
    BrowserTreeItem parent = (BrowserTreeItem) findNode(root, temp);
    if (null == parent || parent.getChildCount() > 0) return;
    parent.add(new BrokerContainerTreeItem(this, temp));
    parent.add(new TopicContainerTreeItem(this, temp));
    parent.add(new ConsumerContainerTreeItem(this, temp));

    ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
    parent.setExpanded(true);
    this.revalidate();
    this.repaint();
  }

  
  public void brokerDeleted(Broker temp) {
    objectDeleted(temp);
  }
  
  /**
   * Searches the whole tree for the broker container of the broker's connection; brokers of a
   * connection whose container does not exist are ignored. An empty container skips the duplicate
   * search, and duplicates are judged by equals on the user object. nodeStructureChanged fires
   * even when nothing was added.
   */
  public void brokerAdded(Broker temp) {
    ServerConnection conn = temp.getServerConnection();
    DefaultMutableTreeNode parent = findTreeNode(this.root, BrokerContainerTreeItem.class, conn);
    if (null == parent) return;
    
    boolean wasEmpty = parent.getChildCount() < 1;

    if (wasEmpty || findTreeNode(parent, BrokerTreeItem.class, temp) == null) {
      BrokerTreeItem newItem = new BrokerTreeItem(this, temp);
      parent.add(newItem);
    }
    ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
  }
  
  public void topicDeleted(Topic temp) {
    objectDeleted(temp);
  }
  
  /**
   * A null target means the topic goes back under its connection's topic container rather than
   * into a folder. Both cases hand the node to move, which also selects it.
   */
  public void topicMoved(TopicFolder target, Topic topic) {
    DefaultMutableTreeNode mover = findNode(this.root, topic);
    DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode) mover.getParent();
    
    if (null != target) {
      DefaultMutableTreeNode newParent = findNode(this.root, target);
      
      move(mover, newParent, oldParent);
    } else {
      DefaultMutableTreeNode newParent = findTreeNode(this.root, TopicContainerTreeItem.class, topic.getServerConnection());
      
      move(mover, newParent, oldParent);
    }
  }
  
  /**
   * The connection's parent-folder map, looked up by topic name, decides placement: a blank folder
   * name puts the topic directly under the container, and otherwise it goes under that folder's
   * node, which is created if absent. For example, if "orders" maps to "sales", the topic node
   * goes under the "sales" folder node. A folder name that does not resolve to a TopicFolder
   * leaves the topic out of the tree.
   */
  public void topicAdded(Topic temp) {
    ServerConnection conn = temp.getServerConnection();
    DefaultMutableTreeNode parent = findTreeNode(this.root, TopicContainerTreeItem.class, conn);
    if (null == parent) return;
    
    boolean wasEmpty = parent.getChildCount() < 1;

    // The breadth-first duplicate search also covers folder subtrees, so a topic already filed in
    // a folder counts as present.
    if (wasEmpty || findTreeNode(parent, TopicTreeItem.class, temp) == null) {
      TopicTreeItem newItem = new TopicTreeItem(this, temp, true);
      
      String parentName = conn.getParentFolders().get(temp.getName());
      if (StringUtils.allWhitespace(parentName)) {
        parent.add(newItem);
        
        ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);    
      } else {
        TopicFolder parentTopicFolder = conn.findTopicFolder(parentName);
        if (null != parentTopicFolder) {
          DefaultMutableTreeNode parent2 = findTreeNode(parent, TopicFolderTreeItem.class, parentTopicFolder);
          if (null == parent2) {
            topicFolderAdded(parentTopicFolder);
            parent2 = findTreeNode(parent, TopicFolderTreeItem.class, parentTopicFolder);
          }
          parent2.add(newItem);

          ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent2);  
        }
      }
    }
  }
  
  public void consumerDeleted(Consumer temp) {
    objectDeleted(temp);
  }
  
  /**
   * Consumers use the same duplicate rule as brokers, plus a visibility filter: an inactive
   * consumer is added only when the show-inactive user setting is on. The model event fires either
   * way.
   */
  public void consumerAdded(Consumer temp) {
    ServerConnection conn = temp.getServerConnection();
    DefaultMutableTreeNode parent = findTreeNode(this.root, ConsumerContainerTreeItem.class, conn);
    if (null == parent) return;
    
    boolean wasEmpty = parent.getChildCount() < 1;

    if (wasEmpty || findTreeNode(parent, ConsumerTreeItem.class, temp) == null) {
      if (temp.isActive() || showInactiveConsumers()) {
        ConsumerTreeItem newItem = new ConsumerTreeItem(this, temp);
        parent.add(newItem);
      }
    }
    ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
  }
  
  private boolean showInactiveConsumers() {
    return env.getUserSettings().getBooleanSetting(UserSettings.KEY_SHOW_INACTIVE_IN_BROWSER);
  }
  
  /**
   * The new connection node is appended after the group's existing children. The group node is
   * found by its user object, and the cast assumes that node is a group node.
   */
  public void serverConnectionAdded(ServerConnection temp) {
    ServerGroup g = temp.getServerGroup();
    ServersTreeItem servers = (ServersTreeItem) findNode(root, g);
    addServerConnection(temp, servers); 
    ((DefaultTreeModel) this.getModel()).nodeStructureChanged(servers);
  }
  
  public void serverConnectionRemoved(ServerConnection temp) {
    objectDeleted(temp);
  }
  
  /**
   * A group whose parent has no node in the tree is ignored.
   */
  public void serverGroupAdded(ServerGroup temp) {
    ServerGroup parent = temp.getParent();
    DefaultMutableTreeNode parentNode = findNode(root, parent);
    if (null != parentNode) {
      ServersTreeItem t = new ServersTreeItem(temp);
      parentNode.add(t);
      
      ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parentNode);
    }
  }

  public void topicFolderRemoved(TopicFolder temp) {
    objectDeleted(temp);
  }

  /**
   * Appends a folder node under the connection's topic container without checking for an existing
   * node for the same folder, which is why expandTopicContainer adds folders before topics.
   */
  public void topicFolderAdded(TopicFolder temp) {
    ServerConnection conn = temp.getServerConnection();
    DefaultMutableTreeNode parent = findTreeNode(this.root, TopicContainerTreeItem.class, conn);
    if (null != parent) {
      TopicFolderTreeItem newItem = new TopicFolderTreeItem(this, temp);
      parent.add(newItem);
    }

    ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
  }

  public void serverGroupRemoved(ServerGroup temp) {
    objectDeleted(temp);
  }
  
  /**
   * Finds both nodes by their user objects and lets move do the reparenting, expansion and
   * selection.
   */
  public void serverGroupMoved(ServerGroup target, ServerGroup group) {
    DefaultMutableTreeNode mover = findNode(this.root, group);
    DefaultMutableTreeNode newParent = findNode(this.root, target);
    DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode) mover.getParent();
    
    move(mover, newParent, oldParent);
  }
  
  /**
   * Detaches the node from its old parent and attaches it to the new one, firing
   * nodeStructureChanged for each. The new parent is expanded so the moved node is visible, and
   * the moved node is then selected. A null old or new parent skips that half, and a null mover
   * does nothing.
   */
  private void move(DefaultMutableTreeNode mover, DefaultMutableTreeNode newParent, DefaultMutableTreeNode oldParent) {
    if (mover != null) {
      if (null != oldParent) {
        oldParent.remove(mover);
        
        ((DefaultTreeModel) this.getModel()).nodeStructureChanged(oldParent);
      }
      if (null != newParent) {
        newParent.add(mover);
        
        ((DefaultTreeModel) this.getModel()).nodeStructureChanged(newParent);
        this.expandPath(new TreePath(newParent.getPath()));
      }
      TreeUtils.setSelectedNode(this, mover);
    }
  }
  
  public void serverConnectionMoved(ServerGroup target, ServerConnection serverConnection) {
    DefaultMutableTreeNode mover = findNode(this.root, serverConnection);
    DefaultMutableTreeNode newParent = findNode(this.root, target);
    DefaultMutableTreeNode oldParent = (DefaultMutableTreeNode) mover.getParent();
    
    move(mover, newParent, oldParent);
  }

  /**
   * Generic removal for every delete callback: the first node whose user object matches is removed
   * from its parent. Nothing happens if no node matches or if the match is the root.
   */
  public void objectDeleted(Object temp) {
    DefaultMutableTreeNode deletedNode = findNode(this.root, temp);
    if (null != deletedNode) {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) deletedNode.getParent();

      if (null != parent) {        
        parent.remove(deletedNode);
        
        ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
      }
    }
  }

  /**
   * Drops all container nodes and clears the expanded flag. On the next connection,
   * serverConnectionConnected's child-count guard lets the containers be added again, and each
   * container reloads on its next expansion.
   */
  public void serverConnectionDisconnected(ServerConnection temp) {
    DefaultMutableTreeNode node = findNode(this.root, temp);
    if (null != node) {
      node.removeAllChildren();

      ((DefaultTreeModel) this.getModel()).nodeStructureChanged(node);
    
      if (node instanceof BrowserTreeItem) {
        ((BrowserTreeItem) node).setExpanded(false);
      }
    }
    this.revalidate();
    this.repaint();
  }

  /**
   * The partition container may be null, for example when the topic was never expanded; the
   * private overload ignores that case.
   */
  public void partitionAdded(Topic topic, Partition partition) {
    DefaultMutableTreeNode parent = findTreeNode(this.root, PartitionContainerTreeItem.class, topic);
    partitionAdded(parent, topic, partition);
  }

  /**
   * Removes only the partition node inside the topic's own partition container, so equal
   * partitions under other topics stay in place.
   */
  public void partitionDeleted(Topic topic, Partition partition) {
    DefaultMutableTreeNode parent = findTreeNode(this.root, PartitionContainerTreeItem.class, topic);
    if (null != parent) {
      DefaultMutableTreeNode deletedNode = findTreeNode(parent, PartitionTreeItem.class, partition);
      
      if (deletedNode != null) {
        parent.remove(deletedNode);

        ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
      }
    }
  }
  
  /**
   * Ignores containers that were never expanded, since their first expansion loads every partition
   * anyway. A partition already present is not added twice.
   */
  private void partitionAdded(DefaultMutableTreeNode parent, Topic topic, Partition partition) {
    if (null != parent && parent instanceof BrowserTreeItem) {
      if (!((BrowserTreeItem) parent).isExpanded()) {
        return;
      }
      if (findTreeNode(parent, PartitionTreeItem.class, partition) == null) {
        parent.add(new PartitionTreeItem(this, topic, partition));
        ((DefaultTreeModel) this.getModel()).nodeStructureChanged(parent);
      }
    }
  }
  
  /**
   * Walks breadth first from start, including start itself, and returns the shallowest node whose
   * class equals klass exactly and whose user object equals userObject. Subclasses of klass do not
   * match, and a null userObject never matches.
   */
  public DefaultMutableTreeNode findTreeNode(DefaultMutableTreeNode start, Class klass, Object userObject) {
    Enumeration nodes = start.breadthFirstEnumeration();  
    while (nodes.hasMoreElements()) {  
      DefaultMutableTreeNode temp = (DefaultMutableTreeNode) nodes.nextElement();
      
      Object userObj = temp.getUserObject();
      if (userObj != null && userObj.equals(userObject) && temp.getClass().equals(klass)) {
        return temp;
      }
    }
    return null;
  }

  /**
   * popupObject is set before any branch so that every menu action reads the clicked object. Nodes
   * of kinds not listed below get no menu.
   */
  private void buildMenu(Object userObject, DefaultMutableTreeNode node, MouseEvent event) {
    popupObject = userObject;
    
    if ((node instanceof ServerConnectionTreeItem) && userObject instanceof ServerConnection) {
        ServerConnection temp = (ServerConnection) userObject;

        JPopupMenu popMenu = new JPopupMenu();
        JMenuItem DeleteConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_deleteconnection"));
        DeleteConnectionItem.addActionListener(ev -> deleteServerConnection());

        // The label reflects the connection state when the menu was built, while the action
        // decides between connect and disconnect from the state at click time.
        JMenuItem connectConnectionItem = temp.isConnected() ? 
            new JMenuItem(I18NHelper.getUIString("browsertree_popup_disconnectconnection")) :
            new JMenuItem(I18NHelper.getUIString("browsertree_popup_connectconnection"));
        // Actions read popupObject when clicked rather than capturing temp; since popupObject is
        // set at menu build time, both refer to the same connection.
        connectConnectionItem.addActionListener(ev -> connectServerConnection((ServerConnection) popupObject));

        JMenuItem ExportConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_exportconnection"));
        ExportConnectionItem.addActionListener(ev -> exportServerConnection((ServerConnection) popupObject));

        JMenuItem ReconnectConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_reconnectconnection"));
        ReconnectConnectionItem.addActionListener(ev -> reconnectServerConnection((ServerConnection) popupObject));

        JMenuItem cloneConnectionItem = new JMenuItem(I18NHelper.getUIString("browsertree_popup_cloneconnection"));
        cloneConnectionItem.addActionListener(ev -> cloneServerConnection((ServerConnection) popupObject));

        popMenu.add(cloneConnectionItem);
        popMenu.add(DeleteConnectionItem);
        popMenu.add(ExportConnectionItem);

        popMenu.addSeparator();
        popMenu.add(connectConnectionItem);
        popMenu.add(ReconnectConnectionItem);

        popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof BrokerContainerTreeItem) {
      JPopupMenu popMenu = new JPopupMenu();
        JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
        refreshItem.addActionListener(ev -> refreshBrokers());
        popMenu.add(refreshItem);
      popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof PartitionContainerTreeItem) {
      JPopupMenu popMenu = new JPopupMenu();
        JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
        refreshItem.addActionListener(ev -> refreshPartitions());
        popMenu.add(refreshItem);
      popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof TopicContainerTreeItem) {
      JPopupMenu popMenu = new JPopupMenu();
        JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
        refreshItem.addActionListener(ev -> refreshTopics());
        popMenu.add(refreshItem);
        
        JMenuItem createItem = new JMenuItem(I18NHelper.getUIString("commonui_create_topic"));
        createItem.addActionListener(ev -> createTopic());
        popMenu.add(createItem);
        
        JMenuItem createFolderItem = new JMenuItem(I18NHelper.getUIString("commonui_create_folder"));
        createFolderItem.addActionListener(ev -> createTopicFolder());
        popMenu.add(createFolderItem);
      popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof ConsumerTreeItem) {
      JPopupMenu popMenu = new JPopupMenu();
        JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
        deleteItem.addActionListener(ev -> deleteConsumer());
        popMenu.add(deleteItem);
      popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof ConsumerContainerTreeItem) {
      JPopupMenu popMenu = new JPopupMenu();
        JMenuItem refreshItem = new JMenuItem(I18NHelper.getUIString("commonui_refresh"));
        refreshItem.addActionListener(ev -> refreshConsumers());
        popMenu.add(refreshItem);
      popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof TopicTreeItem) {
      JPopupMenu popMenu = new JPopupMenu();
        JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
        deleteItem.addActionListener(ev -> deleteTopic());
        popMenu.add(deleteItem);
      popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof TopicFolderTreeItem) {
      JPopupMenu popMenu = new JPopupMenu();
        JMenuItem deleteItem = new JMenuItem(I18NHelper.getUIString("commonui_delete"));
        deleteItem.addActionListener(ev -> deleteTopicFolder());
        popMenu.add(deleteItem);
        
        JMenuItem renameItem = new JMenuItem(I18NHelper.getUIString("commonui_rename"));
        renameItem.addActionListener(ev -> renameTopicFolder());
        popMenu.add(renameItem);
      popMenu.show(this, event.getX(), event.getY());
    } else if (node instanceof ServersTreeItem) {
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
        popMenu.show(this, event.getX(), event.getY());
    }
  }
  
  /**
   * Deletion is left to the frame; this method changes no tree nodes itself.
   */
  private void deleteConsumer() {
    Consumer consumer = (Consumer) popupObject;
    parentFrame.deleteConsumer(consumer);
  }
  
  private void deleteTopic() {
    Topic topic = (Topic) popupObject;
    parentFrame.deleteTopic(topic);
  }
  
  /**
   * Topics are refreshed only when the frame reports that a topic was created.
   */
  private void createTopic() {
    ServerConnection cont = (ServerConnection) popupObject;
    if (parentFrame.createTopic(cont)) {
      refreshTopics();
    }
  }
  
  private void deleteTopicFolder() {
    TopicFolder folder = (TopicFolder) popupObject;
    parentFrame.deleteTopicFolder(folder);
  }
  
  private void createTopicFolder() {
    ServerConnection cont = (ServerConnection) popupObject;
    parentFrame.addTopicFolder(cont);
  }
  
  /**
   * As with group renaming, the selected node is re-laid out only when the folder's name actually
   * changed.
   */
  private void renameTopicFolder() {
    TopicFolder topicFolder = (TopicFolder) popupObject;
    String oldName = topicFolder.getName();
    parentFrame.renameTopicFolder(topicFolder);
    if (!StringUtils.safeEquals(oldName, topicFolder.getName())) {
      ((DefaultTreeModel) this.getModel()).nodeStructureChanged(getSelectedNode());
    }
  }
  
  /**
   * Asks the connection to fetch its topics with the refresh flag set; no nodes are changed here
   * directly. Errors are shown with the tree as the dialog parent.
   */
  private void refreshTopics() {
    try {
      ServerConnection cont = (ServerConnection) popupObject;
      cont.getTopics(true);
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");  
    }
  }
    
  private void refreshConsumers() {
    try {
      ServerConnection cont = (ServerConnection) popupObject;
      cont.getConsumers(true);
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");  
    }
  }
    
  private void refreshBrokers() {
    try {
      ServerConnection cont = (ServerConnection) popupObject;
      cont.getBrokers(true);
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");  
    }
  }
  
  private void refreshPartitions() {
    try {
      Topic parent = (Topic) popupObject;
      parent.getPartitions(true);
    } catch (Exception ex) {
      MessageDialog.showExceptionDialog(this, ex, "browsertree_error_refreshing");  
    }
  }
  
  /**
   * Offsets have no nodes in this tree, so both offset events are ignored.
   */
  public void offsetAdded(Consumer consumer, ConsumerOffset temp) {
  }
  
  public void offsetDeleted(Consumer consumer, ConsumerOffset temp) {
  }
  
  /**
   * Only selected user objects that implement FavoritesDatabaseObject produce a favorite, built
   * with no parent and carrying the object's type, user object and display text. Any other
   * selection, or none, gives null.
   */
  public FavoritesNode getFavoritesNode() {
    Object temp = getSelectedUserObject();
    if (null != temp && temp instanceof FavoritesDatabaseObject) {
      FavoritesDatabaseObject obj = (FavoritesDatabaseObject) temp;
        return new FavoritesNode(null, obj.getType(), obj.getUserObject(), obj.toString());
    }
    return null;
  }
  
  /**
   * Resolves a stored favorite path and selects its node, connecting and expanding containers on
   * the way. The first token is the connection id, and further tokens are an object name and, for
   * type 5, a partition number; for example, "7###orders###2" of type 5 selects partition 2 of
   * topic "orders" on connection 7. A missing token throws NoSuchElementException, and unknown
   * types connect the server but select nothing.
   */
  public void selectFavorite(FavoritesNode node) throws Exception {
    String str = (String) node.getUserObject();
    // StringTokenizer treats its second argument as a set of delimiter characters, so any run of
    // '#' separates tokens and empty tokens are skipped.
    StringTokenizer tok = new StringTokenizer(str, "###");
    DefaultMutableTreeNode serverNode = findServer(tok.nextToken());
    if (null != serverNode && serverNode instanceof ServerConnectionTreeItem) {
      ServerConnection conn = (ServerConnection) serverNode.getUserObject();
      
      // The containers exist only on a connected server, so a failed or declined connect ends the
      // lookup without an error.
      boolean connected = this.expandServerConnection((ServerConnectionTreeItem) serverNode);
      if (false == connected) return;
      
      DefaultMutableTreeNode cont = null;
      // types 2 and 5 are topic favorites, 5 also names a partition
      if (node.getType() == 5 || 
        node.getType() == 2) {
        cont = findTreeNode(serverNode, TopicContainerTreeItem.class, conn);
        if (null != cont) {
          this.expandTopicContainer((TopicContainerTreeItem) cont);
          String objectName = tok.nextToken();
          
          // Topics are matched by their displayed text, searching breadth first through folders as
          // well.
          DefaultMutableTreeNode topicNode = findTreeNodeByName(cont, TopicTreeItem.class, objectName);
          if (null == topicNode) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
          } else if (node.getType() == 5) {
            Topic topic = (Topic) topicNode.getUserObject();
            // Expanding the topic creates the partition container that the next line searches for.
            this.expandTopic((TopicTreeItem) topicNode) ;
            DefaultMutableTreeNode partitionContainerNode = findTreeNode(topicNode, PartitionContainerTreeItem.class, topic);
            if (null != partitionContainerNode) {
              String partitionId = tok.nextToken();
              // A non-numeric partition token throws NumberFormatException, which reaches the
              // caller.
              Partition partition = topic.getPartition(Integer.parseInt(partitionId));
              this.expandPartitionContainer((PartitionContainerTreeItem) partitionContainerNode);
              DefaultMutableTreeNode partitionNode = findTreeNode(partitionContainerNode, PartitionTreeItem.class, partition);
              if (null != partitionNode) {
                selectTreeNode(partitionNode);
              }
            }
          } else {
            selectTreeNode(topicNode);
          }
        }
      }
      // Type 4 resolves a broker by its displayed name under the broker container.
      if (node.getType() == 4) {
        cont = findTreeNode(serverNode, BrokerContainerTreeItem.class, conn);
        if (null != cont) {
          this.expandBrokerContainer((BrokerContainerTreeItem) cont);
          String objectName = tok.nextToken();
                    
          DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, BrokerTreeItem.class, objectName);
          if (null == objectNode) {
            throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object")); 
          }
          selectTreeNode(objectNode);
        }
      }
      // Types 3 and 6 both resolve a consumer by its displayed name. An inactive consumer hidden
      // by the user setting is reported as not found.
      if (node.getType() == 3 ||
          node.getType() == 6) {
        cont = findTreeNode(serverNode, ConsumerContainerTreeItem.class, conn);
        if (null != cont) {
          this.expandConsumerContainer((ConsumerContainerTreeItem) cont);
          String objectName = tok.nextToken();
          
          
          DefaultMutableTreeNode objectNode = findTreeNodeByName(cont, ConsumerTreeItem.class, objectName);
          if (null == objectNode) {
              throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_object"));
          }
          
          selectTreeNode(objectNode);
        }
      }
    }  else {
      throw new Exception(I18NHelper.getUIString("browsertree_cannot_find_server"));
    }
  }
  
  private void selectTreeNode(DefaultMutableTreeNode node) {    
    TreePath path = new TreePath(node.getPath());
    this.setSelectionPath(path);
    this.scrollPathToVisible(path);
  }
  
    
  /**
   * Works like findTreeNode but compares the node's toString with name instead of its user object.
   * It still requires an exact class match and returns the shallowest match.
   */
  public DefaultMutableTreeNode findTreeNodeByName(DefaultMutableTreeNode start, Class klass, String name) {
    Enumeration nodes = start.breadthFirstEnumeration();  
    while (nodes.hasMoreElements()) {  
      DefaultMutableTreeNode temp = (DefaultMutableTreeNode) nodes.nextElement();
      if (temp != null && temp.toString().equals(name) && temp.getClass().equals(klass)) {
        return temp;  
      }
    }
    return null;
  }
  
  /**
   * Matches the connection whose numeric id equals name parsed as a long. The name is parsed again
   * for each node with a connection user object, so a non-numeric name throws
   * NumberFormatException on the first such node.
   */
  private DefaultMutableTreeNode findServer(String name) {
    Enumeration nodes = this.root.breadthFirstEnumeration();  
    while (nodes.hasMoreElements()) {  
      DefaultMutableTreeNode temp = (DefaultMutableTreeNode) nodes.nextElement();
      Object userObj = temp.getUserObject();
      if (userObj != null && userObj instanceof ServerConnection && ((ServerConnection) userObj).getId().longValue() == Long.parseLong(name)) {
        return temp; 
      }
    }
    return null;
  }
}
