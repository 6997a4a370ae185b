/*
 * Runs a three-step modal wizard on a CardLayout, with the source, settings and results cards
 * matching step numbers 1 to 3. Back and Next move one step from currPanel. Leaving the source
 * step copies its choices into the shared ExportSettings and loads them into the settings panel.
 * Entering the results step saves the settings, runs the export inside an AsyncWorkDialog and
 * shows the results per partition. The dialog's bounds are restored on opening and saved on each
 * close path: Escape, window close and Cancel.
 */
package com.lanvonia.export;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lanvonia.common.AsyncWorkDialog;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.MessageDialog;

/**
 * Tools > Export data: pick a topic, set where and how its messages are written, then write them to files
 * and show what was written per partition.
 */
public class ExportDialog extends JDialog {
    /**
     * The step numbers must stay consecutive, because Back and Next compute the target as
     * currPanel minus or plus one.
     */
    static final int PANEL_UNDEF = 0;
    static final int PANEL_SOURCE = 1;
    static final int PANEL_SETTINGS = 2;
    static final int PANEL_RESULTS = 3;
    private static final String dialogKey = "exportdata";
    private static final String TITLE = I18NHelper.getUIString("exportdialog_title");
    private static Logger LOG = LoggerFactory.getLogger(ExportDialog.class);
    protected CardLayout card;
    protected JPanel upperPanel;
    protected Frame parentFrame;
    protected int currPanel = PANEL_UNDEF;
    /**
     * The background export work sets this field. It is read after the work dialog returns, so the
     * failure is rethrown on the calling thread.
     */
    protected Exception m_ex;
    /**
     * Shared by the source panel, the settings panel and the exporter: each panel saves into it
     * and the exporter reads it.
     */
    protected ExportSettings settings;
    protected ExportSourcePanel sourcePanel;
    protected ExportSettingsPanel settingsPanel;
    protected PartitionResultsPanel resultsPanel;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton cancelButton;

    public ExportDialog(Frame parent) {
        super(parent, TITLE, true);
        this.parentFrame = parent;
        settings = new ExportSettings();
        init();
        pack();
        Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.75, parent);
    }

    protected void init() {
        card = new CardLayout(0, 0);
        upperPanel = new JPanel(card);
        sourcePanel = new ExportSourcePanel(parentFrame, settings);
        upperPanel.add("source", sourcePanel);
        settingsPanel = new ExportSettingsPanel(this, settings);
        upperPanel.add("settings", settingsPanel);
        resultsPanel = new PartitionResultsPanel();
        upperPanel.add("results", resultsPanel);
        getRootPane().registerKeyboardAction(Event -> closeMe(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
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
        // Shows the first step, which also disables Back; Next stays enabled.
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
                // Only a forward move from the source step copies the topic choice and reloads the
                // settings panel. Going Back from results to settings keeps what the user entered.
                if (currPanel == PANEL_SOURCE) {
                    sourcePanel.save();
                    settingsPanel.load();
                }
                backButton.setEnabled(true);
                card.show(upperPanel, "settings");
            } else if (panel == PANEL_RESULTS) {
                settingsPanel.save();
                // The export runs before the results card is shown. A failure or cancel jumps to
                // the catch, so currPanel and the visible card stay on settings.
                resultsPanel.setPartitionResults(export().getPartitionResults());
                card.show(upperPanel, "results");
            }
            // Next is off only on the results step. Back stays on there, so the user can return to
            // settings and export again.
            nextButton.setEnabled(panel != PANEL_RESULTS);
            currPanel = panel;
        } catch (Exception ex) {
            LOG.error("Exception", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    private ExportResults export() throws Exception {
        List<PartitionWrapper> partitions = settingsPanel.getSelectedPartitions();
        AsyncWorkDialog dialog = new AsyncWorkDialog(this, I18NHelper.getUIString("exportdialog_exporting"), I18NHelper.getUIString("exportdialog_exporting"));
        Exporter exporter = new Exporter(settings, dialog, partitions);
        // Cleared first so that a failure from an earlier export is not rethrown.
        m_ex = null;
        dialog.show(() -> {
            try {
                exporter.export();
            } catch (Exception ex) {
                m_ex = ex;
            }
        });
        if (m_ex != null)
            throw m_ex;
        // When the work dialog did not complete, the exporter is told to stop and the step fails
        // with a cancelled message, so no partial results are shown.
        if (!dialog.completed()) {
            exporter.cancel();
            throw new Exception(I18NHelper.getUIString("commonui_operation_cancelled"));
        }
        return exporter.getResults();
    }
}
