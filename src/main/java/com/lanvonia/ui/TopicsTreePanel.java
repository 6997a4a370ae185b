/*
 * Shows the topics and topic folders of one server connection in a single-selection tree table and
 * offers actions for the selected node. The tree is built from a shared model whose root is the
 * connection passed to setServerConnection. Each selection change rebuilds the button bar, so only
 * the actions that fit the selected node's type are shown. Right-clicks show a matching popup
 * menu, and double-clicks pass the node to the browser panel. All actions are handed to the main
 * frame. Environment events for topics or folders of the current connection rebuild the tree and
 * restore the previous selection.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.EnvironmentChangeAdapter;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TopicsTreePanel extends JPanel {
	protected JTreeTable tree;
	protected TopicTreeModel model;
	private MainFrame mainFrame;

	protected JPanel upperPanel;

	protected BrowserPanel browserPanel;

	private ServerConnection conn;

	protected JButton createTopicButton;

	protected JButton deleteTopicButton;

	protected JButton refreshTopicsButton;

	protected JButton addTopicFolderButton;

	protected JButton deleteTopicFolderButton;

	protected JButton renameTopicFolderButton;

	protected JPanel buttonPanel;

	public TopicsTreePanel(final BrowserPanel browserPanelArg) {

		this.browserPanel = browserPanelArg;
		this.mainFrame = MainFrame.getInstance();

		// The model starts with a null root; setServerConnection later supplies the connection to
		// show.
		this.model = new TopicTreeModel(null);

		this.upperPanel = new JPanel(new BorderLayout());
		this.initTree();

		// The buttons created below are only added to this panel by selectionChanged(), never
		// here.
		this.buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));

		this.createTopicButton = new JButton(I18NHelper
				.getUIString("topicspanel_add_topic_button_tooltip"));
		this.deleteTopicButton = new JButton(I18NHelper
				.getUIString("topicspanel_delete_topic_button_tooltip"));

		this.refreshTopicsButton = new JButton(I18NHelper
				.getUIString("topicspanel_refresh_groups_button_tooltip"));
		this.addTopicFolderButton = new JButton(
				I18NHelper.getUIString("commonui_create_folder"));

		this.deleteTopicFolderButton = new JButton(
				I18NHelper.getUIString("topicspanel_delete_topic_folder_tooltip"));

		this.renameTopicFolderButton = new JButton(
				I18NHelper.getUIString("topicspanel_rename_topic_folder_tooltip"));

		this.setLayout(new BorderLayout());
		this.add(this.upperPanel, BorderLayout.CENTER);
		this.add(this.buttonPanel, BorderLayout.SOUTH);

		// This has to come after buttonPanel exists, because the selection listener installed in
		// initTree calls selectionChanged(), which clears and refills buttonPanel.
		this.tree.selectFirstRow();

		// Each handler ignores events while no connection is set, and also events whose server
		// connection id differs from the shown one; a matching event fully rebuilds the tree.
		Environment.getEnv().addChangeListener(new EnvironmentChangeAdapter() {
			@Override
			public void topicAdded(final Topic temp) {
				if ((TopicsTreePanel.this.conn != null)
						&& temp.getServerConnection().getId()
								.equals(TopicsTreePanel.this.conn.getId())) {
					TopicsTreePanel.this.tableDataChanged(true);
				}
			}

			@Override
			public void topicDeleted(final Topic temp) {
				if ((TopicsTreePanel.this.conn != null)
						&& temp.getServerConnection().getId()
								.equals(TopicsTreePanel.this.conn.getId())) {
					TopicsTreePanel.this.tableDataChanged(true);
				}
			}

			@Override
			public void topicMoved(TopicFolder folder, Topic temp) {
				if ((TopicsTreePanel.this.conn != null)
						&& temp.getServerConnection().getId()
								.equals(TopicsTreePanel.this.conn.getId())) {
					TopicsTreePanel.this.tableDataChanged(true);
				}
			}

			@Override
			public void topicFolderAdded(final TopicFolder temp) {
				if ((TopicsTreePanel.this.conn != null)
						&& temp.getServerConnection().getId()
								.equals(TopicsTreePanel.this.conn.getId())) {
					TopicsTreePanel.this.tableDataChanged(true);
				}
			}

			@Override
			public void topicFolderRemoved(final TopicFolder temp) {
				if ((TopicsTreePanel.this.conn != null)
						&& temp.getServerConnection().getId()
								.equals(TopicsTreePanel.this.conn.getId())) {
					TopicsTreePanel.this.tableDataChanged(true);
				}
			}
		});

		this.createTopicButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				TopicsTreePanel.this.addTopic();

			}
		});

		this.deleteTopicButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				TopicsTreePanel.this.deleteTopic();

			}
		});

		this.addTopicFolderButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				TopicsTreePanel.this.addTopicFolder();
			}
		});

		this.deleteTopicFolderButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				TopicsTreePanel.this.deleteTopicFolder();
			}
		});

		this.renameTopicFolderButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				TopicsTreePanel.this.renameTopicFolder();

			}
		});

		this.refreshTopicsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				TopicsTreePanel.this.refreshTopics();

			}
		});

	}

	/**
	 * Each call throws away the current JTreeTable and creates a new one over the same model, so
	 * the old selection is lost and the listeners have to be attached again. revalidate and
	 * repaint are needed because a component is swapped after the panel may already be on screen.
	 */
	private void initTree() {
		this.upperPanel.removeAll();

		this.tree = new JTreeTable(this.model);
		this.tree.setShowGrid(true);

		this.tree.setRenderer(new TopicTreeRenderer());

		// Column 0 gets a fixed width of 240.
		this.tree.setColumnWidth(0, 240);
		this.tree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		this.tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(final MouseEvent event) {
			}

			@Override
			public void mouseReleased(final MouseEvent event) {
				// The popup is checked only on release; mousePressed is left empty.
				if (event.isPopupTrigger()) {
					TopicsTreePanel.this.showPopup(event);
				}
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				// A double-click passes the node already selected in the tree, not one looked up
				// from the click position.
				if (e.getClickCount() == 2) {
					TopicsTreePanel.this.browserPanel
							.selectTreeObject(TopicsTreePanel.this.tree
									.getSelectedItem());
				}
			}

		});

		this.tree.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					@Override
					public void valueChanged(final ListSelectionEvent e) {
						// Intermediate adjusting events are skipped, so the buttons are rebuilt
						// once per finished selection change.
						if (!e.getValueIsAdjusting()) {
							TopicsTreePanel.this.selectionChanged();
						}
					}
				});

		this.upperPanel.add(new JScrollPane(this.tree), BorderLayout.CENTER);

		this.upperPanel.revalidate();
		this.upperPanel.repaint();
	}

	/**
	 * Shows a popup menu on the current selected object.
	 * 
	 * @param event
	 *            the MouseEvent that triggered the popup.
	 */
	public void showPopup(final MouseEvent event) {
		// The menu is built for the selected node, not for the node under the mouse, and is placed
		// at the click point in tree coordinates. A server connection or an empty selection gets
		// no menu.
		final Object o = this.getSelection();

		// We will build a popup menu depending on the selected object.
		if (o instanceof Topic) {
			final JPopupMenu popMenu = new JPopupMenu();

			final JMenuItem deleteTopicItem = new JMenuItem(
					I18NHelper.getUIString("commonui_delete"));

			deleteTopicItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent ev) {
					TopicsTreePanel.this.deleteTopic();
				}
			});
			popMenu.add(deleteTopicItem);
			popMenu.show(this.tree, event.getX(), event.getY());

		} else if (o instanceof TopicFolder) {
			final JPopupMenu popMenu = new JPopupMenu();

			final JMenuItem deleteTopicFolderItem = new JMenuItem(
					I18NHelper.getUIString("topicspanel_delete_topic_folder_tooltip"));

			deleteTopicFolderItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent ev) {
					TopicsTreePanel.this.deleteTopicFolder();
				}
			});

			final JMenuItem renameTopicFolderItem = new JMenuItem(
					I18NHelper.getUIString("topicspanel_rename_topic_folder_tooltip"));

			renameTopicFolderItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent ev) {
					TopicsTreePanel.this.renameTopicFolder();
				}
			});

			popMenu.add(deleteTopicFolderItem);
			popMenu.add(renameTopicFolderItem);
			popMenu.show(this.tree, event.getX(), event.getY());
		}
	}

	/**
	 * The selection is read before initTree() replaces the tree, which would otherwise lose it. It
	 * is then reselected in the new tree, or the first row is chosen if nothing was selected. The
	 * shown callers always pass true.
	 */
	private void tableDataChanged(final boolean update) {
		final Object o = this.getSelection();

		if (update) {
			this.initTree();
		}
		// Restore previous selection and update the buttons.
		if (null != o) {

			this.tree.selectObject(o);

		} else {
			this.tree.selectFirstRow();
		}
		// This is called directly so the buttons are refreshed even if selecting in the rebuilt
		// tree fires no selection event.
		this.selectionChanged();

	}

	/**
	 * Returns the selected tree object.
	 * 
	 * @return the selected object.
	 */
	private Object getSelection() {
		return this.tree.getSelectedItem();
	}

	public void setServerConnection(final ServerConnection conn)
			throws Exception {
		// The check is by reference, so passing the same connection object again leaves the tree
		// and its selection alone.
		if (this.conn == conn) {
			return;
		}
		this.conn = conn;
		this.model.setRoot(conn);
		// Selecting the root fires the selection listener, which shows the connection's buttons:
		// create topic, create folder and refresh.
		this.tree.selectObject(conn);
	}

	private void selectionChanged() {
		final Object sel = this.getSelection();
		this.buttonPanel.removeAll();

		// Show the buttons matching the selection.
		if (sel instanceof Topic) {
			this.buttonPanel.add(this.deleteTopicButton);
		} else if (sel instanceof TopicFolder) {
			this.buttonPanel.add(this.deleteTopicFolderButton);
			this.buttonPanel.add(this.renameTopicFolderButton);

		} else if (sel instanceof ServerConnection) {
			this.buttonPanel.add(this.createTopicButton);
			this.buttonPanel.add(this.addTopicFolderButton);
			this.buttonPanel.add(this.refreshTopicsButton);
		} else if (sel == null) {
			// With nothing selected, the first row is selected instead; that fires the selection
			// listener, which calls this method again and fills in the buttons.
			this.tree.selectFirstRow();
		}

		this.buttonPanel.revalidate();
		this.buttonPanel.repaint();

	}

	/**
	 * The casts in these action methods depend on the action being offered only for the matching
	 * node type, through selectionChanged() or showPopup().
	 */
	protected void deleteTopic() {
		this.mainFrame.deleteTopic((Topic) this.getSelection());
	}

	protected void deleteTopicFolder() {
		this.mainFrame.deleteTopicFolder((TopicFolder) this.getSelection());

	}

	protected void renameTopicFolder() {
		this.mainFrame.renameTopicFolder((TopicFolder) this.getSelection());

	}

	protected void addTopic() {
		this.mainFrame.createTopic((ServerConnection) this.getSelection());
	}

	protected void addTopicFolder() {
		this.mainFrame.addTopicFolder((ServerConnection) this.getSelection());
	}

	/**
	 * Only the tree widget is rebuilt from the existing model, and the previous selection is not
	 * restored, unlike in tableDataChanged.
	 */
	protected void refreshTopics() {
		this.initTree();
	}
}
