/*
 * Lists partitions with a tick box each; getSelectedPartitions returns the ticked ones in table
 * order, and the find step reads them before it searches.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.ui.common.SoloTable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FindMessagesPartitionsPanel extends JPanel {
    private final SoloTable<PartitionWrapper> table;

    public FindMessagesPartitionsPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_partitions")));
        table = new SoloTable<PartitionWrapper>(new FindMessagesPartitionTableFormat(), true, null, null);
        // Renders the included column as a check box so the user can toggle it.
        table.setBooleanRenderer(FindMessagesPartitionTableFormat.INCLUDED_COL);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * Replaces the table contents entirely instead of appending.
     */
    public void setWrappers(List<PartitionWrapper> wrappers) {
        table.clear();
        table.addAll(wrappers);
    }

    /**
     * Builds a new list on each call from the flags as they stand; the list is empty if nothing is
     * ticked.
     */
    public List<PartitionWrapper> getSelectedPartitions() {
        List<PartitionWrapper> ret = new ArrayList<>();
        for(PartitionWrapper partitionWrapper : table.getList()) {
            if (partitionWrapper.getIncluded()) {
                ret.add(partitionWrapper);
            }
        }
        return ret;
    }
}
