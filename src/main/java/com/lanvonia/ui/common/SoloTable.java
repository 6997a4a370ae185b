/*
 * Swing table backed by a Glazed Lists chain: a base event list holds every item and can feed a
 * sorted list, and then a text-filter list driven by its own text field. The table model and
 * selection model read the last list in that chain. Add, remove and change calls go to the base
 * list, while lookups by row index go to the displayed list so they match view rows. Selection
 * changes call the overridable selectionChanged hook once adjusting ends. Bulk add and clear take
 * the base list's write lock.
 */
package com.lanvonia.ui.common;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.migrationkit.swing.TextFilterList;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class SoloTable<T> extends BaseTable {

	private JTextField filterEdit = null;
	private EventList eventList;
	private SortedList sortedList = null;
	private EventTableModel tableModel;
	private EventSelectionModel selModel;
	private TableComparatorChooser tableSorter = null;
	private TextFilterList filterList = null;
	private TextFilterator objectFilterator = null;

	public SoloTable(TableFormat format) {
		this(format, 0, false, null, null);
	}

	public SoloTable(TableFormat format, boolean sorted) {
		this(format, 0, sorted, null, null);
	}

	public SoloTable(TableFormat format, boolean sorted, TextFilterator objectFilterator,
			Comparator<? extends Object> comp) {
		this(format, 0, sorted, objectFilterator, comp);
	}

	/**
	 * The chain is built base, then sorted, then filtered, and the table and selection models wrap
	 * its last stage. A selectionMode of 0 is Swing's single-selection mode.
	 */
	@SuppressWarnings("unchecked")
	public SoloTable(TableFormat format, int selectionMode, boolean sorted, TextFilterator objectFilterator,
			Comparator<? extends Object> comp) {

		this.objectFilterator = objectFilterator;

		eventList = new BasicEventList();
		EventList temp = eventList;
		if (sorted) {
			if (null != comp)
				sortedList = new SortedList(eventList, comp);
			else
				sortedList = new SortedList(eventList);
			temp = sortedList;

		}

		// getFilterator is called from the constructor, so a subclass override runs before that
		// subclass's own fields are initialised.
		if (null != getFilterator()) {
			filterEdit = new JTextField();
			filterList = new TextFilterList(temp, getFilterator(), filterEdit);
			tableModel = new EventTableModel(filterList, format);
			selModel = new EventSelectionModel(filterList);
		} else {
			tableModel = new EventTableModel(temp, format);
			selModel = new EventSelectionModel(temp);
		}
		setSelectionModel(selModel);
		setSelectionMode(selectionMode);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// Skips the intermediate events of a mouse drag, so the hook runs once per
				// finished selection.
				if (!event.getValueIsAdjusting())
					selectionChanged();
			}
		});
		setModel(tableModel);

		// Ties column-header clicks to the sorted list; there is no sorted list to tie them to
		// without the sorted flag.
		if (sorted)
			tableSorter = new TableComparatorChooser(this, (SortedList) temp, false);

	}

	/**
	 * Copies the items, empties the base list and adds them back, so listeners see every row
	 * removed and inserted again.
	 */
	@SuppressWarnings("unchecked")
	public void reloadData() {

		List temp = new ArrayList(eventList);
		eventList.clear();
		addAll(temp);
	}

	public boolean isEmpty() {
		return eventList.isEmpty();
	}

	public JTextField getFilterEditControl() {
		return filterEdit;
	}

	protected TextFilterator getFilterator() {
		return objectFilterator;
	}

	/**
	 * Row is a view index into the filtered or sorted list. An out-of-range row throws, whereas
	 * getObjectOnRow returns null.
	 */
	public Object getObject(int row) {

		if (null != filterList)
			return filterList.get(row);

		if (null != sortedList)
			return sortedList.get(row);

		return eventList.get(row);
	}

	/**
	 * Counts every item, including those the filter hides; listSize gives the same number.
	 */
	public int itemCount() {
		return eventList.size();
	}

	/**
	 * Checks the base list, so an item hidden by the filter still counts as contained.
	 */
	public boolean containsObject(Object o) {
		return eventList.contains(o);
	}

	public void selectionChanged() {
	}

	public List<T> getSelection() {
		return selModel.getEventList();

	}

	private void lockTable() {
		eventList.getReadWriteLock().writeLock().lock();
	}

	private void unlockTable() {
		eventList.getReadWriteLock().writeLock().unlock();
	}

	/**
	 * Returns the stage the table shows, which is the filter list, else the sorted list, else the
	 * base list.
	 */
	@SuppressWarnings("unchecked")
	private List<T> getUsedList() {

		List list = filterList;

		if (null == list)
			list = sortedList;

		if (null == list)
			list = eventList;

		return list;

	}

	@SuppressWarnings("unchecked")
	public T getObjectOnRow(int row) {

		List list = getUsedList();

		if (row >= 0 && row < list.size())
			return (T) list.get(row);

		return null;
	}

	/**
	 * Setting the element back at its own index makes the list fire an update, so the row repaints
	 * and re-sorts. Only the first equal item is replaced.
	 */
	public void changeObject(T o) {

		int i = eventList.indexOf(o);
		if (i >= 0)
			eventList.set(i, o);

	}

	/**
	 * Adds without the write lock, unlike addObjectLock; any exception is printed and swallowed.
	 */
	public void addObject(T o) {
		try {
			eventList.add(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeObject(T o) {
		try {
			eventList.remove(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addObjectLock(T o) {
		try {

			lockTable();

			eventList.add(o);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			unlockTable();
		}
	}

	public void selectFirstRow() {
		selectRow(0);
	}

	/**
	 * On an empty list this passes -1, so selectRow only runs the hook.
	 */
	public void selectLastRow() {
		selectRow(getUsedList().size() - 1);
	}

	public void selectObject(T o, boolean scrollToVisible) {

		if (null == o)
			return;

		int i = getUsedList().indexOf(o);

		selectRow(i);

		if (scrollToVisible)
			scrollToRow(i);
	}

	/**
	 * An out-of-range row leaves the current selection untouched but still runs selectionChanged.
	 */
	public void selectRow(int num) {

		if (num < 0 || getUsedList().size() <= num) {
			selectionChanged();
			return;
		}

		getSelectionModel().setSelectionInterval(num, num);

		// In cell-selection mode the row alone would highlight one column, so every column is
		// selected as well.
		if (getCellSelectionEnabled())
			getColumnModel().getSelectionModel().setSelectionInterval(0, getColumnModel().getColumnCount() - 1);
	}

	public void addAll(Collection<T> c) {
		try {

			lockTable();

			eventList.addAll(c);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			unlockTable();
		}

	}

	/**
	 * Assumes equal row heights, so row 5 at height 16 gives a rectangle at y 80 that is 16 high.
	 */
	private void scrollToRow(int selectedRow) {
		scrollRectToVisible(new Rectangle(0, getRowHeight() * selectedRow, 10, getRowHeight()));
	}

	public int listSize() {
		return eventList.size();
	}

	public void clear() {
		try {

			lockTable();

			eventList.clear();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			unlockTable();
		}

	}

	public List<T> getList() {
		return eventList;
	}

	public void setTableFormat(TableFormat tf) {
		tableModel.setTableFormat(tf);
	}

	/**
	 * Re-sets the first element to itself so the list fires an update and the table repaints. An
	 * empty list is left alone.
	 */
	public void refreshData() {

		if (eventList.size() > 0)
			eventList.set(0, eventList.get(0));

	}

	/**
	 * Acts only when exactly one row is selected. The update may move the item when sorting is on,
	 * so it is selected again at its new position in the displayed list.
	 */
	@SuppressWarnings("unchecked")
	public void refreshSelectedRow() {

		List sel = getSelection();

		if (sel.size() == 1) {

			Object obj = sel.get(0);

			int i = eventList.indexOf(obj);

			if (i >= 0)
				eventList.set(i, obj);

			int si = getUsedList().indexOf(obj);

			selModel.setSelectionInterval(si, si);

		}

	}

	public void setColumnWidth(int colIndex, int width) {
		getColumnModel().getColumn(colIndex).setPreferredWidth(width);
	}

	/**
	 * A column index at or past the model's column count is silently ignored; setBooleanRenderer
	 * and the setters after it have no such check.
	 */
	public void setComboEditor(int colIndex, JComboBox combo) {
		if (tableModel.getColumnCount() > colIndex) {
			DefaultCellEditor cellEditor = new DefaultCellEditor(combo);
			getColumnModel().getColumn(colIndex).setCellEditor(cellEditor);
		}
	}

	public void setRenderer(int colIndex, TableCellRenderer r) {
		if (tableModel.getColumnCount() > colIndex) {
			getColumnModel().getColumn(colIndex).setCellRenderer(r);
		}
	}

	public void setBooleanRenderer(int colIndex) {
		getColumnModel().getColumn(colIndex).setCellEditor(getDefaultEditor(Boolean.class));
		getColumnModel().getColumn(colIndex).setCellRenderer(getDefaultRenderer(Boolean.class));
	}

	public void setLongRenderer(int colIndex) {
		getColumnModel().getColumn(colIndex).setCellRenderer(new LongRenderer());
	}

	public void setTristateRenderer(int colIndex) {
		getColumnModel().getColumn(colIndex).setCellEditor(new TristateEditor());
		getColumnModel().getColumn(colIndex).setCellRenderer(new TristateRenderer());
	}

	public void setPercentRenderer(int colIndex) {
		getColumnModel().getColumn(colIndex).setCellRenderer(new PercentRenderer());
	}

}
