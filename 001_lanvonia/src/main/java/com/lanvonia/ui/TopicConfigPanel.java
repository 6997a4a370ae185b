package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Topic;
import com.lanvonia.model.TopicProperty;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class TopicConfigPanel extends GenericContentListPanel<TopicProperty> {

    private Topic    topic;

    public TopicConfigPanel(BrowserPanel browserPanel,
            ImageIcon refreshIcon, ImageIcon printIcon) {
        super(browserPanel, refreshIcon, printIcon, null, null);
    }


    @Override
    public TextFilterator getFilterator() {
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

    @Override
    protected boolean createInt() {
        return false;
    }

    @Override
    protected boolean dropInt() {
        return false;
    }

    @Override
    public SoloTableFormat getEmptyTableFormat() {
        return new PropertyTableFormat();
    }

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
