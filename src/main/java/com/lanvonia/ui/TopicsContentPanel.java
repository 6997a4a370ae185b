/*
 * Shows a connection's topics in two tabs, a tree view and a list view, both built once in the
 * constructor. setServerConnection gives both views the same connection, while selectObject acts
 * on the tree view only.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class TopicsContentPanel extends JPanel {
	
	private final TopicsTreePanel treePanel;
   	private final TopicsListPanel listPanel;

	public TopicsContentPanel(
			BrowserPanel browserPanelArg) {
				
		ImageIcon refreshIcon = IconHelper.getRefresh();
		ImageIcon printIcon = IconHelper.getPrint();
		ImageIcon createIcon = IconHelper.getAdd();
		ImageIcon deleteIcon = IconHelper.getDelete();

      	// Only the list view receives the toolbar icons.
      	listPanel = new TopicsListPanel(browserPanelArg, refreshIcon, printIcon, createIcon, deleteIcon);
      	treePanel = new TopicsTreePanel(browserPanelArg);
      	
		SoloTabbedPane tabbedPane = new SoloTabbedPane();
		tabbedPane.add(I18NHelper.getUIString("commonui_tree"), treePanel);
		tabbedPane.add(I18NHelper.getUIString("commonui_list"), listPanel);
		
        setLayout(new BorderLayout());
  	 	add(tabbedPane, BorderLayout.CENTER);
	}

	public void setServerConnection(ServerConnection serverConnection)
			throws Exception {
		// The tree is updated first; if it throws, the list view keeps its old connection.
		treePanel.setServerConnection(serverConnection);
		listPanel.setServerConnection(serverConnection);
	}

	public void selectObject(Object obj) throws Exception {
		treePanel.tree.selectObject(obj);
	}

}
