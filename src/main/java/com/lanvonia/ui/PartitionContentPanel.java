/*
 * Shows one partition in two tabs: its messages in an AsyncDataPanel, and its replicas in a table
 * with a button to add a consumer. setPartition hands the partition to the data panel and reloads
 * the replicas when their tab is showing. The replicas are loaded again each time the selection
 * moves to a tab other than data, and are not cached between switches. setPartition is needed
 * before the replica tab or the button do anything useful.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Replica;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.SoloTable;

/**
 * A partition: its data, its replicas, and adding a consumer at an offset of it
 */
public class PartitionContentPanel extends JPanel
{
	private static Logger LOG = LoggerFactory.getLogger(PartitionContentPanel.class);
	protected Frame parentFrame;
	protected Partition partition;
	protected AsyncDataPanel dataPanel;
	protected SoloTable<Replica> replicaTable;
	protected JButton addConsumerButton;
	protected SoloTabbedPane tabbedPane;
	/**
	 * Tab titles are looked up once per panel, when it is created.
	 */
	private String DATA = I18NHelper.getUIString("commonui_data");
	private String REPLICAS = I18NHelper.getUIString("commonui_replicas");

	public PartitionContentPanel(Frame parentFrame, BrowserPanel browserPanel)
	{
		this.parentFrame = parentFrame;
		dataPanel = new AsyncDataPanel(parentFrame);
		replicaTable = new SoloTable<>(new ReplicaTableFormat(), true);
		addConsumerButton = new JButton(I18NHelper.getUIString("partitioncontentpanel_add_consumer"));
		addConsumerButton.addActionListener(e -> addConsumer());
		JPanel replicasPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(addConsumerButton);
		replicasPanel.add(buttonPanel, BorderLayout.NORTH);
		replicasPanel.add(new JScrollPane(replicaTable), BorderLayout.CENTER);
		tabbedPane = new SoloTabbedPane();
		tabbedPane.add(DATA, dataPanel);
		tabbedPane.add(REPLICAS, replicasPanel);
		tabbedPane.addChangeListener(event -> tabChanged());
		setLayout(new BorderLayout());
		add(tabbedPane);
	}

	public void setPartition(Partition partition)
	{
		this.partition = partition;
		dataPanel.setPartition(partition);
		// Refreshes at once, in case the replica tab is already showing the previous partition.
		tabChanged();
	}

	protected void tabChanged()
	{
		Component panel = tabbedPane.getSelectedComponent();
		// Any tab but the data one is the replica tab, and nothing loads while no partition is
		// set.
		if (panel != dataPanel && null != partition)
		{
			try
			{
				// Cleared first, so a failed load leaves an empty table rather than the previous
				// partition's replicas.
				replicaTable.clear();
				replicaTable.addAll(partition.getReplicas(true));
			}
			catch (Exception ex)
			{
				LOG.error("Error loading replicas", ex);
				MessageDialog.showExceptionDialog(this, ex, "commonui_error");
			}
		}
	}

	/** Asks a consumer group name and an offset, and commits that offset for the group on this partition. */
	protected void addConsumer()
	{
		try
		{
			// The partition's current offset info is fetched before the dialog opens and handed to
			// it.
			AddConsumerDialog dialog = new AddConsumerDialog(parentFrame, partition, partition.getOffsetInfo(true));
			dialog.setVisible(true);
			// Nothing is committed when the user cancels.
			if (!dialog.isCancelled())
			{
				partition.addConsumer(dialog.getName(), dialog.getOffset());
				MessageDialog.showMessageDialog(this, "partitioncontentpanel_consumer_added", "commonui_success");
			}
		}
		catch (Exception ex)
		{
			// Errors from fetching offsets, from the dialog or from the commit all end in this one
			// error box.
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}
}
