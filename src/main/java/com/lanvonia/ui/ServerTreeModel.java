/*
 * Exposes the server group tree as a three-column tree table. Groups are the branch nodes and
 * server connections are the leaves. Each node is shown by name, and connections also show their
 * host and port.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.treetable.AbstractTreeTableModel;
import com.lanvonia.ui.common.treetable.TreeTableModel;

/**
 * Our tree model.
 */
public class ServerTreeModel extends AbstractTreeTableModel {
    /**
     * Column indexes shared by getValueAt, getColumnName and getColumnClass; getColumnCount
     * returns 3 to match them.
     */
    static final int NAME_COL = 0;
    static final int HOST_COL = 1;
    static final int PORT_COL = 2;

    public ServerTreeModel() {
        // The root is the server group manager's root group, read once when the model is built.
        super(Environment.getEnv().getServerGroupManager().getRoot());
    }

    public int getColumnCount() {
        return 3;
    }

    public int getChildCount(Object node) {
        // Only ServerGroup nodes have children, so any other node counts as a leaf with 0
        // children.
        if (node instanceof ServerGroup) {
            return ((ServerGroup) node).getChildren().size();
        }
        return 0;
    }

    public Object getChild(Object node, int index) {
        if (node instanceof ServerGroup) {
            return ((ServerGroup) node).getChildren().get(index);
        }
        return null;
    }

    public Object getValueAt(Object node, int column) {
        // A group fills only the name column; its host and port cells fall through to null.
        if (node instanceof ServerGroup && column == NAME_COL) {
            return ((ServerGroup) node).getName();
        }
        if (node instanceof ServerConnection) {
            ServerConnection temp = (ServerConnection) node;
            switch (column) {
                case NAME_COL:
                    return temp.getName();
                case HOST_COL:
                    return temp.getHost();
                case PORT_COL:
                    return temp.getPort();
            }
        }
        return null;
    }

    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case HOST_COL:
                return I18NHelper.getUIString("serverstablemodel_host_col");
            case PORT_COL:
                return I18NHelper.getUIString("serverstablemodel_port_col");
            default:
                // Any index outside the three columns gets an empty header.
                return "";
        }
    }

    public Class getColumnClass(int column) {
        if (column == NAME_COL) {
            // The name column reports TreeTableModel.class, the tree table convention for the
            // column that draws the tree.
            return TreeTableModel.class;
        }
        return String.class;
    }
}
