package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.servergroup.ServerGroup;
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

public class BrowserContentPanel extends JPanel implements TreeSelectionListener
{
	protected static final String PANEL_ERROR				= "Error";
	protected static final String	PANEL_SERVERS			= "Servers";
	protected static final String	PANEL_SERVER			= "Server";
	protected static final String	PANEL_BROKERS			= "Brokers";
	protected static final String	PANEL_BROKER			= "Broker";
	protected static final String	PANEL_TOPICS			= "Topics";
	protected static final String	PANEL_TOPIC				= "Topic";
	protected static final String	PANEL_CONSUMERS			= "Consumers";
	protected static final String	PANEL_CONSUMER			= "Consumer";
	protected static final String	PANEL_PARTITION			= "Partition";
	
	protected BrowserTree							browserTree;
	protected BrowserPanel 						browserPanel;
	protected CardLayout 							card;
	protected JLabel 								errorLabel;
	
	protected ServersPanel						serversPanel;
	protected ServerContentPanel			serverPanel;
	protected BrokerContentPanel			brokerPanel;
	protected BrokersContainerPanel		brokersContainerPanel;
	protected TopicContentPanel				topicPanel;
	protected TopicsContainerPanel		topicsContainerPanel;
	protected ConsumerContentPanel		consumerPanel;
	protected ConsumersContainerPanel	consumersContainerPanel;
	protected PartitionContentPanel		partitionPanel;

