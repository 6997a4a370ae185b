package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.ui.common.SoloTable;
import com.lanvonia.ui.common.TableUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The TopicConfigsPanel class shows the key/value configs associated with a topic in an editable table
 *
 */
public class TopicConfigsPanel extends JPanel {

    /**
     * Routes the table's selection hook to propertySelectionChanged so the button states follow
     * the current selection.
     */
    private SoloTable<TopicConfigHolder> propertyTable = new SoloTable<TopicConfigHolder>(
            new ConfigsTableFormat(), false) {

        @Override
        public void selectionChanged(){
            TopicConfigsPanel.this.propertySelectionChanged();
        }
    };

    protected JButton addButton;
    protected JButton removeButton;


    public TopicConfigsPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 3));
        addButton = new JButton(I18NHelper.getUIString("commonui_add"));
        removeButton = new JButton(I18NHelper.getUIString("commonui_remove"));
        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);

        addButton.addActionListener(Event -> add());
        removeButton.addActionListener(Event -> remove());

        setLayout(new BorderLayout());
        add(new JScrollPane(propertyTable), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        setBorder(BorderFactory
                .createTitledBorder(I18NHelper.getUIString("commonui_configs")));

        // Sets the initial button state, so remove starts disabled while no row is selected.
        propertySelectionChanged();
    }

    private void add(){
        // A new row gets a placeholder name and an empty value, so check() rejects it until a
        // value is entered or the name is blanked.
        TopicConfigHolder prop= new TopicConfigHolder("enter.new.config.name", "");

        propertyTable.addObject(prop);
        propertySelectionChanged();
    }


    private void remove() {
        List selection = propertyTable.getSelection();
        // Remove acts only when exactly one row is selected. Otherwise it does nothing, and only
        // the button state is refreshed.
        if (selection.size() == 1) {
            TopicConfigHolder temp = (TopicConfigHolder) selection.get(0);

            propertyTable.removeObject(temp);
        }
        propertySelectionChanged();
    }

    /**
     *
     * @return a map of name/value configs entered on this panel to be
     * applied to the topic being created
     */
    public Map<String,String> getConfigs(){
        Map<String,String> configs=new HashMap<>();

        // Commits any cell edit still in progress so the typed text is included in the returned
        // map.
        TableUtils.stopCellEditing(propertyTable);
        // If two rows share a name, the later row's value replaces the earlier one in the map.
        for(TopicConfigHolder temp: propertyTable.getList()) {
            configs.put(temp.getName(), temp.getValue());
        }
        return configs;
    }

    /**
     * Method checks the configs entered on this panel and, e.g. name but no value raises an exception
     * so the problem can be rectified in the UI
     */
    public void check() throws Exception {
        // Commits a pending edit first so the check sees what the user typed.
        TableUtils.stopCellEditing(propertyTable);
        for(TopicConfigHolder temp: propertyTable.getList()){
            // Rows with a blank name are skipped; a value is required only when a name is present.
            if (!StringUtils.allWhitespace(temp.getName()) && StringUtils.allWhitespace(temp.getValue())){
                throw I18NHelper.createException("umessages", "createtopicdialog_no_config_value_exception", temp.getName());
            }
        }
    }

    /**
     * Method called when row selection changes on the property table which basically sets button state.
     * Add is generally enabled; remove is only enabled when a single row is selected
     */
    private void propertySelectionChanged(){
        List selection = propertyTable.getSelection();
        removeButton.setEnabled(selection.size() == 1);
        addButton.setEnabled(true);
    }

}
