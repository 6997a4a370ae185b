package com.lanvonia.zookeeper;

import com.lanvonia.common.Environment;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ZookeeperNode;
import com.lanvonia.ui.AsyncConnectionDialog;
import com.lanvonia.ui.BrowserTreeItem;
import com.lanvonia.ui.MessageDialog;
import com.lanvonia.ui.ServerConnectionTreeItem;
import com.lanvonia.ui.ServersTreeItem;
import com.lanvonia.ui.common.TreeUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Lazily loaded tree of server groups, their connections and the Zookeeper nodes under them.
 * Selection drives the content panel.
 */
public class ZookeeperTree extends JTree implements TreeSelectionListener {
    private DefaultMutableTreeNode root;

    private Frame parentFrame;

    private ZookeeperContentPanel valuePanel;

    public ZookeeperTree(Frame parentFrame, DefaultMutableTreeNode root, ZookeeperContentPanel valuePanel) {
        // JTree(TreeNode) wraps the root in a DefaultTreeModel, which the DefaultTreeModel casts
        // below rely on.
        super(root);

        this.parentFrame = parentFrame;
        this.root = root;
        this.valuePanel = valuePanel;

        Environment env = Environment.getEnv();

        this.addTreeSelectionListener(this);

        // The root is hidden, so the servers group built below is the visible top. Root handles
        // keep it expandable.
        setRootVisible(false);
        setShowsRootHandles(true);
        // Single selection means the one selection path read in getSelectedNode is the whole
        // selection.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        putClientProperty("JTree.lineStyle", "Angled");
        setCellRenderer(new ZookeeperTreeRenderer());

        // The tree is built before the expansion listener is added, so the expandPath calls made
        // while building do not trigger expandTree loading.
        addGroup(env.getServerGroupManager().getRoot(), root);

        addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent e) {
            }

