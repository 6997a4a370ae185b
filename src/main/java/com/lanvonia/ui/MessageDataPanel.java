/*
 * Shows message rows in a sortable table that can be filtered by text, with a detail panel below
 * that describes the current selection. Rows from addData go into a base event list, then through
 * a sorted list, then a filter list driven by the filter text field, and finally into the table
 * model and the selection model. The first batch added to an empty table picks the table format
 * from whether a topic or a partition is set and whether it has keys, and then selects the first
 * cell. Row and column selection changes both call selectionChanged, which sends either one row
 * and column or all selected rows and columns to the detail panel. Each of setTopic and
 * setPartition clears the other, and together they decide the column layout and which decoders the
 * filter and formats use.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.ListSelection;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.matchers.TextMatcherEditor;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;
import ca.odell.glazedlists.swing.TextComponentMatcherEditor;

import com.lanvonia.common.Column;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.BaseTable;
import com.lanvonia.ui.common.SoloSplitPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

/**
 * Acts as the DecoderProvider for its own table formats, which receive this panel in
 * getTableFormat, so decoding always follows whichever of topic or partition was set last.
 */
public class MessageDataPanel extends JPanel implements DecoderProvider {
	
	protected BaseTable dataTable = null;
	
	protected EventTableModel<DataRow> tableModel; 
	/**
	 * Base list that owns the rows; its read-write lock guards adding and clearing, and
	 * getRowCount counts it, so the count ignores the current filter.
	 */
	protected EventList<DataRow>  eventList;
	/**
	 * Built with a null comparator, so rows keep their insertion order until a header click on the
	 * table installs a comparator.
	 */
	protected SortedList<DataRow> sortedList;
	protected JTextField filterEdit;
	/**
	 * Rows of sortedList that match the filter text; the table model, the selection model and
	 * selectionChanged all use indexes into this list.
	 */
	protected FilterList<DataRow> filterList;
	protected TextComponentMatcherEditor<DataRow> textComponentMatcherEditor;
	protected EventSelectionModel<DataRow> dataSelectionModel;
	protected TableComparatorChooser<DataRow> tableSorter;
	protected JScrollPane scrollPane;
	protected CustomCellRenderer customCellRenderer = new CustomCellRenderer();
	/**
	 * A non-null topic means topic mode, where a partition column comes before the data columns;
	 * the setters keep at most one of these two fields set.
	 */
	protected Partition partition;
	protected Topic topic;
	protected boolean hideDetailPanel; 
	protected AsyncDataPanel asyncDataPanel;
	protected MessageDetailPanel detailPanel;
	protected JSplitPane verticalSplitPanel; 	
	/**
	 * Divider position saved when the detail panel is hidden, and restored when the panel is shown
	 * again if it is greater than 1.
	 */
	protected Integer oldDetailDividerLocation = null;
	/**
	 * Set by getTableFormat when the first rows arrive; decides whether the filter searches
	 * decoded keys and which column list of a row selections use.
	 */
	protected boolean keyShown = false;

