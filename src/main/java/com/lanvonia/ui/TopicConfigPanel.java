/*
 * Shows a topic's properties as name/value rows and lets the user edit, add and delete them
 * through input dialogs. setTopic loads rows with getProperties(false), and refreshObjectsInt
 * reloads them with getProperties(true). Edits, additions and deletions call the topic directly
 * and report failures in an error dialog. Both the topic field and the inherited table are shared
 * by these methods, so setTopic must run before creating a property can succeed.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.Topic;
import com.lanvonia.model.TopicProperty;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class TopicConfigPanel extends GenericContentListPanel<TopicProperty> {

    /**
     * Topic whose properties are listed. While it is null, createInt returns false and
     * refreshObjectsInt only clears the table.
     */
    private Topic    topic;

    /**
     * Passes null add and delete icons to the superclass, and no edit button is attached here.
     */
    public TopicConfigPanel(BrowserPanel browserPanel,
            ImageIcon refreshIcon, ImageIcon printIcon) {
        super(browserPanel, refreshIcon, printIcon, null, null);
    }

    /**
     * A panel that also adds, deletes and (with the first of the buttons) edits configs
     */
    public TopicConfigPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon,
            ImageIcon addIcon, ImageIcon deleteIcon, List<? extends AbstractButton> buttons) {
        super(browserPanel, refreshIcon, printIcon, addIcon, deleteIcon, buttons);
        // Binds the first button to edit, so the list needs at least one element; an empty list
        // makes get(0) throw.
        buttons.get(0).addActionListener(event -> edit());
    }

    /**
     * Acts only when exactly one row is selected. The dialog shows the property name as its
     * message and the current value as its initial text. Cancel returns null and nothing changes;
     * otherwise the topic is updated and the table reloaded through refreshObjects.
     */
    protected void edit() {
        List<TopicProperty> selection = getSelection();
        if (selection.size() == 1) {
            TopicProperty property = selection.get(0);
            String value = JOptionPane.showInputDialog(this, property.getName(), property.getValue());
            if (null != value) {
                try {
                    topic.updateProperty(property.getName(), value);
                    refreshObjects();
                } catch (Exception ex) {
                    MessageDialog.showExceptionDialog(this, ex, "commonui_error");
                }
            }
        }
    }


    @Override
    public TextFilterator getFilterator() {
        // Matches filter text against both the name and the value of each property.
        return new TextFilterator<TopicProperty>() {

            @Override
            public void getFilterStrings(List<String> baseList, TopicProperty temp) {
                baseList.add(temp.getName());
                baseList.add(temp.getValue());
            }
        };
    }

    @Override
    public String getRefreshTooltip() {
        return I18NHelper
                .getUIString("topicpropertiespanel_refresh_button_tooltip");
    }

    @Override
    public String getPrintTooltip() {
        return I18NHelper
                .getUIString("topicpropertiespanel_print_button_tooltip");
    }

    @Override
    public String getDropTooltip() {
        return "";
    }

    @Override
    public String getCreateTooltip() {
        return "";
    }

    /**
     * Asks for the name first and returns false if there is no topic or StringUtils.allWhitespace
     * accepts the name. Cancel on the value dialog also returns false, but an empty value is
     * accepted. The name is trimmed before addProperty, so " retention " is stored as "retention".
     */
    @Override
    protected boolean createInt() {
        String name = JOptionPane.showInputDialog(this, I18NHelper.getUIString("topicconfigpanel_config_name"));
        if (null == topic || StringUtils.allWhitespace(name)) {
            return false;
        }
        String value = JOptionPane.showInputDialog(this, I18NHelper.getUIString("topicconfigpanel_config_value", name));
        if (null == value) {
            return false;
        }
        try {
            topic.addProperty(name.trim(), value);
            return true;
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            return false;
        }
    }

    /**
     * Deletes only when exactly one row is selected. The result reports whether a property was
     * removed: false for any other selection size, or when deleteProperty throws and the error has
     * been shown.
     */
    @Override
    protected boolean dropInt() {
        List<TopicProperty> selection = getSelection();
        if (selection.size() != 1) {
            return false;
        }
        try {
            topic.deleteProperty(selection.get(0));
            return true;
        } catch (Exception ex) {
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
            return false;
        }
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new PropertyTableFormat();
    }

    /**
     * Replaces the table format only when at least one property comes back, so an empty result
     * keeps the current format.
     */
    @Override
    public void refreshObjectsInt() throws Exception {
        table.clear();
        if (topic != null) {
            List<TopicProperty> objs = topic.getProperties(true);
            if (objs.size() > 0) {
                table.setTableFormat(new PropertyTableFormat());
            }
            table.clear();
            table.addAll(objs);
        }
    }

    /**
     * Passing the same topic instance again returns without reloading, so fresh data needs
     * refreshObjects. Any other value, including null, clears the table, loads the new properties
     * and selects the first row.
     */
    public void setTopic(Topic topic) throws Exception {
        if (this.topic == topic) {
            return;
        }
        this.topic = topic;
        table.clear();

        if (topic != null) {
            List<TopicProperty> objs = topic.getProperties(false);
            if (objs.size() > 0) {
                table.setTableFormat(new PropertyTableFormat());
            }
            table.clear();
            table.addAll(objs);
        }
        table.selectFirstRow();
    }
}
