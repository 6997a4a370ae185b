/*
 * Swing panel that browses the messages of either a whole topic or a single partition, loading
 * them in the background through a DynamicDataLoader. setTopic or setPartition must come first:
 * each replaces the loader and installs a read task whose options are taken from the toolbar when
 * the task runs. run starts a new loader thread and records its key. The loader then calls addData
 * and complete, which drop results from any other loader or key and hand copied rows to the event
 * thread, where they are appended to the data panel. setQueryRunning turns the running flag, the
 * cancel flag, the last error and the stats into button states and status bar text.
 */
package com.lanvonia.ui;

import com.lanvonia.common.DataLoadingOptions;
import com.lanvonia.common.DataRow;
import com.lanvonia.common.DynamicDataLoader;
import com.lanvonia.common.DynamicDataLoaderListener;
import com.lanvonia.common.DynamicDataLoaderStats;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.OffsetRequestType;
import com.lanvonia.model.Partition;
import com.lanvonia.model.Topic;
import com.lanvonia.model.TopicReader;
import com.lanvonia.ui.common.LongValidator;
import com.lanvonia.ui.common.UIUtils;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncDataPanel extends JPanel implements DynamicDataLoaderListener {
    private static Logger LOG = LoggerFactory.getLogger(AsyncDataPanel.class);
    private JPanel toolbar;
    protected MessageDataPanel dataPanel;
    protected MessageStatusBar statusbar;
    /**
     * Set by stop and cleared by run; while set, the status bar shows the red cancelled state even
     * if an error message is also recorded.
     */
    private boolean userCancelled = false;
    /**
     * Message of the throwable reported by the last completed load, or null; a non-null value
     * selects the red error status.
     */
    private String lastError = null;
    /**
     * Replaced on every setTopic or setPartition call; callbacks from any other loader instance
     * are ignored, and run needs it to be non-null.
     */
    private DynamicDataLoader loader = null;
    /**
     * Key returned by loader.newThread() in run; callbacks proceed only while the loader's current
     * key equals it, so batches from an earlier run are discarded.
     */
    private long loaderKey = 0;
    /**
     * Exactly one of topic and partition is set by setTopic or setPartition, and the other is
     * cleared; a non-null topic means topic mode.
     */
    private Topic topic;
    private Partition partition;
    /**
     * Stats from the last completed load; null before any completion, which the status bar shows
     * as time -1 and 0 bytes.
     */
    private DynamicDataLoaderStats stats;
    private UserSettings settings;
    private JTextField tableEdit;
    private MessageFilterButton messageFilterButton;
    /**
     * Custom start offset remembered per partition unique key, seeded with the partition's first
     * offset on the first visit and overwritten by run when CUSTOM is selected.
     */
    private Map<String, Long> offsetMap = new HashMap<String, Long>();
    protected JButton runButton;
    protected JButton stopButton;
    protected JButton addButton;
    protected JToggleButton detailButton;
    protected ValidatingField offsetEdit;
    protected JComboBox<OffsetRequestType> offsetCombo;
    protected Frame parent;
    
    public AsyncDataPanel(Frame parent) {
        super();
        this.parent = parent;
        settings = Environment.getEnv().getUserSettings();
        toolbar = new JPanel(new GridBagLayout());
        statusbar = new MessageStatusBar(false);
        dataPanel = new MessageDataPanel(this, getHideDetailPanel(), 300);
        tableEdit = dataPanel.getFilterEditControl();
        
        // Giving the filter box a fixed width.
        Dimension tableDim = tableEdit.getPreferredSize();
        // Keeps the field's natural height but fixes its width at 150 pixels, so the filter box
        // does not stretch with the toolbar.
        tableEdit.setPreferredSize(new Dimension(150, (int) tableDim.getHeight()));

        runButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getRun()));
        runButton.addActionListener(event -> run());
        runButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_runbutton_tooltip"));

        stopButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getStop()));
        stopButton.addActionListener(event -> stop());
        stopButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_stopbutton_tooltip"));

        addButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getAdd()));
        addButton.addActionListener(event -> add(addButton));
        addButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_addbutton_tooltip"));

        ImageIcon detailIcon = IconHelper.getToggleDetailPanel();
        detailButton = UIUtils.setQueryPanelButton(new JToggleButton(detailIcon));
        detailButton.addActionListener(event -> toggleDetail());
        detailButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_detailgridbutton_tooltip"));
        // The toggle starts selected when the detail panel is shown, which is the inverse of the
        // stored hide setting.
        detailButton.setSelected(!getHideDetailPanel());
        messageFilterButton = new MessageFilterButton(this);

        offsetCombo = new JComboBox<>();
        offsetCombo.addItem(OffsetRequestType.OLDEST);
        offsetCombo.addItem(OffsetRequestType.NEWEST);
        offsetCombo.addItem(OffsetRequestType.CUSTOM);
        offsetCombo.setToolTipText(I18NHelper.getUIString("asyncdatapanel_offsetcombo_tooltip"));
        offsetCombo.addActionListener(evt -> offsetComboChanged());

        // Accepts only long values from 0 up to Long.MAX_VALUE, so negative offsets fail
        // validation.
        offsetEdit = new ValidatingField(new LongValidator(0, Long.MAX_VALUE, false));

        // At construction no topic is set, so this first layout includes the add button.
        rebuildToolbar();

        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(dataPanel, BorderLayout.CENTER);
        add(statusbar, BorderLayout.SOUTH);
        
        // With no loader yet, isRunning is false, so the panel starts idle with the stop button
        // disabled.
        setQueryRunning();
    }

    public void regexChanged(boolean isRegex) {
        dataPanel.regexChanged(isRegex);
    }

    private void toggleDetail() {
        // Passes half of the panel's current height to the data panel.
        dataPanel.toggleDetailPanel(getHeight() / 2);
    }
    
    public boolean getHideDetailPanel() {
        return settings.getBooleanSetting(UserSettings.KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL);
    }
    
    public void setHideDetailPanel(boolean val) {
        settings.getSetting(UserSettings.KEY_BROWSERWINDOWS_HIDE_DETAIL_PANEL).setNewValue(val);
    }
    
    private void add(JButton clickedButton) {
        JPopupMenu popMenu = new JPopupMenu();
        
        JMenuItem single = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_add_single_message"));
        JMenuItem multi = new JMenuItem(I18NHelper.getUIString("asyncdatapanel_add_multiple_messages"));
        single.addActionListener(Event -> addSingle());
        multi.addActionListener(Event -> addMulti());
        
        popMenu.add(single);
        popMenu.add(multi);
        
        // Places the popup directly below the clicked button, at its x position and at its y
        // position plus its height.
        popMenu.show(this, clickedButton.getX(), clickedButton.getY() + clickedButton.getHeight());
    }
    
    private void addMulti() {
        try {
            // The dialog targets the current partition, which is null while in topic mode; the add
            // button is not placed in the toolbar then.
            AddMultipleMessagesDialog dialog = new AddMultipleMessagesDialog(parent, partition);
            dialog.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageDialog.showExceptionDialog(this, ex, "asyncdatapanel_error_showing_tablerowdialog_title");
        }
    }

    private void addSingle() {
        try {
            AddMessageDialog dialog = new AddMessageDialog(parent, partition);
            dialog.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageDialog.showExceptionDialog(this, ex, "asyncdatapanel_error_showing_tablerowdialog_title");
        }
    }

    private void offsetComboChanged() {
        // Only show edit field if custom offsets are selected
        offsetEdit.setVisible(OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem()));
        // The toolbar is revalidated because showing or hiding the offset field changes the row
        // layout.
        revalidate();
        repaint();
    }

    private void rebuildToolbar() {
        // Column counter; because the add button is skipped in topic mode, the controls after it
        // shift left with no empty column.
        int i = 0;

        toolbar.removeAll();
        toolbar.add(runButton,        new GridBagConstraints(i++,0,1,1,0.01,0.3, GridBagConstraints.WEST,   GridBagConstraints.NONE,       new Insets(2,5,2,  0),0,0));
        toolbar.add(stopButton,       new GridBagConstraints(i++,0,1,1,0.01,0.3, GridBagConstraints.WEST,   GridBagConstraints.NONE,       new Insets(2,5,2,  0),0,0));
        if (!topicMode()) {
            toolbar.add(addButton,    new GridBagConstraints(i++,0,1,1,0.01,0.3, GridBagConstraints.WEST,   GridBagConstraints.NONE,       new Insets(2,5,2,  0),0,0));
        }
        toolbar.add(detailButton,     new GridBagConstraints(i++,0,1,1,0.01,0.3, GridBagConstraints.WEST,   GridBagConstraints.NONE,       new Insets(2,5,2,  0),0,0));
        // An empty label with weight 1.0 takes all spare width, pushing the filter and offset
        // controls to the right edge.
        toolbar.add(new JLabel(""),   new GridBagConstraints(i++,0,1,1,1.00,0.3, GridBagConstraints.WEST,   GridBagConstraints.HORIZONTAL, new Insets(2,0,2,  0),0,0));
        toolbar.add(new JLabel(I18NHelper.getUIString("commonui_filter"),      JLabel.RIGHT),   new GridBagConstraints(i++,0,1,1,0.01,0.3, GridBagConstraints.CENTER, GridBagConstraints.NONE,       new Insets(2,0,2,  2),0,0));
        toolbar.add(tableEdit,        new GridBagConstraints(i++,0,1,1,0.09,0.3, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       new Insets(2,0,2,  0),0,0));
        toolbar.add(messageFilterButton,        new GridBagConstraints(i++,0,1,1,0.01,0.01, GridBagConstraints.CENTER, GridBagConstraints.NONE,       new Insets(2,0,2,  10),0,0));
        toolbar.add(new JLabel(I18NHelper.getUIString("commonui_messages"),    JLabel.RIGHT),    new GridBagConstraints(i++,0,1,1,0.01,0.3, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(2,0,2,  0),0,0));
        toolbar.add(offsetCombo,      new GridBagConstraints(i++,0,1,1,0.01,0.3, GridBagConstraints.EAST,   GridBagConstraints.NONE,       new Insets(2,0,2,  0),0,0));
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, making the offset field the last cell
        // in the row.
        toolbar.add(offsetEdit,       new GridBagConstraints(i++,0,0,1,0.09,0.3, GridBagConstraints.EAST,   GridBagConstraints.HORIZONTAL, new Insets(2,2,2,  2),0,0));
    }

    public boolean keyShown() {
        return dataPanel.isKeyShown();
    }
    
    public boolean filterByOffset() {
        return messageFilterButton.filterByOffset();
    }
    
    public boolean filterByKey() {
        return messageFilterButton.filterByKey();
    }

    public boolean filterByMessage() {
        return messageFilterButton.filterByMessage();
    }

    public boolean filterByHeaderKey() {
        return messageFilterButton.filterByHeaderKey();
    }

    public boolean filterByHeaderValue() {
        return messageFilterButton.filterByHeaderValue();
    }

    protected synchronized void run() {
        // A custom offset must pass the validator before a load starts; otherwise an error dialog
        // is shown and nothing changes.
        if (OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem()) && !offsetEdit.isValid()) {
            MessageDialog.showErrorDialog(
                    this,
                    I18NHelper.getUIString("asyncdatapanel_invalid_offset"),
                    "commonui_error"
            );
            return;
        }
        if (OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem())){
            // CUSTOM is offered only in partition mode, because setTopic removes it, so partition
            // is non-null here.
            offsetMap.put(partition.getUniqueKey(), (Long)offsetEdit.getNativeValueNoCheck());
        }
        if (!topicMode()) {
            // Only partitions keep the chosen request type, which initOffsetEditPartition restores
            // when the partition is shown again.
            partition.setOffsetRequestType((OffsetRequestType)offsetCombo.getSelectedItem());
        }
        // Resets stats, the cancel flag and the error, and clears rows before starting, so the
        // running status shows no figures from the previous run.
        stats = null;
        userCancelled = false;
        lastError = null;
        dataPanel.clear();
        setQueryRunning(true);
        loaderKey = loader.newThread();
    }

    protected synchronized void stop() {
        if (loader != null) {
            // The flag is set before forceStop, so any status refresh triggered by the stop shows
            // the cancelled state.
            userCancelled = true;
            loader.forceStop();
            // The refresh is queued on the event thread, and it reads loader.isComplete() to
            // decide whether the controls go back to idle.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setQueryRunning();
                }
            });
        }
    }

    protected int getRowCount() {
        return dataPanel.getRowCount();
    }

    private boolean isRunning() {
        // Returns false when no loader has been set up.
        return loader != null && !loader.isComplete();
    }

    protected void setQueryRunning() {
        setQueryRunning(isRunning());
    }

    protected void setQueryRunning(boolean running) {
        runButton.setEnabled(!running);
        detailButton.setEnabled(!running);
        stopButton.setEnabled(running);
        addButton.setEnabled(!running);
        offsetCombo.setEnabled(!running);
        offsetEdit.setEnabled(!running);
        // The filter field and filter button are enabled only when idle and at least one row is
        // loaded.
        tableEdit.setEnabled(!running && dataPanel.getRowCount() > 0);
        messageFilterButton.setEnabled(!running && dataPanel.getRowCount() > 0);
        // Re-syncs the offset field's visibility with the combo after the enable changes.
        offsetComboChanged();
    
        // The branch order picks the status: running is orange, a user cancel is red, an error is
        // red with its message, and otherwise the status is green ready.
        if (running) {            
            statusbar.setText(
                    Color.orange.darker(), 
                    I18NHelper.getUIString("querypanel_status_running"), 
                    getRowCount(), 
                    stats == null ? -1 : stats.getTimeMillis(), 
                    stats == null ? 0 : stats.getTotalBytes(), 
                    false
            );
        
        } else {
            if (userCancelled) {
                statusbar.setText(
                        Color.red, 
                        I18NHelper.getUIString("querypanel_status_cancelled"), 
                        getRowCount(), 
                        -1,
                        stats == null ? 0 : stats.getTotalBytes(),
                        true
                );
                
            } else {
                if (lastError != null) {
                    statusbar.setText(
                            Color.red,
                            I18NHelper.getUIString("querypanel_status_error") + " " + lastError,
                            getRowCount(),
                            -1,
                            stats == null ? 0 : stats.getTotalBytes(),
                            true
                    );
                    
                } else {
                    statusbar.setText(
                            Color.green.darker(), 
                            I18NHelper.getUIString("querypanel_status_ready"), 
                            getRowCount(), 
                            stats == null ? -1 : stats.getTimeMillis(),
                            stats == null ? 0 : stats.getTotalBytes(),
                            true
                    );
                }
            }
        }
    }
    
    private void initMaxRowsField() {
        statusbar.reloadMaxRows(topicMode());
    }
    
    protected DataLoadingOptions getOptions() {
        // Called from inside the loader task, so the combo, offset field and max-rows value are
        // read when the load actually runs, not when the task was built.
        DataLoadingOptions dataLoadingOptions = new DataLoadingOptions((OffsetRequestType)offsetCombo.getSelectedItem());
        try {
            // getNativeValue throws when the field is empty or invalid; the exception is
            // swallowed, so the start offset is simply left unset.
            dataLoadingOptions.setStartOffset((Long) offsetEdit.getNativeValue());
        } catch (Exception ex) {
        }
        dataLoadingOptions.setMaxRows(statusbar.getMaxRows());
        return dataLoadingOptions;
    }

    public void setTopic(Topic topic) throws Exception {
        // The old loader is detached and stopped before it is replaced, so it can no longer feed
        // this panel.
        if (loader != null) {
            loader.removeListener(this);
            loader.forceStop();
            loader = null;
        }
        this.topic = topic;
        this.partition = null;
        initMaxRowsField();
        // topic is already set here, so the rebuilt toolbar leaves out the add button.
        rebuildToolbar();
        // The combo holds three items only while CUSTOM is present, so topic mode offers just
        // OLDEST and NEWEST.
        if (offsetCombo.getItemCount() == 3){
            offsetCombo.removeItem(OffsetRequestType.CUSTOM);
        }
        DynamicDataLoader newLoader = new DynamicDataLoader();
        Runnable task =
                () -> {
                    // Each run reads the whole topic through a TopicReader that reports rows to
                    // the new loader.
                    TopicReader r = new TopicReader(topic, getOptions(), newLoader);
                    r.read();
                };
        loader = newLoader;
        loader.addListener(this);
        loader.setTask(task);

        dataPanel.setTopic(topic);
        dataPanel.clear();

        stats = null;
        initOffsetEdit();
        setQueryRunning();
        if(null!=topic) {
            topic.getPartitions(false);
        }
    }

    public void setPartition(Partition partition) {
        if (loader != null) {
            loader.removeListener(this);
            loader.forceStop();
            loader = null;
        }
        // topic is cleared before rebuildToolbar, so the add button returns in partition mode.
        this.topic = null;
        this.partition = partition;
        // Two items means CUSTOM was removed by setTopic; it is added back at the end, after
        // OLDEST and NEWEST.
        if (offsetCombo.getItemCount() == 2){
            offsetCombo.addItem(OffsetRequestType.CUSTOM);
        }
        initMaxRowsField();
        rebuildToolbar();
        DynamicDataLoader newLoader = new DynamicDataLoader();
        Runnable task =
                () -> partition.getDataRows(newLoader, getOptions());
        loader = newLoader;
        loader.addListener(this);
        loader.setTask(task);

        dataPanel.setPartition(partition);
        dataPanel.clear();

        stats = null;
        initOffsetEdit();
        setQueryRunning();
    }

    private boolean topicMode() {
        return topic != null;
    }

    private void initOffsetEdit() {
        if (topicMode()) {
            initOffsetEditTopic();
        } else {
            initOffsetEditPartition();
        }
    }
    
    private void initOffsetEditTopic() {
        // Nothing to initialize for topics
    }
    
    private void initOffsetEditPartition() {
        try {
            // Only the first visit queries the partition's first offset. For example, if the first
            // offset is 42, the map stores 42 and the field shows "42"; later visits show the
            // stored value instead.
            if (!offsetMap.containsKey(partition.getUniqueKey())) {
                Long offset = partition.getOffsetInfo(false).getFirst();
                offsetMap.put(partition.getUniqueKey(), offset);
            }
            offsetEdit.setText(offsetMap.get(partition.getUniqueKey()) + "");
            // Restores the request type that run last stored on this partition.
            offsetCombo.setSelectedItem(partition.getOffsetRequestType());
        } catch (Exception ex) {
            // If the offset lookup fails, the field is emptied, and getOptions then leaves the
            // start offset unset.
            LOG.warn("Error getting offset info for partition " + partition, ex);
            offsetEdit.setText("");
        }
    }

    @Override
    public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
        // Runs on the loader's thread; this early check avoids copying a batch that belongs to a
        // replaced loader or an older run.
        if (this.loader != loader || this.loader.getKey() != loaderKey) {
            return;
        }

        // The rows are copied into a new list before crossing to the event thread, so later
        // changes to the passed list do not reach the panel.
        List<DataRow> temp = new ArrayList<>(newItems);

        SwingUtilities.invokeLater(() ->
            {
                // The check is repeated on the event thread, because setTopic, setPartition or run
                // may have replaced the loader or key while this task was queued.
                if (loader != this.loader || this.loader.getKey() != loaderKey) {
                    return;
                }
                dataPanel.addData(temp);
                // Refreshes the row count in the status bar after each batch is appended.
                setQueryRunning();
            });
    }

    @Override
    public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats stats) {
        if (this.loader != loader || this.loader.getKey() != loaderKey) {
            return;
        }

        List<DataRow> temp = new ArrayList<>(newItems);
        // Stats are stored on the loader's thread before the event-thread task reads them, and the
        // status bar shows them from then on.
        this.stats = stats;

        SwingUtilities.invokeLater(() ->
            {
                if (loader != this.loader || this.loader.getKey() != loaderKey) {
                    return;
                }
                dataPanel.addData(temp);
                // lastError is set before setQueryRunning, so the status bar shows the error text
                // before the dialog opens.
                lastError = null == this.stats.getThrowable() ? null : this.stats.getThrowable().getMessage();
                setQueryRunning();
                if (this.stats.getThrowable() != null) {
                    showError(this.stats.getThrowable().getMessage(), "commonui_error");
                }
            });
    }
    
    /**
     * This method is protected so that subclasses can change how load errors are reported.
     */
    protected void showError(String message, String titleKey) {
        MessageDialog.showErrorDialog(
                this, 
                message, 
                titleKey
        );
    }
}