	public BrowserContentPanel(BrowserPanel browserPanel, BrowserTree browserTree)
	{
		super();
		try
		{
			this.browserTree = browserTree;
			this.browserPanel = browserPanel;
			
			browserTree.addTreeSelectionListener(this);

			errorLabel = new JLabel("", JLabel.CENTER); //$NON-NLS-1$
			card = new CardLayout(0,0);
			this.setLayout(card);
			this.add(PANEL_ERROR, errorLabel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean changed()
	{
		return false;
	}

	//
	// Check to see if the currently selected has changed and if so allow the selection to be
	// canceled.
	//
	boolean canChangeSelection()
	{
		if (changed() )
		{
			int iSelection = MessageDialog.showConfirmDialog(this, "browsercontentpanel_do_you_want_to_discard_changes", "browsercontentpanel_discard_changes", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
			if (iSelection == JOptionPane.NO_OPTION)
				return false;
		}

		return true;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e)
	{
		TreePath path = browserTree.getSelectionModel().getSelectionPath();
		DefaultMutableTreeNode node = null;
		Object userItem = null;
		
		if (null != path)
			node = (DefaultMutableTreeNode)path.getLastPathComponent();
		
		if (null != node)
			userItem = node.getUserObject();
		
		setSelection(userItem, node);
	}
	
	protected void setSelection(Object userItem, DefaultMutableTreeNode node)
	{
		try
		{
			setSelectionInt(userItem, node);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error"); //$NON-NLS-1$
		}
	}
		
	protected void setSelectionInt(Object userItem, DefaultMutableTreeNode node) throws Exception
	{
		if (node instanceof ServersTreeItem && userItem instanceof ServerGroup)
		{
			showPanel(PANEL_SERVERS);
			serversPanel.setGroup((ServerGroup)userItem);
		}
		else if (node instanceof ServerConnectionTreeItem && userItem instanceof ServerConnection)
		{ 
			showPanel(PANEL_SERVER);
			serverPanel.setServer((ServerConnection)userItem);
		}		
		else if (node instanceof PartitionContainerTreeItem && userItem instanceof Topic)
		{
			showPanel(PANEL_TOPIC);
			topicPanel.setTopic((Topic)userItem, TopicContentPanel.PARTITIONS);
		}
		else if (node instanceof BrokerTreeItem && userItem instanceof Broker)
		{
			showPanel(PANEL_BROKER);
			brokerPanel.setBroker((Broker)userItem);
		}
		else if (node instanceof TopicTreeItem && userItem instanceof Topic)
		{
			showPanel(PANEL_TOPIC);
			topicPanel.setTopic((Topic)userItem, null);
		}		
		else if (node instanceof ConsumerTreeItem && userItem instanceof Consumer)
		{
			showPanel(PANEL_CONSUMER);
			consumerPanel.setConsumer((Consumer)userItem);
		}		
		else if (node instanceof PartitionTreeItem && userItem instanceof Partition)
		{
			PartitionTreeItem parent = (PartitionTreeItem)node;
			showPanel(PANEL_PARTITION);
			partitionPanel.setPartition((Partition)userItem);
		}		
		else if (node instanceof BrokerContainerTreeItem && userItem instanceof ServerConnection)
		{
			showPanel(PANEL_BROKERS);
			brokersContainerPanel.setServerConnection((ServerConnection)userItem);
		}
		else if (node instanceof TopicContainerTreeItem && userItem instanceof ServerConnection)
		{
			showPanel(PANEL_TOPICS);
			topicsContainerPanel.setServerConnection((ServerConnection)userItem);
		}
		else if (node instanceof ConsumerContainerTreeItem && userItem instanceof ServerConnection)
		{
			showPanel(PANEL_CONSUMERS);
			consumersContainerPanel.setServerConnection((ServerConnection)userItem);
		}
		else
		{
			setError(I18NHelper.getUIString("browsercontentpanel_noselection")); //$NON-NLS-1$
		}
	}
	
	//
	// Panel creation methods
	//

	protected void showPanel(String PanelName) throws Exception
	{
		if (PANEL_SERVERS.equalsIgnoreCase(PanelName) && null == serversPanel)
		{
			serversPanel = new ServersPanel(browserPanel);
			this.add(PANEL_SERVERS, serversPanel);
		}
		else if (PANEL_BROKERS.equalsIgnoreCase(PanelName) && null == brokersContainerPanel)
		{
			brokersContainerPanel = new BrokersContainerPanel(browserPanel);
			this.add(PANEL_BROKERS, brokersContainerPanel);
		}
		else if (PANEL_TOPICS.equalsIgnoreCase(PanelName) && null == topicsContainerPanel)
		{
			topicsContainerPanel = new TopicsContainerPanel(browserPanel);
			this.add(PANEL_TOPICS, topicsContainerPanel);
		}
		else if (PANEL_CONSUMERS.equalsIgnoreCase(PanelName) && null == consumersContainerPanel)
		{
			consumersContainerPanel = new ConsumersContainerPanel(browserPanel);
			this.add(PANEL_CONSUMERS, consumersContainerPanel);
		}
		else if (PANEL_SERVER.equalsIgnoreCase(PanelName) && null == serverPanel)
		{
			serverPanel = new ServerContentPanel(browserPanel.getMainFrame(), browserPanel);
			this.add(PANEL_SERVER, serverPanel);
		}
		else if (PANEL_BROKER.equalsIgnoreCase(PanelName) && null == brokerPanel)
		{
			brokerPanel = new BrokerContentPanel(browserPanel.getMainFrame());
			this.add(PANEL_BROKER, brokerPanel);
		}
		else if (PANEL_TOPIC.equalsIgnoreCase(PanelName) && null == topicPanel)
		{
			topicPanel = new TopicContentPanel(browserPanel.getMainFrame(), browserPanel);
			this.add(PANEL_TOPIC, topicPanel);
		}
		else if (PANEL_CONSUMER.equalsIgnoreCase(PanelName) && null == consumerPanel)
		{
			consumerPanel = new ConsumerContentPanel(browserPanel.getMainFrame(), browserPanel);
			this.add(PANEL_CONSUMER, consumerPanel);
		}
		else if (PANEL_PARTITION.equalsIgnoreCase(PanelName) && null == partitionPanel)
		{
			partitionPanel = new PartitionContentPanel(browserPanel.getMainFrame(), browserPanel);
			this.add(PANEL_PARTITION, partitionPanel);
		}

		card.show(this, PanelName);
	}

	protected void setError(String ErrorString)
	{
		errorLabel.setText(ErrorString);
		card.show(this, PANEL_ERROR);
	}
}
