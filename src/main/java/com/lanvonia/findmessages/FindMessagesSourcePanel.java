/*
 * Panel that shows a TopicTree in a scroll pane and, on save, records the selected topic in the
 * shared FindMessagesSettings.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.TopicTree;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class FindMessagesSourcePanel extends JPanel
{
    protected FindMessagesSettings settings;
    protected UserSettings userSettings;
    protected TopicTree tree;

    public FindMessagesSourcePanel(Frame parent, FindMessagesSettings _settings)
    {
        settings = _settings;
        userSettings = Environment.getEnv().getUserSettings();
        tree = new TopicTree(parent, new DefaultMutableTreeNode());
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("finddialog_source_topic")));

        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Throws a localized exception when nothing is selected; otherwise it calls setTopic. setTopic
     * rebuilds the partition wrappers when the topic differs from the current one, so this save
     * should come before the settings panel loads its partitions.
     */
    public void save() throws Exception
    {
        Topic topic = tree.getSelectedTopic();        
        if (null == topic)
        {
            throw I18NHelper.createException("finddialog_no_topic_selected");
        }
        settings.setTopic(topic);                               
    }
}
