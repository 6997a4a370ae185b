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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to query data from a stream and show results in a table as they arrive.
 */
public class AsyncDataPanel extends JPanel implements DynamicDataLoaderListener {
    private static Logger    LOG               = LoggerFactory
            .getLogger(AsyncDataPanel.class);

    private JPanel                  toolbar;

    protected MessageDataPanel      dataPanel;
    protected MessageStatusBar      statusbar;

    private boolean                 userCancelled     = false;
    private String                  lastError          = null;
    private DynamicDataLoader       loader            = null;
    private long                    loaderKey = 0;
    private Topic topic;
    private Partition partition;
    private DynamicDataLoaderStats  stats;
    private UserSettings             settings;

    private JTextField              tableEdit;
    private MessageFilterButton     messageFilterButton;

    private Map<String,Long> offsetMap = new HashMap<>();

    protected JButton               runButton;
    protected JButton               stopButton;
    protected JButton               addButton;
    protected JToggleButton         detailButton;
    protected ValidatingField       offsetEdit;
    protected JComboBox<OffsetRequestType> offsetCombo;
    protected Frame                 parent;

    public AsyncDataPanel(Frame parent ) {

        this.parent = parent;

        settings = Environment.getEnv().getUserSettings();

        // On Top
        toolbar = new JPanel(new GridBagLayout());

        // Status
        statusbar = new MessageStatusBar(false);

        // Main
        dataPanel = new MessageDataPanel(this,getHideDetailPanel(),300);
        tableEdit = dataPanel.getFilterEditControl();
        Dimension tableDim = tableEdit.getPreferredSize();
        tableEdit.setPreferredSize( new Dimension( 150, (int)tableDim.getHeight()));

        // build toolbar buttons
        runButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getRun()));
        runButton.addActionListener((Event) -> run());
        runButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_runbutton_tooltip"));

        stopButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getStop()));
        stopButton.addActionListener((Event) -> stop());
        stopButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_stopbutton_tooltip"));

        addButton = UIUtils.setQueryPanelButton(new JButton(IconHelper.getAdd()));
        addButton.addActionListener((Event) -> add());
        addButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_addbutton_tooltip"));

        ImageIcon detailIcon = IconHelper.getToggleDetailPanel();
        detailButton = UIUtils.setQueryPanelButton(new JToggleButton(detailIcon));
        detailButton.addActionListener((Event) -> toggleDetail());
        detailButton.setToolTipText(I18NHelper.getUIString("asyncdatapanel_detailgridbutton_tooltip"));
        detailButton.setSelected( !getHideDetailPanel() );

        messageFilterButton = new MessageFilterButton(this);


        // offset components
        offsetCombo = new JComboBox<>();
        offsetCombo.addItem(OffsetRequestType.OLDEST);
        offsetCombo.addItem(OffsetRequestType.NEWEST);
        offsetCombo.addItem(OffsetRequestType.CUSTOM);
        offsetCombo.setToolTipText(I18NHelper.getUIString("asyncdatapanel_offsetcombo_tooltip"));
        offsetCombo.addActionListener(evt -> offsetComboChanged());

        offsetEdit = new ValidatingField(new LongValidator(0,Long.MAX_VALUE,false));
        rebuildToolbar();

        // add it all together
        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(dataPanel, BorderLayout.CENTER);
        add(statusbar, BorderLayout.SOUTH);

        setQueryRunning();
    }

    public void regexChanged(boolean isRegex){
        dataPanel.regexChanged(isRegex);
    }

    private void toggleDetail(){
        dataPanel.toggleDetailPanel(getHeight()/2);
    }

    public boolean getHideDetailPanel(){
        return settings.getBooleanSetting("browserwindow_hide_detail_panel");
    }

    public void setHideDetailPanel(boolean hide){
        settings.getSetting("browserwindow_hide_detail_panel").setNewValue(hide);
    }

    private void add(){
        try {
            AddMessageDialog dialog = new AddMessageDialog(parent, partition);
            dialog.setVisible(true);
        }
        catch (Exception ex){
            ex.printStackTrace();
            MessageDialog.showExceptionDialog(this, ex, "asyncdatapanel_error_showing_tablerowdialog_title");
        }
    }

    private void offsetComboChanged(){
        offsetEdit.setVisible(OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem()));
        revalidate();
        repaint();
    }

    private void rebuildToolbar(){
        int i = 0;
        toolbar.removeAll();
        toolbar.add(runButton,new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));

        toolbar.add(stopButton,new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));

        if ( ! topicMode() ) {
            toolbar.add(addButton, new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));
        }

        toolbar.add(detailButton,new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 0), 0, 0));

        toolbar.add(new JLabel(""),new GridBagConstraints(i++, 0, 1, 1, 1.0, 0.3,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,0,2,0), 0, 0));

        toolbar.add(new JLabel(I18NHelper.getUIString("commonui_filter"),SwingConstants.RIGHT),new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,0,2,2), 0, 0));

        toolbar.add(tableEdit,new GridBagConstraints(i++, 0, 1, 1, 0.09, 0.3,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2,0,2,0), 0, 0));

        toolbar.add(messageFilterButton,new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.01,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,0,2,10), 0, 0));

        toolbar.add(new JLabel(I18NHelper.getUIString("commonui_messages"), SwingConstants.RIGHT),new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,0), 0, 0));

        toolbar.add(offsetCombo,new GridBagConstraints(i++, 0, 1, 1, 0.01, 0.3,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,0,2,0), 0, 0));

        toolbar.add(offsetEdit,new GridBagConstraints(i++, 0, 0, 1, 0.09, 0.3,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }


    public boolean keyShown(){
        return dataPanel.isKeyShown();
    }

    public boolean filterByOffset(){
        return messageFilterButton.filterByOffset();
    }

    public boolean filterByKey(){
        return messageFilterButton.filterByKey();
    }

    public boolean filterByMessage(){
        return messageFilterButton.filterByMessage();
    }

    /**
     * Run the query
     */
    protected synchronized void run() {

        if (OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem()) && ( ! offsetEdit.isValid() ) ) {
            MessageDialog.showErrorDialog(this, I18NHelper.getUIString("asyncdatapanel_invalid_offset"), "commonui_error");
            return;
        }

        if (OffsetRequestType.CUSTOM.equals(offsetCombo.getSelectedItem())) {
            offsetMap.put(partition.getUniqueKey(), (Long)offsetEdit.getNativeValueNoCheck());
        }

        if (! topicMode() ) {
            partition.setOffsetRequestType((OffsetRequestType) offsetCombo.getSelectedItem());
        }

        stats = null;
        userCancelled = false;
        lastError = null;
        dataPanel.clear();
        setQueryRunning(true);
        loaderKey = loader.newThread();
    }

    /**
     * Stops the query
     */
    protected synchronized void stop() {
        if (loader != null ) {
            userCancelled = true;
            loader.forceStop();
            SwingUtilities.invokeLater(new Runnable(){

                @Override
                public void run() {
                    setQueryRunning();
                }});
        }
    }

    /**
     * Returns the number of rows in the table (READER)
     */
    protected int getRowCount() {
        return dataPanel.getRowCount();
    }

    /**
     * @return true if thread is running, false if stopped. (Reader & Writer)
     */
    private boolean isRunning() {
        return loader != null && !loader.isComplete();
    }


    protected void setQueryRunning() {
        setQueryRunning(isRunning());
    }

    /**
     * Set toolbar & statusbar to the running state of loader. (writer).
     */
    protected void setQueryRunning(boolean running) {
        runButton.setEnabled(!running);
        detailButton.setEnabled(!running);
        stopButton.setEnabled(running);
        addButton.setEnabled(!running);

        offsetCombo.setEnabled(!running);
        offsetEdit.setEnabled(!running);
        tableEdit.setEnabled(!running && dataPanel.getRowCount() > 0 );
        messageFilterButton.setEnabled(!running && dataPanel.getRowCount() > 0);
        offsetComboChanged();

        if (running) {
            statusbar.setText(Color.orange.darker(),
                    I18NHelper.getUIString("querypanel_status_running"), getRowCount(),
                    stats == null ? -1 : stats.getTimeMillis(),
                    stats == null ? 0 : stats.getTotalBytes(),
                    false );
        } else if (userCancelled){
            statusbar.setText(Color.red,
                    I18NHelper.getUIString("querypanel_status_cancelled"), getRowCount(),
                    -1,
                    stats == null ? 0 : stats.getTotalBytes(),
                    true );
        } else if (lastError != null) {
            statusbar.setText(Color.red,
                    I18NHelper.getUIString("querypanel_status_error") + " " + lastError,
                    getRowCount(),
                    -1,
                    stats == null ? 0 : stats.getTotalBytes(),
                    true );
        } else {
            statusbar.setText(Color.green.darker(),
                    I18NHelper.getUIString("querypanel_status_ready"), getRowCount(),
                    stats == null ? -1 : stats.getTimeMillis(),
                    stats == null ? 0 : stats.getTotalBytes(),
                    true);
        }

    }

    /**
     * set maxRows toolbar combo
     */
    private void initMaxRowsField(){
        statusbar.reloadMaxRows(topicMode());
    }

    protected DataLoadingOptions getOptions() {
        DataLoadingOptions dataLoadingOptions = new DataLoadingOptions((OffsetRequestType)offsetCombo.getSelectedItem());
        try{
            dataLoadingOptions.setStartOffset((Long)offsetEdit.getNativeValue());
        } catch (Exception ignored){}
        dataLoadingOptions.setMaxRows(statusbar.getMaxRows());
        return dataLoadingOptions;
    }

    /**
     * Set topic to read from. Prepares a loader for all partitions; existing data is removed.
     */
    public void setTopic(Topic topic) throws Exception {

        if ( loader != null ){
            loader.removeListener(this);
            loader.forceStop();
            loader = null;
        }

        this.topic = topic;
        this.partition = null;
        initMaxRowsField();
        rebuildToolbar();

        if ( 3 == offsetCombo.getItemCount() ){
            offsetCombo.removeItem(OffsetRequestType.CUSTOM);
        }

        DynamicDataLoader newLoader = new DynamicDataLoader();

        Runnable task = () -> {
            TopicReader reader = new TopicReader(topic, getOptions(), loader);
            reader.read();
        };

        this.loader = newLoader;
        loader.addListener(this);
        loader.setTask(task);

        dataPanel.setTopic(topic);
        dataPanel.clear();

        stats = null;
        initOffsetEdit();
        setQueryRunning();

        if ( null != topic ){
            topic.getPartitions(false);
        }
    }

    /**
     * set partition to query. Prepares a new loader with previous partition data removed.
     */
    public void setPartition(Partition partition) {

        if ( loader != null ){
            loader.removeListener(this);
            loader.forceStop();
            loader = null;
        }

        topic = null;
        this.partition = partition;
        if ( 2 == offsetCombo.getItemCount() ){
            offsetCombo.addItem(OffsetRequestType.CUSTOM);
        }
        initMaxRowsField();
        rebuildToolbar();

        DynamicDataLoader newLoader = new DynamicDataLoader();
        Runnable task = () -> partition.getDataRows(loader,getOptions());

        this.loader = newLoader;
        loader.addListener(this);
        loader.setTask(task);

        dataPanel.setPartition(partition);
        dataPanel.clear();

        stats = null;
        initOffsetEdit();
        setQueryRunning();
    }

    private boolean topicMode(){
        return (topic!=null);
    }

    private void initOffsetEdit(){
        if ( topicMode() ){
            initOffsetEditTopic();
        }else{
            initOffsetEditPartition();
        }
    }

    private void initOffsetEditTopic(){

    }

    private void initOffsetEditPartition() {
        try {
            if (!offsetMap.containsKey(partition.getUniqueKey())) {
                Long offset = partition.getOffsetInfo(false).getFirst();
                offsetMap.put(partition.getUniqueKey(), offset);
            }
            offsetEdit.setText((offsetMap.get(partition.getUniqueKey())) + "");
            offsetCombo.setSelectedItem(partition.getOffsetRequestType());

        } catch (Exception e) {
            LOG.warn("Error getting offset info for partition " + partition, e);
            offsetEdit.setText("");
        }
    }

    /**
     * Notify when new data available
     */
    @Override
    public void addData(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats dynamicDataLoaderStats) {
        if (this.loader != loader || this.loader.getKey() != loaderKey) {
            return;
        }

        // defensive copy in case list modified before executed
        final List<DataRow> temp = new ArrayList<>(newItems);

        // ensure updates happen in GUI thread
        SwingUtilities.invokeLater(() -> {
            if (loader != AsyncDataPanel.this.loader || AsyncDataPanel.this.loader.getKey() != loaderKey) {
                return;
            }
            dataPanel.addData(temp);
            setQueryRunning();
        });
    }

    /**
     * Notify when complete
     */
    @Override
    public void complete(DynamicDataLoader loader, List<DataRow> newItems, DynamicDataLoaderStats stats) {
        if (this.loader != loader || this.loader.getKey() != loaderKey) {
            return;
        }

        // defensive copy in case list modified before executed
        final List<DataRow> temp = new ArrayList<>(newItems);
        this.stats = stats;

        // ensure updates happen in GUI thread
        SwingUtilities.invokeLater(() -> {
            if (loader != AsyncDataPanel.this.loader || AsyncDataPanel.this.loader.getKey() != loaderKey) {
                return;
            }
            dataPanel.addData(temp);
            setQueryRunning();

            if (AsyncDataPanel.this.stats.getThrowable() != null) {
                showError(AsyncDataPanel.this.stats.getThrowable().getMessage(), "commonui_error");
            }
        });
    }

    /**
     * Show an error
     */
    protected void showError(String message, String title) {
        MessageDialog.showErrorDialog(this, message, title);
    }
}