	public MessageDataPanel(AsyncDataPanel asyncDataPanel, boolean hideDetailPanel, int detailPanelDividerLocation) {

		// Supplies the strings each row is matched against, chosen by the filter toggles of
		// asyncDataPanel each time a row is matched; message and key bytes go through the current
		// decoders, so a row matches on its displayed text rather than its raw bytes.
		TextFilterator<DataRow> tableFilterator = (baseList, row) -> {
			if (asyncDataPanel.filterByOffset()) {
				baseList.add(row.getOffset() +  "");
			}
			if (asyncDataPanel.filterByMessage()) {
				baseList.add(getMessageDecoder().decode(row.getPartition(), row.getOffset(), row.getMessage().getMessage(), row.getHeadersMap()));
			}
			// Keys are searched only when the current format shows a key column.
			if (keyShown && asyncDataPanel.filterByKey()) {
				baseList.add(getKeyDecoder().decode(row.getPartition(), row.getOffset(), row.getKey().getMessage(), row.getHeadersMap()));
			}
			if (asyncDataPanel.filterByHeaderKey()) {
				baseList.addAll(row.getHeadersMap().keySet());	
			}
			if (asyncDataPanel.filterByHeaderValue()) {
				for (byte[] value : row.getHeadersMap().values()) {
					// Header values are turned into text with the platform default charset.
					String string = new String(value);
					baseList.add(string);
				}
			}
		};
 		
		this.hideDetailPanel = hideDetailPanel;
		this.asyncDataPanel = asyncDataPanel;

		eventList = new BasicEventList<DataRow>();
		sortedList = new SortedList<DataRow>(eventList, null);
		filterEdit = new JTextField();
		
		// Refilters whenever the text of filterEdit changes; regexChanged switches its mode
		// between substring and regular expression matching.
		textComponentMatcherEditor = new SafeRegexTextComponentMatcherEditor<DataRow>(filterEdit, tableFilterator);

		filterList = new FilterList<DataRow>(sortedList, 
				textComponentMatcherEditor);
		
		tableModel = new EventTableModel<DataRow>(filterList, new EmptyTableFormat());
		dataTable = new BaseTable(tableModel);
		// The selection model works over filterList, so its event list holds the selected rows
		// that are visible.
		dataSelectionModel = new EventSelectionModel<DataRow>(filterList);
		
		dataTable.setSelectionModel(dataSelectionModel);
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Header clicks install comparators on sortedList; the false argument turns off sorting on
		// several columns at once.
		tableSorter = new TableComparatorChooser<DataRow>(dataTable, sortedList, false);
		// Glazed Lists multiple-interval selection mode
		dataSelectionModel.setSelectionMode(ListSelection.MULTIPLE_INTERVAL_SELECTION_DEFENSIVE);
		// Cell selection lets rows and columns be selected separately, and selectionChanged and
		// getSelectedColumns read the two selection models apart.
		dataTable.setCellSelectionEnabled(true);
		
		dataTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnAdded(TableColumnModelEvent e) {
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
				// Column-only selection changes arrive here, because the row selection listener
				// below does not fire when only the column changes.
				selectionChanged();
			}
		});
		
		dataTable.getSelectionModel().addListSelectionListener(event -> {
				// Skips the events sent while a drag or shift-select is still in progress, so the
				// detail panel is rebuilt once per finished selection.
				if (!event.getValueIsAdjusting()) {
					selectionChanged();
				}
		});
		
		// This resize mode replaces the OFF setting made before the sorter was attached.
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		if (!Environment.getEnv().isMAC()) {
			dataTable.setFont(getGridFont());
		}
		scrollPane = new JScrollPane(dataTable);
		JPanel upperPanel = new JPanel(new BorderLayout());
		upperPanel.add(scrollPane, BorderLayout.CENTER);
		
		detailPanel = new MessageDetailPanel();
		// In a vertical split the left component is the top and the right component is the bottom,
		// so the table sits above the detail panel.
		verticalSplitPanel = new SoloSplitPane(SoloSplitPane.VERTICAL_SPLIT);
		verticalSplitPanel.setLeftComponent(upperPanel);
		verticalSplitPanel.setRightComponent(detailPanel);
		verticalSplitPanel.setDividerSize(3);
		verticalSplitPanel.setOneTouchExpandable(false);

		
		setLayout(new BorderLayout());
		add(verticalSplitPanel, BorderLayout.CENTER);
		
		// Runs after the split pane is built, because it adds the detail panel to the pane or
		// removes it.
		handleDetailPanel(detailPanelDividerLocation);
	}

	protected Font getGridFont() {
		return new Font("Dialog", Font.PLAIN, 12);
	}
	
	/**
	 * Clears the filter text first, so text typed for one mode is not reapplied under the other,
	 * then switches the matcher mode.
	 */
	public void regexChanged(boolean isRegex) {
		filterEdit.setText("");
		if (isRegex) {
			textComponentMatcherEditor.setMode(TextMatcherEditor.REGULAR_EXPRESSION);
		} else {
			textComponentMatcherEditor.setMode(TextMatcherEditor.CONTAINS);
		}
	}
	
	/**
	 * Counts every loaded row, including rows that the filter hides.
	 */
	public int getRowCount() {
		return eventList.size();
	}
	
	/**
	 * Takes the write lock, then resets to an empty format and clears all three lists as one
	 * locked step against other holders of the lock.
	 */
	public void clear() {
		lockTable();
		tableModel.setTableFormat(new EmptyTableFormat());
		eventList.clear();
		sortedList.clear();
		filterList.clear();
		unlockTable();
	}
	
	public JTextField getFilterEditControl() {
		return filterEdit;
	}
	
	private void lockTable() {
		eventList.getReadWriteLock().writeLock().lock();
	}
	
	private void unlockTable() {
		eventList.getReadWriteLock().writeLock().unlock();
	}
	
	/**
	 * Adds a batch under the base list's write lock; an exception from the add is dropped, and the
	 * finally block still releases the lock.
	 */
	public void addData(List<DataRow> newItems) {
		try  {
			lockTable();
			addDataInt(newItems);
		} catch (Exception e) {
			
		} finally {
			unlockTable();
		}
	}
	
	/**
	 * Decides whether a leading row-counter column exists; the column index shifts in addDataInt,
	 * selectionChanged and getSelectedColumns all depend on it.
	 */
	private boolean showCounter() {
		return false;
	}
		
	/**
	 * Sets up the columns only when the table is empty and the batch is not. For example, a first
	 * batch of 5 rows in partition mode with no key uses DataTableFormat, and later batches are
	 * simply appended. After that first batch it selects cell (0,0), or (0,1) when a counter
	 * column is present.
	 */
	public void addDataInt(List<DataRow> newItems) {
		boolean firstRows = false;
		
		boolean showCounter = showCounter();
		
		if (eventList.size() < 1 && newItems.size() > 0) {
			TableFormat<DataRow> tableFormat = getTableFormat(newItems);
			int colCount =  tableFormat.getColumnCount();
			tableModel.setTableFormat(tableFormat);
			if (showCounter) {
				dataTable.getColumnModel().getColumn(0).setCellRenderer(new RowHeaderRenderer(dataTable));
			}
			if (showCounter) {
				colCount++;
			}
			for (int i = 0; i < colCount; i++) {
				TableColumn tableColumn = dataTable.getColumnModel().getColumn(i);
				// Every column except a leading counter column gets customCellRenderer.
				if (i > 0 || !showCounter) {
					tableColumn.setCellRenderer(customCellRenderer);
				}
			}
			firstRows = true;
			
		}
		// Rows appended here pass through the sorted and filter lists into the table model.
		eventList.addAll(newItems);
		
		if (firstRows) {
			dataTable.getSelectionModel().setSelectionInterval(0, 0);
			if (showCounter) {
				dataTable.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
			}  else {
				dataTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
			}
			if (eventList.size() > 0) {
				setColumnWidths(showCounter, scrollPane.getWidth());
			}
		} 
	}
	
	/**
	 * Returns without doing anything when there are no rows or the scroll pane has no width yet,
	 * and otherwise takes a visible vertical scroll bar's width off the given width.
	 */
	private void setColumnWidths(boolean showRowHeader, int width) {
		if (sortedList.size() < 1 ){
			return;
		}
		if (width < 1) {
			return; 
		}
		
		int totalWidthOfAllColumns = width;
		
		if (scrollPane.getVerticalScrollBar() != null) {
			JScrollBar bar = scrollPane.getVerticalScrollBar();
			if (bar.isVisible()) totalWidthOfAllColumns -= bar.getWidth();
		}

		
	}
	/**
	 * Also stores keyShown, so the filter and the selection logic match the chosen format; the
	 * four formats cover topic or partition mode, each with or without a key column.
	 */
	protected TableFormat<DataRow> getTableFormat(List<DataRow> testList)  {
		keyShown = showKeyColumn();
		if (topicMode()) {
			if (keyShown) {
				return new KeyDataTableFormatPartition(showCounter(), this);
			} else {
				return new DataTableFormatPartition(showCounter(), this);
			}
		} else {
			if (keyShown) {
				return new KeyDataTableFormat(showCounter(),this);
			} else {
				return new DataTableFormat(showCounter(),this);
			}
		}
	}
	
	public boolean isKeyShown() {
		return keyShown;
	}
	
	protected boolean topicMode() {
		if (topic != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Decoders switch at once, but the column layout changes only when the next batch arrives into
	 * an empty table, for example after clear.
	 */
	public void setPartition(Partition partition) {
		this.partition = partition;
		topic = null;
	}
	
	/**
	 * In partition mode this uses the partition's topic, and it returns false when neither topic
	 * nor partition is set.
	 */
	private boolean showKeyColumn() {
		if (topicMode()) {
			return topic.hasKey();
		} else {
			if (null != partition) {
				return partition.getTopic().hasKey();
			} else {
				return false;
			}
		}
	}
	
	public void setTopic(Topic topic) {
		this.topic = topic;
		partition = null;
	}
	
	
	/**
	 * Looks in this order: topic, then partition, then a new ByteArrayDecoder when neither is set;
	 * getMessageDecoder below follows the same order.
	 */
	@Override
	public MessageDecoder getKeyDecoder() {
		if (null != topic) {
			return topic.getKeyDecoder();
		} else { 
			if (null == partition) {
				return new ByteArrayDecoder();
			} else {
				return partition.getKeyDecoder();
			}
		}
	}
	@Override
	public MessageDecoder getMessageDecoder() {
		if (null != topic) {
			return topic.getValueDecoder();
		} else { 
			if (null == partition) {
				return new ByteArrayDecoder();
			} else {
				return partition.getMessageDecoder();
			}
		}
	}
	
	/**
	 * Flips the hidden flag, applies it to the split pane, and reports the new state back to
	 * asyncDataPanel.
	 */
	public void toggleDetailPanel(int dividerLocation) {
		hideDetailPanel = !hideDetailPanel;
		handleDetailPanel(dividerLocation);
		asyncDataPanel.setHideDetailPanel(hideDetailPanel);
	}
	
	/**
	 * Hiding saves the current divider position. Showing restores that position when it is above
	 * 1; otherwise it uses the given location, or 70% of the height when that location is 0 or
	 * less. For example, a first show with location -1 puts the divider at 0.7 of the height.
	 */
	private void handleDetailPanel(int dividerLocation) {
		if (hideDetailPanel) {
			verticalSplitPanel.remove(detailPanel);
			oldDetailDividerLocation = verticalSplitPanel.getDividerLocation();
		} else {
			verticalSplitPanel.setRightComponent(detailPanel);
			if (null != oldDetailDividerLocation && oldDetailDividerLocation > 1 ) {
				verticalSplitPanel.setDividerLocation(oldDetailDividerLocation);
			} else {
				if (dividerLocation <= 0) {
					verticalSplitPanel.setDividerLocation(0.7);
				} else {
					verticalSplitPanel.setDividerLocation(dividerLocation);
				}
			}
		}
	}
	
	/**
	 * Uses the anchor row and anchor column to find the clicked cell in filterList and maps the
	 * view column to one of the row's columns. When several rows or columns are selected, the
	 * detail panel gets all selected rows with the selected columns; otherwise it gets that one
	 * row and column. When no cell can be found, it shows the first selected row, or no row at
	 * all.
	 */
	private void selectionChanged() {
		EventList<DataRow> selection = dataSelectionModel.getEventList();
		Column selectedColumn = null;
		int rowIndex = dataTable.getSelectionModel().getAnchorSelectionIndex();
		int vColIndex = dataTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
		if (rowIndex >= 0) {
			if (vColIndex >= 0) {
				if (rowIndex < filterList.size()) {	
					DataRow selectedRow = filterList.get(rowIndex);
					if (selectedRow != null) {
						List<Column> showRowColumns = keyShown ? selectedRow.getAllColumns() : selectedRow.getColumns();
						if (showCounter()) {
							vColIndex--;
						}
						if (topicMode()) {
							// In topic mode view column 0 is the partition column, so data columns
							// shift by one; for example, view column 3 maps to showRowColumns
							// index 2.
							if (vColIndex == 0) {
								selectedColumn = new Column(I18NHelper.getUIString("commonui_partition"));
							} else {
								selectedColumn = showRowColumns.get(vColIndex - 1);
							}
							if (null != selectedColumn) {
								List<Column> selectedColumns = getSelectedColumns();
								if (selectedColumns.size() <= 1 && selection.size() <= 1) { 
									detailPanel.setDataRow(topicMode(), selectedRow, selectedColumn, false, showRowColumns);
								} else {
									detailPanel.setDataRows(selection, selectedColumns);
								} 
								return;
							}
						} else {
							// An index past the row's columns leaves selectedColumn null, so
							// control falls through to the fallback at the end.
							if (vColIndex < showRowColumns.size()) {
								selectedColumn = showRowColumns.get(vColIndex);
							}
							if (null != selectedColumn) {
								List<Column> selectedColumns = getSelectedColumns();
								if (selectedColumns.size() <= 1 && selection.size() <= 1) {  
									detailPanel.setDataRow(topicMode(), selectedRow, selectedColumn, false, showRowColumns);
								} else {
									detailPanel.setDataRows(selection, selectedColumns);
								}
								return;
							}
						}
					}
				}
			}
		} 
		// Reached when no cell could be found for the anchor.
		if (selection.size() > 0) {
			detailPanel.setDataRow(topicMode(), selection.get(0), null, false, null);
		} else {
			detailPanel.setDataRow(topicMode(), null, null, false, null);
		}
	}
	
	private Column getSelectedColumn(int index) {
		TableColumn c = dataTable.getColumnModel().getColumn(index);
		String header = c.getHeaderValue() + "";
		return new Column(header);
	}
	
	/**
	 * Walks the selected view columns from the first to the highest selected index, removes the
	 * counter and partition offsets, and looks each one up on the first row of sortedList. For
	 * example, in topic mode view columns 2 and 3 give row columns 1 and 2, while view column 0,
	 * the partition column, gives -1 and is skipped. Returns an empty list when the filter leaves
	 * no rows.
	 */
	public List<Column> getSelectedColumns() {
		ListSelectionModel colSelModel = dataTable.getColumnModel().getSelectionModel();
		// Both indexes are -1 when no column is selected, so the loop does not run.
		int colIndexStart = dataTable.getSelectedColumn();
		int colIndexEnd = colSelModel.getMaxSelectionIndex();
		
		List<Column> ret = new ArrayList<>();
		
		if (filterList.size() < 1) {
			return ret;
		}
		DataRow row = sortedList.get(0);
		for (int i = colIndexStart; i <= colIndexEnd; i++) {
			if (colSelModel.isSelectedIndex(i)) {
				int index = i;
				if (showCounter()) {
					index--;
				}
				if (topicMode()) {
					index--;
				}
				if (index >= 0) {
					Column c = row.getColumn(index);
					if (null != c) {
						ret.add(c);
					}
				}
			}
		}
		return ret;
	}
}
