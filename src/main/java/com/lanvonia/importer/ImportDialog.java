/*
 * Runs a three-step modal wizard: pick a target topic in a TopicTree, edit the shared
 * ImportSettings, then import and show the total message count. Back and Next move one step from
 * currPanel. Leaving the source step needs a selected topic, stores it in the settings and loads
 * the settings panel. Entering the results step saves the settings and builds one
 * PartitionImporter per selected partition. Inside an AsyncWorkDialog, an ImportDirectoryReader
 * then lists the files and hands them to those importers. The dialog's bounds are restored on
 * opening and saved on each close path.
 */
package com.lanvonia.importer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lanvonia.common.AsyncWorkDialog;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.MessageDialog;
import com.lanvonia.ui.common.TopicTree;

/**
 * Tools > Import data: pick a topic, the folder and the file patterns, then put the files on its partitions
 * as messages and show how many went to each.
 */
public class ImportDialog extends JDialog {
    /**
     * The step numbers must stay consecutive, because Back and Next compute the target as
     * currPanel minus or plus one.
     */
    static final int PANEL_UNDEF = 0;
    static final int PANEL_SOURCE = 1;
    static final int PANEL_SETTINGS = 2;
    static final int PANEL_RESULTS = 3;
    private static final String dialogKey = "importdata";
    private static final String TITLE = I18NHelper.getUIString("importdialog_title");
    private static Logger LOG = LoggerFactory.getLogger(ImportDialog.class);
    protected CardLayout card;
    protected JPanel upperPanel;
    protected Frame parentFrame;
    protected int currPanel = PANEL_UNDEF;
    /**
     * The background import work sets this field. It is read after the work dialog returns, so the
     * failure is rethrown on the calling thread.
     */
    protected Exception m_ex;
    protected ImportSettings settings;
    protected TopicTree tree;
    protected ImportSettingsPanel settingsPanel;
    protected JLabel resultsLabel;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton cancelButton;

    public ImportDialog(Frame parent) {
        super(parent, TITLE, true);
        this.parentFrame = parent;
        settings = new ImportSettings();
        init();
        pack();
        Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.75, parent);
    }

    protected void init() {
        card = new CardLayout(0, 0);
        upperPanel = new JPanel(card);
        // The tree is the source card's only content, and its selection decides the target topic
        // at the next step.
        tree = new TopicTree(parentFrame, new DefaultMutableTreeNode());
        JPanel sourcePanel = new JPanel(new BorderLayout());
        sourcePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("importdialog_target_topic")));
        sourcePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
        upperPanel.add("source", sourcePanel);
        settingsPanel = new ImportSettingsPanel(this, settings);
        upperPanel.add("settings", settingsPanel);
        resultsLabel = new JLabel("", JLabel.CENTER);
        upperPanel.add("results", resultsLabel);
        getRootPane().registerKeyboardAction(Event -> closeMe(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        // The button labels reuse the export dialog's keys.
        backButton = new JButton(I18NHelper.getUIString("exportdialog_backbutton"));
        nextButton = new JButton(I18NHelper.getUIString("exportdialog_nextbutton"));
        cancelButton = new JButton(I18NHelper.getUIString("exportdialog_cancelbutton"));
        buttonPanel.add(backButton);
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                closeMe();
            }
        });
        cancelButton.addActionListener(Event -> closeMe());
        backButton.addActionListener(Event -> setPanel(currPanel - 1));
        nextButton.addActionListener(Event -> setPanel(currPanel + 1));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(upperPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setPanel(PANEL_SOURCE);
    }

    protected void closeMe() {
        Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        dispose();
    }

    private void setPanel(int panel) {
        try {
            if (panel == PANEL_SOURCE) {
                backButton.setEnabled(false);
                card.show(upperPanel, "source");
            } else if (panel == PANEL_SETTINGS) {
                // Only a forward move from the source step reads the tree. Going Back from results
                // keeps the topic and the edited settings.
                if (currPanel == PANEL_SOURCE) {
                    Topic topic = tree.getSelectedTopic();
                    if (null == topic) {
                        // With no topic selected, the catch below shows this message. The wizard
                        // stays on the source step because currPanel is not updated.
                        throw I18NHelper.createException("importdialog_no_topic_selected");
                    }
                    settings.setTopic(topic);
                    settingsPanel.load();
                }
                backButton.setEnabled(true);
                card.show(upperPanel, "settings");
            } else if (panel == PANEL_RESULTS) {
                settingsPanel.save();
                // Totals the messages over all partitions: importers reporting 3 and 5 give 8 in
                // the results text, which also names the topic.
                long count = 0;
                for (PartitionImporter importer : imp()) {
                    count += importer.getMessages();
                }
                resultsLabel.setText(I18NHelper.getUIString("importdialog_imported", count, settings.getTopic().getName()));
                card.show(upperPanel, "results");
            }
            // Next is off only on the results step. Back stays on there, so the user can return to
            // settings and import again.
            nextButton.setEnabled(panel != PANEL_RESULTS);
            currPanel = panel;
        } catch (Exception ex) {
            LOG.error("Exception", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    /** Lists the files, then gives them to one importer for each chosen partition. */
    private List<PartitionImporter> imp() throws Exception {
        List<PartitionImporter> importers = new ArrayList<>();
        for (PartitionWrapper wrapper : settingsPanel.getSelectedPartitions()) {
            // The wrapper id is narrowed to int to look up the partition on the topic. All
            // importers exist before the reader runs, so the reader can feed each of them.
            importers.add(new PartitionImporter(settings.getTopic().getPartition(wrapper.getId().intValue()), settings));
        }
        ImportDirectoryReader reader = new ImportDirectoryReader(settings);
        AsyncWorkDialog dialog = new AsyncWorkDialog(this, I18NHelper.getUIString("importdialog_importing"), I18NHelper.getUIString("importdialog_importing"));
        // Cleared first so that a failure from an earlier import is not rethrown.
        m_ex = null;
        dialog.show(() -> {
            try {
                reader.startRunning();
                // Polls every 50 ms until the reader reports done.
                while (!reader.done()) {
                    Thread.sleep(50);
                }
                // Files are fed only when listing raised no error. m_ex then takes the reader's
                // exception, which is null when it reported none.
                if (null == reader.getException()) {
                    reader.feedFiles(importers);
                }
                m_ex = reader.getException();
            } catch (Exception ex) {
                m_ex = ex;
            }
        });
        if (m_ex != null)
            throw m_ex;
        // When the work dialog did not complete, the reader is told to stop and the step fails
        // with a cancelled message, so no count is shown.
        if (!dialog.completed()) {
            reader.cancel();
            throw new Exception(I18NHelper.getUIString("commonui_operation_cancelled"));
        }
        return importers;
    }
}
