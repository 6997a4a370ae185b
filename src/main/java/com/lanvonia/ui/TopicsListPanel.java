/*
 * Lists the topics of one server connection and keeps the list in step with environment events.
 * setServerConnection loads topics with getTopics(false), and refreshObjectsInt reloads them with
 * getTopics(true). Topic additions and deletions reported to the env listener update the inherited
 * table without a reload. Create and drop hand off to main frame methods, and the filter matches
 * on topic name only.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.EnvironmentChangeAdapter;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class TopicsListPanel extends GenericContentListPanel<Topic> {

    /**
     * Current connection; compared by reference in setServerConnection and with equals in the
     * topicAdded listener.
     */
    private ServerConnection conn;

    public TopicsListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon,
            ImageIcon printIcon, ImageIcon createIcon,
            ImageIcon deleteIcon) {
        super(browserPanel, refreshIcon, printIcon,
                createIcon, deleteIcon);

        // Added topics are shown only if they belong to the current connection and are not already
        // listed, which keeps rows from being duplicated.
        env.addChangeListener(new EnvironmentChangeAdapter() {

            @Override
            public void topicAdded(Topic temp){
                if (temp.getServerConnection().equals(conn)&&!table.containsObject(temp)){
                    table.addObject(temp);
                }
            }

            @Override
            public void topicDeleted(Topic temp){
                if (table.containsObject(temp)){
                    table.removeObject(temp);
                }
            }
        });
    }

    @Override
    public String getRefreshTooltip() {
        return I18NHelper
                .getUIString("topicspanel_refresh_groups_button_tooltip");
    }

    @Override
    public String getPrintTooltip() {
        return I18NHelper
                .getUIString("topicspanel_print_groups_button_tooltip");
    }

    @Override
    public String getDropTooltip() {
        return I18NHelper
                .getUIString("topicspanel_delete_groups_button_tooltip");
    }

    @Override
    public String getCreateTooltip() {
        return I18NHelper
                .getUIString("topicspanel_add_topic_button_tooltip");
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new TopicTableFormat();
    }

    public SoloTableFormat getTableFormat() throws Exception{
        if (conn != null){
            List objs = conn.getTopics(false);
            if (objs.size() > 0) {
                new TopicTableFormat();
            }
        }
        return new TopicTableFormat();

    }

    @Override
    protected boolean createInt() {
        return browserPanel.getMainFrame().createTopic(conn);
    }

    @Override
    protected boolean dropInt() {
        List selection = table.getSelection();
        if (selection.size() == 1) {
            Topic topic=(Topic)selection.get(0);
            if(MainFrame.getInstance().deleteTopic(topic)){
                table.selectFirstRow();
                return true;
            }
        }
        return false;
    }

    @Override
    public TextFilterator getFilterator() {
        return new TextFilterator<Topic>() {

            @Override
            public void getFilterStrings(List<String> baseList, Topic temp) {
                // Filter text matches the topic name alone.
                baseList.add(temp.getName());
            }
        };
    }

    /**
     * Replaces the table format only when at least one topic comes back, so an empty result keeps
     * the current format.
     */
    @Override
    public void refreshObjectsInt() throws Exception {
        table.clear();
        if (conn != null) {
            List<Topic> objs = conn.getTopics(true);
            if (objs.size() > 0) {
                table.setTableFormat(new TopicTableFormat());
            }
            table.clear();
            table.addAll(objs);
        }
    }

    /**
     * Passing the same connection instance again returns without reloading. Any other value,
     * including null, clears the table, loads that connection's topics and selects the first row.
     */
    public void setServerConnection(ServerConnection conn) throws Exception {
        if (this.conn == conn) {
            return;
        }
        this.conn = conn;
        table.clear();

        if (conn != null) {
            List<Topic> objs = conn.getTopics(false);
            if (objs.size() > 0) {
                table.setTableFormat(new TopicTableFormat());
            }
            table.clear();
            table.addAll(objs);
        }
        table.selectFirstRow();
    }


    @Override
    protected void selectionChanged(){
        super.selectionChanged();

    }
}
