/*
 * Builds the main browse view: a tree on the left, with a history button above it, and a content
 * panel on the right, separated by a thin divider whose position comes from user settings under
 * the name "main". The tree's selection model asks the content panel before each selection change,
 * so the content panel can block a change. After the tree's initial selection is made, each
 * selection of a favorites database object adds the tree's favorites node to the browser history.
 * The history button lists those entries in a popup.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.favorites.BrowserHistoryManager;
import com.lanvonia.favorites.FavoritesDatabaseObject;
import com.lanvonia.favorites.FavoritesNode;
import com.lanvonia.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class BrowserPanel extends JPanel implements TreeSelectionListener
{
	private BrowserTree tree;
	private BrowserContentPanel contentPanel;
	private MainFrame parentFrame;
	private JSplitPane splitPane;
	
	public BrowserPanel(MainFrame parent)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		
		// The model is built before contentPanel is assigned below, so the null check lets
		// selection changes through until then. After that, the content panel decides whether the
		// selection may move.
		VetoableTreeSelectionModel model = new VetoableTreeSelectionModel()
		{
			@Override
			public boolean canChange()
			{
				return null== contentPanel || contentPanel.canChangeSelection();
			}
		};
				
		parentFrame = parent;
		tree = new BrowserTree(parent, root, model);
		
		contentPanel = new BrowserContentPanel(this, tree);
		JPanel treePanel = new JPanel(new BorderLayout());
		final JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));

		final JButton historyButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getBrowserHistory()));

		Icon temp = historyButton.getIcon();
		
		historyButton.setBorderPainted(false);
		// Sizing the borderless button to exactly its icon keeps it from taking more room than the
		// image in the right-aligned strip.
		historyButton.setPreferredSize(new Dimension(temp.getIconWidth(), temp.getIconHeight()));
		historyButton.setToolTipText(I18NHelper.getUIString("browsertree_history_button_tooltip"));
		historyButton.addActionListener(e -> showHistory(historyButton));
		
		tempButtonPanel.add(historyButton);
		treePanel.add(tempButtonPanel,BorderLayout.NORTH);
		treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, contentPanel);
		splitPane.setDividerSize(3);
		Environment.getEnv().getUserSettings().loadDivider("main", splitPane, 235);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
		// The initial selection is made before this panel registers as a listener, so the startup
		// selection never reaches valueChanged and is not added to the history.
		tree.initSelection();
		tree.getSelectionModel().addTreeSelectionListener(this);
	}
	
	public void close()
	{
		if (null != tree)
			tree.close();
	}
	
	public BrowserTree getTree()
	{
		return tree;
	}
	
	public MainFrame getMainFrame()
	{
		return parentFrame;
	}
	
	public void selectTreeObject(Object sel)
	{
		tree.selectTreeObject(sel);
	}

	@Override
	public void valueChanged(TreeSelectionEvent event)
	{
		// Only favorites database objects are recorded; any other kind of selection leaves the
		// history unchanged.
		Object selection = tree.getSelectedUserObject();

		if (selection instanceof FavoritesDatabaseObject)
			BrowserHistoryManager.addHistoryItem(tree.getFavoritesNode());
	}
	
	private void showHistory(JButton clickedButton)
	{
		// The popup is rebuilt from the current history on every click, and
		// ToolbarFolderPanel.addNode turns each node into a menu item carrying the node's tooltip.
		// An empty history shows a message dialog instead of an empty popup.
		List<FavoritesNode> children = BrowserHistoryManager.getHistoryItems();
		JPopupMenu popMenu = new JPopupMenu();

		for (FavoritesNode node : children)
			popMenu.add(ToolbarFolderPanel.addNode(node, parentFrame, node.getToolTip()));
		
		if (children.size() > 0)
		{
			popMenu.show(this, clickedButton.getX(), clickedButton.getY()+clickedButton.getHeight());
		}
		else
		{
			MessageDialog.showMessageDialog(this, "browsertree_history_button_no_items", "browsertree_history_button_no_items_title"); //$NON-NLS-1$
		}
	}
}
