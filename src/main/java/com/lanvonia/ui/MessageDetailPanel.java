/*
 * Shows details of the table selection on one of two cards: tabs for the columns of a single row,
 * or a summary panel for several rows and columns. For one row, key and value columns get a
 * decoded text tab when the partition's decoder displays strings and a hex tab otherwise, offset
 * and timestamp columns get their own tabs, the headers tab comes last, and a partition tab comes
 * first when asked for. Tabs are rebuilt only when the row object, the column count or the force
 * flag changes, and then the tab whose title matches the selected column is brought forward.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Column;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class MessageDetailPanel extends JPanel {
	
	protected static final String PANEL_RESULTS = "Results";
	protected static final String PANEL_SUMMARY = "Summary";
	protected CardLayout card = new CardLayout(0,0);
	
	private SoloTabbedPane tabbedPane; 
	private JPanel noDataPanel;
	private DataRow row = null;
	private SelectionSummaryPanel summary;
	/**
	 * Column count of the tabs last built; it starts at -1 so the first row always builds its
	 * tabs.
	 */
	private int shownColumnCount = -1;
	
	public MessageDetailPanel() {
		summary = new SelectionSummaryPanel();
		tabbedPane = new SoloTabbedPane();
		
		noDataPanel = new JPanel(new BorderLayout());
		noDataPanel.add(new JLabel("No selection", SwingConstants.CENTER), BorderLayout.CENTER);
		
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.add("No Data", noDataPanel);
		setLayout(card);
		add(PANEL_RESULTS, tabbedPane);
		add(PANEL_SUMMARY, new JScrollPane(summary));
	}

	/**
	 * Path for selections of several rows or columns: fills the summary and switches to the
	 * summary card.
	 */
	public void setDataRows(List<DataRow> rows, List<Column> columns) {
		summary.setDataRows(rows, columns);
		card.show(this, PANEL_SUMMARY);
	}
	
	public void setDataRow(boolean showPartition, DataRow row, Column selectedCol, boolean forceChange, List<Column> columns) {
		setDataRow(showPartition, row, selectedCol, forceChange, false, columns);
	}
	
	public void setDataRow(boolean showPartition, DataRow row, Column selectedCol, boolean forceChange, boolean selectPartition, List<Column> columns) {
		// Shows the results card first, so a single-row call also leaves summary mode.
		card.show(this, PANEL_RESULTS);
		// A null row resets to the placeholder tab and forgets the previous row, so the next row
		// that arrives is rebuilt.
		if (row == null) {
			tabbedPane.removeAll();
			tabbedPane.add("No Data", noDataPanel);
			this.row = row;
			return;
		}
		
		// When columns is null, the row's own columns are counted; for example, going from 4 to 5
		// columns forces a rebuild even for the same row.
		int newColumnCount =  null == columns ? row.getColumns().size() : columns.size();
		
		if (this.row != row || forceChange || newColumnCount != shownColumnCount) {
			tabbedPane.removeAll();
			
			Partition partition = row.getPartition();
			
			if (null == columns) {
				columns = row.getColumns();
			}
			
			if (showPartition) {
				tabbedPane.add(I18NHelper.getUIString("commonui_partition"), new OffsetDetailPanel(true, row));
			}
			for (Column col : columns) {
				if (col.isValue() || col.isKey()) { 
					if ((col.isValue() && partition.getMessageDecoder().isString()) ||
								(col.isKey() && partition.getKeyDecoder().isString())) {
						byte[] bytes = row.getValue(col);
						StringDetailPanel temp;
						if (col.isKey()) {
							temp = new StringDetailPanel(partition, row.getOffset(), bytes,  partition.getKeyDecoder(), row.getHeadersMap());
						} else {
							temp = new StringDetailPanel(partition, row.getOffset(), bytes,  partition.getMessageDecoder(), row.getHeadersMap());
						}
						tabbedPane.add(col.toString(), temp);
					} else {
						byte[] bytes = row.getValue(col);
						HexDetailPanel temp = new HexDetailPanel(bytes);
						tabbedPane.add(col.toString(), temp);
					}
				} else if (col.isOffset()) {
					 tabbedPane.add(col.toString(), new OffsetDetailPanel(false, row));
				} else if (col.isTimestamp()) {
					 tabbedPane.add(I18NHelper.getUIString("commonui_timestamp"), new TimestampDetailPanel(row));
				}
			}
			tabbedPane.add(I18NHelper.getUIString("commonui_headers"), new HeadersDetailPanel(partition, row));
		}
		
		this.row= row;
		// Tab titles are compared with the column name ignoring case, so selecting a cell also
		// picks its tab; the partition, timestamp and headers tabs take their titles from resource
		// strings.
		if (selectedCol != null) {
			int selIndex = findColumnIndex(selectedCol);
			if (selIndex != -1) {
				if (tabbedPane != null && selIndex < tabbedPane.getTabCount()) {
					tabbedPane.setSelectedIndex(selIndex);
				}
			}
		} else if (selectPartition && showPartition) {
			tabbedPane.setSelectedIndex(0);
		}
		shownColumnCount = newColumnCount;
	}
	
	private int findColumnIndex(Column selectedCol) {
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			if (tabbedPane.getTitleAt(i).equalsIgnoreCase(selectedCol.getName())) {
				return i;
			}
		}
		return -1;
	}
	
}