            public void treeExpanded(TreeExpansionEvent event) {
                expandTree(event);
            }
        });
    }

    /**
     * This method gets called when a tree node is expanded
     * and determines what to do based on the user object
     * and the requirements.
     *
     * @param e  the tree expansion event
     */
    private void expandTree(TreeExpansionEvent e) {
        try {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (node instanceof BrowserTreeItem) {
                // Here isExpanded() means children were already loaded by addZookeeperNodes, not
                // the visual state. This guard stops duplicate children on re-expansion.
                if (((BrowserTreeItem)node).isExpanded()) return;
            }

            // Other node types, such as groups, just expand, because their children were added
            // when the tree was built.
            if (node instanceof ServerConnectionTreeItem) {
                expandServerConnection((ServerConnectionTreeItem)node);
            } else if (node instanceof ZookeeperNodeTreeItem) {
                expandZookeeperNode((ZookeeperNodeTreeItem) node);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The wait cursor is still reset in finally after an error is shown.
            MessageDialog.showExceptionDialog(parentFrame, ex, "browsertree_error_expanding_title");
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Update contents of ContentPanel when tree node is selected.
     *
     * @param e  the TreeSelectionEvent for this change
     */
    public void valueChanged(TreeSelectionEvent e) {
        DefaultMutableTreeNode node = getSelectedNode();

        if (null != node) {
            // The node's user object decides which content card appears. With no selection, the
            // no-selection message is shown.
            valuePanel.setValue(node.getUserObject());
        } else {
            valuePanel.setValue(null);
        }
    }

    /**
     * Returns the DefaultMutableTreeNode that is currently selected.
     *
     * @return the currently selected tree node
     */
    DefaultMutableTreeNode getSelectedNode() {
        TreePath path = getSelectionModel().getSelectionPath();

        DefaultMutableTreeNode node = null;

        if (null != path) {
            node = (DefaultMutableTreeNode)path.getLastPathComponent();
        }

        return node;
    }

    /**
     * Connect to a host, or disconnect it if it is already connected.
     *
     * @param temp  the ServerConnection that handles the connection
     *
     * @return true upon connection or disconnection, false for no connection
     */
    private boolean connectServerConnection(ServerConnection temp) {
        if (null == temp) return false;

        try {
            if (temp.isConnected()) {
                temp.disconnect();

                return true;
            } else {
                return connect(temp);
            }
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(parentFrame, ex, "serverscontentpanel_error_connecting");

            return false;
        }
    }

    /**
     * Shows the connecting message dialog and connects to the server.
     *
     * @param temp  the ServerConnection to connect to
     *
     * @return true upon successful connection
     *
     * @throws Exception  if an exception is thrown during the connection
     */
    protected boolean connect(ServerConnection temp) throws Exception {
        return connect(parentFrame, temp);
    }

    /**
     * Shows the connecting message dialog and connects to the server.
     *
     * @param parent  the parent Frame
     * @param temp    the ServerConnection to connect to
     *
     * @return true upon successful connection
     *
     * @throws Exception  if an exception is thrown during the connection
     */
    public static boolean connect(Frame parent, ServerConnection temp) throws Exception {
        AsyncConnectionDialog dialog = new AsyncConnectionDialog(parent, temp);

        dialog.show(temp);

        // An exception caught by the dialog is rethrown here, so a failed connection reaches the
        // caller instead of returning false.
        if (dialog.getException() != null) throw dialog.getException();

        return dialog.connected();
    }

    private boolean expandZookeeperNode(ZookeeperNodeTreeItem parent) throws Exception {
        if (parent.isExpanded()) return true;

        // Child nodes are fetched through this node's own connection, with the node as parent.
        ZookeeperNode temp = (ZookeeperNode)parent.getUserObject();

        addZookeeperNodes(temp, parent, temp.getConnection());

        return true;
    }

    /**
     * Expand a server, checking the connection and loading its Zookeeper nodes if needed.
     *
     * @param parent  the parent treenode
     *
     * @return the success of the expansion
     *
     * @throws Exception  if an error occurs
     */
    private boolean expandServerConnection(ServerConnectionTreeItem parent) throws Exception {
        if (parent.isExpanded()) return true;

        ServerConnection temp = (ServerConnection)parent.getUserObject();

        // Connect if not connected.
        if (!temp.isConnected() && false == connectServerConnection(temp)) {
            return false;
        }

        // This does nothing if the item already has children.
        serverConnectionConnected(temp);
        return true;
    }

    /**
     * Adds a group to the tree.
     *
     * @param group   the ServerGroup parent group
     * @param parent  the parent node
     */
    private void addGroup(ServerGroup group, DefaultMutableTreeNode parent) {
        ServersTreeItem serversTreeItem = new ServersTreeItem(group);

        parent.add(serversTreeItem);

        // Child groups are added before the group's connections, so subgroups are listed above
        // servers.
        for (ServerGroup temp : group.getChildGroups()) {
            addGroup(temp, serversTreeItem);
        }

        for (ServerConnection serverConnection : group.getServerConnections()) {
            addServerConnection(serverConnection, serversTreeItem);

            // Servers that are already connected get their top-level nodes now instead of on first
            // expansion.
            if (serverConnection.isConnected()) {
                serverConnectionConnected(serverConnection);
            }
        }

        ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);

        if (serversTreeItem.getChildCount() > 0) {
            expandPath(new TreePath(serversTreeItem.getPath()));
        }
    }

    /**
     * Adds a server to the tree.
     *
     * @param temp    the ServerConnection to add
     * @param parent  the parent node of the new node
     */
    private void addServerConnection(ServerConnection temp, DefaultMutableTreeNode parent) {
        ServerConnectionTreeItem newItem = new ServerConnectionTreeItem(temp);

        parent.add(newItem);
    }

    /**
     * Loads the top-level Zookeeper nodes under the tree item of a connected
     * server connection, unless they are already loaded.
     *
     * @param temp  the Zookeeper server connection
     */
    public void serverConnectionConnected(ServerConnection temp) {
        BrowserTreeItem parent = (BrowserTreeItem)TreeUtils.findTreeNode(root, temp);

        if (null != parent) {
            // Children already present mean the nodes were loaded, so they are not added twice.
            if (parent.getChildCount() > 0) return;

            // A null parent node asks for the top-level nodes of the connection.
            addZookeeperNodes(null, parent, temp);
        }
    }

    private void addZookeeperNodes(ZookeeperNode parentNode, BrowserTreeItem parent, ServerConnection temp) {
        List<ZookeeperNode> nodes = temp.getZookeeperNodes(parentNode);

        for (ZookeeperNode node : nodes) {
            parent.add(new ZookeeperNodeTreeItem(this, node));
        }

        // With no children, the item becomes a leaf and is selected so its content shows at once.
        if (nodes.size() < 1) {
            parent.setAllowsChildren(false);
            TreeUtils.setSelectedNode(this, parent);
        }

        // The item is marked loaded even when empty, so expanding it again does not query the
        // connection.
        parent.setExpanded(true);
        ((DefaultTreeModel) getModel()).nodeStructureChanged(parent);

        revalidate();
        repaint();
    }

    /**
     * Expands and selects the Servers branch if it has any children.
     */
    protected void initSelection() {
        // The first child is always the servers item added in the constructor.
        ServersTreeItem servers = (ServersTreeItem)root.getFirstChild();

        if (servers.getChildCount() > 0) {
            expandPath(new TreePath(servers.getPath()));
            // Selecting fires valueChanged, which shows the top group in the content panel.
            setSelectionPath(new TreePath(servers.getPath()));
        }
    }
}
