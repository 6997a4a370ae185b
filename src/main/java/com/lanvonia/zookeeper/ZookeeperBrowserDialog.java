/*
 * Modal dialog that places ZookeeperBrowserPanel above a right-aligned Close button. It restores
 * its saved size and position when created and saves them when closed. The Escape key, the window
 * close box and the Close button all go through closeMe, so the geometry is stored under the same
 * key whichever way the user leaves. Construction errors are logged instead of thrown, despite the
 * throws clause.
 */
package com.lanvonia.zookeeper;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZooKeeper folder and record browser dialog.
 */
public class ZookeeperBrowserDialog extends JDialog {
    /**
     * The title is resolved once, when the class loads.
     */
    private static final String TITLE = I18NHelper.getUIString("zookeeperbrowserdialog_title");
    /**
     * This key is used by both loadDialog and saveDialog, so the stored geometry is found again on
     * the next open.
     */
    private static final String DIALOG_KEY = "zookeeperbrowser";
    private static final Logger LOG = LoggerFactory.getLogger(ZookeeperBrowserDialog.class);

    protected Frame parentFrame;
    protected ZookeeperBrowserPanel upperPanel;
    protected JButton cancelButton;

    /**
     * Creates an instance of the zookeeper browser dialog
     *
     * @param parent  the current application Frame
     */
    public ZookeeperBrowserDialog(Frame parent) throws Exception {
        // Passing true makes the dialog modal, so showing it blocks its caller until the dialog is
        // disposed.
        super(parent, TITLE, true);

        try {
            // parentFrame is assigned before init, because init passes it to the browser panel.
            parentFrame = parent;

            init();
            // pack runs before loadDialog, so the dialog has a preferred size before the saved
            // settings are applied.
            pack();

            Environment.getEnv().getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, parent);
        } catch (Exception ex) {
            // The error is only logged, so the caller may receive a dialog that was only partly
            // built.
            LOG.error("Error creating zookeeper browser dialog", ex);
        }
    }

    /**
     * Creates the GUI elements dialog.
     */
    protected void init() {
        upperPanel = new ZookeeperBrowserPanel(parentFrame);

        // The third argument true binds Escape on key release. The binding works while any
        // component in this window has focus.
        getRootPane().registerKeyboardAction(Event -> closeMe(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

        //  create the button panel
        JPanel tempButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));

        cancelButton = new JButton(I18NHelper.getUIString("commonui_close"));

        tempButtonPanel.add(cancelButton);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(helpButtonPanel, BorderLayout.WEST);
        buttonPanel.add(tempButtonPanel, BorderLayout.EAST);

        //  setup the listeners
        addWindowListener(new WindowAdapter() {
            // Routes the close box through closeMe, so the geometry is saved here as well.
            public void windowClosing(WindowEvent ev) {
                closeMe();
            }
        });

        //  setup the listeners
        cancelButton.addActionListener(Event -> closeMe());

        //  add all the component
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(upperPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Saves the dialog size and location in the user settings and disposes the dialog.
     */
    protected void closeMe() {
        // Saving happens before dispose so the size and location are read from the live window.
        Environment.getEnv().getUserSettings().saveDialog(DIALOG_KEY, this);

        dispose();
    }
}
