/*
 * Shows the application's server-group hierarchy in a single-selection tree table. When given a
 * group, it reloads the root from the environment's server group manager and then selects that
 * group.
 */
package com.lanvonia.zookeeper;

import com.lanvonia.common.Environment;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.ui.ServerTreeModel;
import com.lanvonia.ui.ServerTreeRenderer;
import com.lanvonia.ui.common.treetable.JTreeTable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ServerGroupContentPanel extends JPanel {
    protected JTreeTable tree;
    protected ServerTreeModel model = new ServerTreeModel();

    public ServerGroupContentPanel() {
        tree = new JTreeTable(model);
        tree.setShowGrid(true);
        tree.setRenderer(new ServerTreeRenderer());
        // The first column is fixed at 240 pixels.
        tree.setColumnWidth(0, 240);
        tree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tree.selectFirstRow();

        setLayout(new BorderLayout());
        this.add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    public void setGroup(ServerGroup g) {
        // The root always comes from the global manager, not from g; g only decides what gets
        // selected. A null g just reloads the tree.
        model.setRoot(Environment.getEnv().getServerGroupManager().getRoot());
        if (null != g) {
            tree.selectObject(g);
        }
    }
}
