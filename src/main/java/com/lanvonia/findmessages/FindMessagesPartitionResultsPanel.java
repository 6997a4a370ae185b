/*
 * Shows the matches from every partition in one table, above a message detail panel in a vertical
 * split. Each results set rebuilds the table format, with or without a key column, and shows key
 * and value either as text or as hex. A change of row selection or of the anchor column pushes
 * that row and column into the detail panel. The divider position is loaded and saved under the
 * "findmessages" key.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.Column;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.MessageDetailPanel;
import com.lanvonia.ui.common.SoloSplitPane;
import com.lanvonia.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class FindMessagesPartitionResultsPanel extends JPanel {
    private SoloTable<DataRow> table;
    private FindMessagesSettings settings;
    protected MessageDetailPanel detailPanel;
    protected JSplitPane splitPane;
    /**
     * Must agree with the table format now in use, because selectionChanged picks the column list
     * by this flag and indexes it by the table's column position.
     */
    protected boolean showKeyColumn = false;

    public FindMessagesPartitionResultsPanel(FindMessagesSettings settings) {
        this.settings = settings;

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_matches")));
        // A placeholder format until setPartitionResults installs the one that fits the results.
        table = new SoloTable<DataRow>(new FindMessagesResultTableFormat(false, false), false, null, null);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        detailPanel = new MessageDetailPanel();
        splitPane = new SoloSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(3);
        splitPane.setLeftComponent(new JScrollPane(table));
        splitPane.setRightComponent(detailPanel);
        Environment.getEnv().getUserSettings().loadDivider("findmessages", splitPane, 300);

        add(splitPane, BorderLayout.CENTER);

        // Only column selection changes are acted on, because the detail panel depends on which
        // column is the anchor as well as on the row.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnSelectionChanged(ListSelectionEvent e) {
                selectionChanged();
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnAdded(TableColumnModelEvent e) {
            }
        });

        // Ignores events that are still adjusting, so the detail panel updates once per selection
        // gesture.
        table.getSelectionModel().addListSelectionListener(event -> {
            if (!event.getValueIsAdjusting()) {
                selectionChanged();
            }
        });
    }

    void saveDivider() {
        Environment.getEnv().getUserSettings().saveDivider("findmessages", splitPane);
    }

    /**
     * Maps the anchor column index to a data column. Index 0 is the partition column and sets
     * selectPartition. An index n above 0 uses columns.get(n - 1), so anchor 3 gives
     * columns.get(2). An anchor of -1, meaning no column is selected, gives a null column that
     * falls back to the first column.
     */
    private void selectionChanged() {
        List<DataRow> selection = table.getSelection();
        if (selection.size() > 0) {
            DataRow row = selection.get(0);
            List<Column> columns = showKeyColumn ? row.getAllColumns() : row.getColumns();
            int vColIndex = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            Column selectedColumn = vColIndex > 0 ? columns.get(vColIndex - 1) : null;
            boolean selectPartition = vColIndex == 0;
            if (null == selectedColumn && !selectPartition) {
                selectedColumn = columns.get(0);
            }
            detailPanel.setDataRow(true, row, selectedColumn, true, selectPartition, columns);

        } else {
            // With nothing selected, the detail panel is cleared.
            detailPanel.setDataRow(true, null, null, true, null);
        }
    }

    /**
     * Flattens the matches of all partitions into one list. The key is shown as text or hex
     * according to the search settings when the key was searched, and otherwise according to the
     * topic, and the value is handled the same way. The key column appears if the key was searched
     * or if any match has a key. The table is cleared before its format is replaced, and selecting
     * the first row then fills the detail panel.
     */
    public void setPartitionResults(List<FindMessagesPartitionResult> partitionResults) {
        List<DataRow> matches = new ArrayList<>();

        Topic topic = settings.getTopic();
        boolean keyString = settings.searchKey() ? settings.keyString() : topic.keyString();
        boolean valueString = settings.searchValue() ? settings.valueString() : topic.valueString();
        for(FindMessagesPartitionResult partitionResult : partitionResults) {
            matches.addAll(partitionResult.getMatches());
        }

        showKeyColumn = settings.searchKey() || rowsHaveKey(matches);
        table.clear();
        if (showKeyColumn) {
            table.setTableFormat(new FindMessagesResultTableFormat(keyString, valueString));
        } else {
            table.setTableFormat(new FindMessagesResultNoKeyTableFormat(valueString));
        }
        table.addAll(matches);
        table.selectFirstRow();
    }

    /**
     * Stops at the first row that has a key; an empty list returns false.
     */
    private boolean rowsHaveKey(List<DataRow> rows) {
        for (DataRow row : rows) {
            if (row.hasKey()) return true;
        }
        return false;
    }
}
