/*
 * Shows a detail panel for the node selected in the browser tree by switching cards in a
 * CardLayout. The constructor registers this object as the tree's selection listener and adds only
 * the error card. Each detail panel is built lazily by showPanel the first time its key is
 * requested, and is reused after that. A selection change flows from valueChanged to setSelection
 * to setSelectionInt, which picks a card from the node's class and its user object, shows that
 * card, then loads the object into the panel.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.model.Broker;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.Partition;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class  BrowserContentPanel 
        extends JPanel
        implements TreeSelectionListener {

	/**
	 * Card keys, each naming one card added to this panel; several tree nodes can share a key, as
	 * PANEL_TOPICS does for topic folders and topic containers.
	 */
	protected static final String PANEL_ERROR = "Error";
	protected static final String PANEL_SERVERS = "Servers";
	protected static final String PANEL_SERVER = "Server";

	protected static final String PANEL_BROKERS = "Brokers";
	protected static final String PANEL_BROKER = "Broker";

	protected static final String PANEL_TOPICS = "Topics";
	protected static final String PANEL_TOPIC = "Topic";

	protected static final String PANEL_CONSUMERS = "Consumers";
	protected static final String PANEL_CONSUMER = "Consumer";
	
	protected static final String PANEL_PARTITION= "Partition";
	
	protected BrowserTree browserTree;
	protected BrowserPanel browserPanel;

	/**
	 * Shared layout through which showPanel and setError switch cards; it must be this panel's
	 * layout for show(this, key) to work.
	 */
	protected CardLayout card;
	protected JLabel errorLabel;

	/**
	 * Detail panels start null and are created by showPanel on first use, so setSelectionInt must
	 * call showPanel before it touches the matching field.
	 */
	protected ServersPanel serversPanel;
	protected ServerContentPanel serverPanel;
	
	protected BrokerContentPanel brokerPanel;
	protected BrokersContainerPanel brokersContainerPanel;
	
	protected TopicContentPanel topicPanel;
	protected TopicsContentPanel topicsContentPanel;
	
	protected ConsumerContentPanel consumerPanel;
	protected ConsumersContainerPanel consumersContainerPanel;
	
	protected PartitionContentPanel partitionPanel;

	public BrowserContentPanel(BrowserPanel browserPanel, BrowserTree browserTree) {
		try {
			this.browserTree = browserTree;
			this.browserPanel = browserPanel;
			this.browserTree.addTreeSelectionListener(this);
			errorLabel = new JLabel("", JLabel.CENTER);

			card = new CardLayout(0, 0);
			this.setLayout(card);

			// The error card is the first one added, so CardLayout shows it until another card is
			// chosen.
			add(PANEL_ERROR, errorLabel);
			
		} catch (Exception ex) {
			// Construction failures are only printed, so the panel can be left without its layout
			// or error card.
			ex.printStackTrace();
		}
	}

	private boolean changed() {
		return false;
	}

	/**
	 * Returns false only when changed() reports edits and the user answers No; since changed()
	 * returns false, it returns true without asking.
	 */
	boolean canChangeSelection() {
		if (changed()) {
			int iSelection = MessageDialog.showConfirmDialog(this,
					"browsercontentpanel_do_you_want_to_discard_changes",
					"browsercontentpanel_discard_changes",
					JOptionPane.YES_NO_OPTION);

			if (iSelection == JOptionPane.NO_OPTION) {
				return false;
			}
		}

		return true;
	}

	@Override
    public void valueChanged(TreeSelectionEvent tse) {
		// Reads the current selection from the selection model rather than from the event; with
		// nothing selected the path is null, userObject stays null and the error card is shown.
		TreePath path = browserTree.getSelectionModel().getSelectionPath();

		DefaultMutableTreeNode node = null;
		Object userObject = null;

		if (null != path) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
		}

		if (null != node) {
			userObject = node.getUserObject();
		}

		setSelection(userObject, node);

	}

	/**
	 * Any exception from loading a panel is printed and reported in an error dialog, so a failing
	 * load does not escape the listener.
	 */
	protected void setSelection(Object userObject, DefaultMutableTreeNode node) {
		try {
			setSelectionInt(userObject, node);
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	/**
	 * Tests run top to bottom and the first match wins. Each test needs both the tree item class
	 * and the user object type to match, because a ServerConnection is the user object of several
	 * container items.
	 */
	protected void setSelectionInt(Object userObject, DefaultMutableTreeNode node) throws Exception {	
		if (node instanceof ServersTreeItem && userObject instanceof ServerGroup) {
			showPanel(PANEL_SERVERS);
			serversPanel.setGroup((ServerGroup) userObject);
		} else if (node instanceof ServerConnectionTreeItem && userObject instanceof ServerConnection) {
			showPanel(PANEL_SERVER);
			serverPanel.setServer((ServerConnection) userObject);
		} else if (node instanceof PartitionContainerTreeItem && userObject instanceof Topic) {
			showPanel(PANEL_TOPIC);
			topicPanel.setTopic((Topic) userObject, TopicContentPanel.PARTITIONS);
	    } else if (node instanceof BrokerTreeItem && userObject instanceof Broker) {
			showPanel(PANEL_BROKER);
			brokerPanel.setBroker((Broker) userObject);
		} else if (node instanceof TopicTreeItem && userObject instanceof Topic) {
			showPanel(PANEL_TOPIC);
			topicPanel.setTopic((Topic) userObject, null);
		} else if (node instanceof ConsumerTreeItem && userObject instanceof Consumer) {
			showPanel(PANEL_CONSUMER);
			consumerPanel.setConsumer((Consumer) userObject);
		} else if(node instanceof PartitionTreeItem && userObject instanceof Partition) {
			showPanel(PANEL_PARTITION);
			partitionPanel.setPartition((Partition) userObject);
	    } else if (node instanceof TopicFolderTreeItem && userObject instanceof TopicFolder) {
			showPanel(PANEL_TOPICS);
			topicsContentPanel.setServerConnection(((TopicFolder) userObject).getServerConnection());
		} else if (node instanceof BrokerContainerTreeItem && userObject instanceof ServerConnection) {
			showPanel(PANEL_BROKERS);
			brokersContainerPanel.setServerConnection((ServerConnection) userObject);
		} else if (node instanceof TopicContainerTreeItem && userObject instanceof ServerConnection) {
			showPanel(PANEL_TOPICS);
			topicsContentPanel.setServerConnection((ServerConnection) userObject);
			topicsContentPanel.selectObject(userObject);
		} else if (node instanceof ConsumerContainerTreeItem && userObject instanceof ServerConnection) {
			showPanel(PANEL_CONSUMERS);
			consumersContainerPanel.setServerConnection((ServerConnection) userObject);
		} else {

			// Reached for a null selection and for any node and object pair not tested above.
			setError(I18NHelper.getUIString("browsercontentpanel_noselection"));
		}
	}

	/**
	 * Key tests use equalsIgnoreCase, but CardLayout.show matches names exactly, so callers should
	 * pass the constants unchanged. At most one panel is created per call, and only while its
	 * field is null; later calls just show the existing card.
	 */
	protected void showPanel(String key) throws Exception {
		//Container Panels
		if (PANEL_SERVERS.equalsIgnoreCase(key) && null == serversPanel) {
			serversPanel = new ServersPanel(browserPanel);			
			add(PANEL_SERVERS, serversPanel);			
		} else if (PANEL_BROKERS.equalsIgnoreCase(key) && null == brokersContainerPanel) {
			brokersContainerPanel = new BrokersContainerPanel(browserPanel);
			add(PANEL_BROKERS, brokersContainerPanel);
		} else if (PANEL_TOPICS.equalsIgnoreCase(key) && null == topicsContentPanel) {
			topicsContentPanel = new TopicsContentPanel(browserPanel);
			add(PANEL_TOPICS, topicsContentPanel);
		} else if (PANEL_CONSUMERS.equalsIgnoreCase(key) && null == consumersContainerPanel) {
			consumersContainerPanel = new ConsumersContainerPanel(browserPanel);
			add(PANEL_CONSUMERS, consumersContainerPanel);
						
		//Regular Panels
		}else if (PANEL_SERVER.equalsIgnoreCase(key) && null == serverPanel) {
			serverPanel = new ServerContentPanel(this.browserPanel.getMainFrame(), this.browserPanel);			
			add(PANEL_SERVER, serverPanel);
		} else if (PANEL_BROKER.equalsIgnoreCase(key) && null == brokerPanel) {
			brokerPanel = new BrokerContentPanel(this.browserPanel.getMainFrame());
			add(PANEL_BROKER, brokerPanel);
		} else if (PANEL_TOPIC.equalsIgnoreCase(key) && null == topicPanel) {
			topicPanel = new TopicContentPanel(this.browserPanel.getMainFrame(), this.browserPanel);
			add(PANEL_TOPIC, topicPanel);
		} else if (PANEL_CONSUMER.equalsIgnoreCase(key) && null == consumerPanel) {
			consumerPanel = new ConsumerContentPanel(this.browserPanel.getMainFrame(), this.browserPanel);
			add(PANEL_CONSUMER, consumerPanel);
		} else if (PANEL_PARTITION.equalsIgnoreCase(key) && null == partitionPanel) {
			partitionPanel = new PartitionContentPanel(this.browserPanel.getMainFrame(), this.browserPanel);
			add(PANEL_PARTITION, partitionPanel);
		}

		card.show(this, key);
	}

	/**
	 * Puts the message on the error label and shows its card; the cached detail panels keep
	 * whatever they last loaded.
	 */
	protected void setError(String ErrorString) {
		errorLabel.setText(ErrorString);
		card.show(this, PANEL_ERROR);
	}
	
}
