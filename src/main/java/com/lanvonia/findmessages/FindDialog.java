/*
 * Runs a modal three-step wizard for finding messages: a source page, a search-settings page and a
 * results page. The steps are held as cards in one CardLayout, and all three pages share one
 * FindMessagesSettings object that they read and write. Next and Back move the current page number
 * up or down by one. Leaving the source page for the settings page saves the source page and loads
 * the settings page. Entering the results page saves the settings and runs the search in a
 * progress dialog, and any failure or cancellation is shown as an error dialog. Cancel, Escape and
 * the window close button all save the dialog size and the results splitter before disposing.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.AsyncWorkDialog;
import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.ui.MessageDialog;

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

public class FindDialog extends JDialog {
    /**
     * The page numbers are consecutive so next() and back() can add or subtract one; PANEL_UNDEF
     * is only the value of currPanel before the first page is shown.
     */
    static final int PANEL_UNDEF = 0;
    static final int PANEL_SOURCE = 1;
    static final int PANEL_SETTINGS = 2;
    static final int PANEL_RESULTS = 3;
    private static final String dialogKey = "findmessages";
    private static final String TITLE = I18NHelper.getUIString("finddialog_title");
    private static Logger LOG = LoggerFactory.getLogger(FindDialog.class);
    protected CardLayout card;
    protected JPanel upperPanel;
    protected Frame parentFrame;
    protected int currPanel = PANEL_UNDEF;
    /**
     * Set by the background search Runnable and read by find() once the progress dialog returns,
     * so a failure inside the search can be rethrown on the dialog's side.
     */
    protected Exception m_ex;
    protected FindMessagesSettings settings;
    protected FindMessagesSourcePanel sourcePanel;
    protected FindMessagesSettingsPanel settingsPanel;
    protected FindMessagesResultsPanel resultsPanel;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton cancelButton;

    /**
     * Any exception while building the dialog is logged and not rethrown, so a caller can receive
     * a partly set-up dialog. Saved geometry is applied after pack() under the same key that
     * closeMe() saves to.
     */
    public FindDialog(Frame parent) throws Exception {
        super(parent, TITLE, true);
        try {
            this.parentFrame = parent;
            settings = new FindMessagesSettings();
            init();
            pack();
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.75, parent);
        } catch (Exception ex) {
            LOG.error("Error creating find messages dialog", ex);
        }
    }

    /**
     * The card names added here must match the names passed to card.show in setPanelInt. The
     * settings and results pages receive this dialog, while the source page receives the parent
     * frame.
     */
    protected void init() {
        card = new CardLayout(0, 0);
        upperPanel = new JPanel(card);
        sourcePanel = new FindMessagesSourcePanel(parentFrame, settings);
        upperPanel.add("source", sourcePanel);
        settingsPanel = new FindMessagesSettingsPanel(this, settings);
        upperPanel.add("settings", settingsPanel);
        resultsPanel = new FindMessagesResultsPanel(this, settings);
        upperPanel.add("results", resultsPanel);
        // ESC key closes window
        getRootPane().registerKeyboardAction(Event -> closeMe(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));

        backButton = new JButton(I18NHelper.getUIString("exportdialog_backbutton"));
        nextButton = new JButton(I18NHelper.getUIString("exportdialog_nextbutton"));
        cancelButton = new JButton(I18NHelper.getUIString("exportdialog_cancelbutton"));
        tempButtonPanel.add(backButton);
        tempButtonPanel.add(nextButton);
        tempButtonPanel.add(cancelButton);
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(helpButtonPanel, BorderLayout.WEST);
        buttonPanel.add(tempButtonPanel, BorderLayout.EAST);

        // The window close button goes through closeMe() like Cancel and Escape, so the size and
        // divider are saved on every way out.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                closeMe();
            }
        });
        cancelButton.addActionListener(Event -> closeMe());
        backButton.addActionListener(Event -> back());
        nextButton.addActionListener(Event -> next());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(upperPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Opens on the source page with Back disabled, which also sets currPanel away from
        // PANEL_UNDEF.
        setPanel(PANEL_SOURCE);
    }

    /**
     * Saves the dialog geometry and the results divider before dispose(), so the next dialog
     * opened under the same key gets the same size and split.
     */
    protected void closeMe() {
        Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        resultsPanel.saveDivider();
        dispose();
    }

    /**
     * No range check is done here; the page number stays between source and results because
     * setPanelInt disables Next on the results page and Back on the source page.
     */
    protected void next() {
        setPanel(currPanel + 1);
    }

    protected void back() {
        setPanel(currPanel - 1);
    }

    /**
     * Catches any Throwable from a page change, including a cancelled search, and shows it.
     * Because setPanelInt assigns currPanel only at its end, a failed change leaves the dialog on
     * the page it was on; for example, a failed search keeps the user on the settings page.
     */
    private void setPanel(int panel) {
        try {
            setPanelInt(panel);
        } catch (Throwable ex) {
            LOG.error("Exception", ex);
            MessageDialog.showExceptionDialog(this, ex, "commonui_error");
        }
    }

    private void setPanelInt(int panel) throws Throwable {
        if (panel == PANEL_SOURCE) {
            backButton.setEnabled(false);
            nextButton.setEnabled(true);
            card.show(upperPanel, "source");
            setTitle(TITLE + " - " + I18NHelper.getUIString("finddialog_title_source"));
        } else if (panel == PANEL_SETTINGS) {
            // The settings page is loaded only when arriving from the source page, so going Back
            // from results keeps the user's current settings edits instead of reloading them.
            if (currPanel == PANEL_SOURCE) {
                sourcePanel.save();
                settingsPanel.load();
            }
            backButton.setEnabled(true);
            nextButton.setEnabled(true);
            card.show(upperPanel, "settings");
            setTitle(TITLE + " - " + I18NHelper.getUIString("finddialog_title_settings"));
        } else if (panel == PANEL_RESULTS) {
            // The settings must be saved into the shared settings object before find(), because
            // the MessageFinder is built from that object.
            settingsPanel.save();
            FindResults results = find();
            resultsPanel.setResults(results);
            backButton.setEnabled(true);
            nextButton.setEnabled(false);
            card.show(upperPanel, "results");
            setTitle(TITLE + " - " + I18NHelper.getUIString("finddialog_title_results"));
        }
        // Reached only if the chosen branch did not throw, which keeps currPanel in step with the
        // page on screen.
        currPanel = panel;
    }

    /**
     * Reads the ticked partitions and runs MessageFinder.find() through the progress dialog, then
     * reads the results once show() returns. There are four outcomes: the search completed with no
     * error, which returns the results; the search was not completed and neither the worker nor
     * the dialog reported an error, which is treated as a user cancel and throws the cancelled
     * message; the worker threw, which rethrows that exception; or the dialog reported an
     * exception, which is rethrown.
     */
    private FindResults find() throws Exception {
        List<PartitionWrapper> partitions = settingsPanel.getSelectedPartitions();
        AsyncWorkDialog dialog = new AsyncWorkDialog(this, I18NHelper.getUIString("finddatadialog_finding"), I18NHelper.getUIString("finddatadialog_finding"));
        MessageFinder messageFinder = new MessageFinder(settings, dialog, partitions);
        Runnable work = new Runnable() {
            public void run() {
                try {
                    // Cleared at the start of each run so an exception from an earlier search is
                    // not rethrown after a later one succeeds.
                    m_ex = null;
                    messageFinder.find();
                } catch (Exception ex) {
                    m_ex = ex;
                }
            }
        };
        dialog.show(work);
        FindResults ret = messageFinder.getResults();
        // When both m_ex and the dialog's exception are set, m_ex wins because it is checked
        // first.
        if (m_ex != null || !dialog.completed()) {
            if (dialog.getException() == null && m_ex == null) {
                messageFinder.cancel();
                throw new Exception(I18NHelper.getUIString("commonui_operation_cancelled"));
            }
            throw null != m_ex ? m_ex : dialog.getException();
        }
        return ret;
    }
}
