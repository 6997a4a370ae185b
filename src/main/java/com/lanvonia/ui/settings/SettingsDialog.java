/*
 * Hosts all settings pages in one dialog. A tree on the left picks a page, and a card layout on
 * the right shows the page registered under the matching panel-key string. OK runs check() on
 * every panel, then save() on every panel, closes the dialog and persists the user settings; any
 * exception keeps the dialog open and shows an error dialog. Cancel, Escape and the window close
 * button all leave the settings unsaved. Cancel and the close button store the dialog's bounds,
 * while Escape only disposes.
 */
package com.lanvonia.ui.settings;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.MessageDialog;
import com.lanvonia.ui.TopicsSettingsPanel;
import com.lanvonia.ui.common.SoloSplitPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsDialog extends JDialog implements TreeSelectionListener
{
    private static Logger LOG = LoggerFactory.getLogger(SettingsDialog.class);

    protected SettingsTree settingsTree;
    protected CardLayout card = new CardLayout(0, 0);
    /**
     * Panels are checked and then saved in this list's insertion order.
     */
    protected List<SettingsPanel> settingsPanels = new ArrayList<SettingsPanel>();
    protected JPanel contentPanel;
    protected JButton okButton;
    protected JButton cancelButton;

    public SettingsDialog(Frame Parent, boolean modal, String selectedPanel)
    {
        super(Parent, I18NHelper.getUIString("settingsdialog_title"), modal);

        try
        {
            init(selectedPanel);

            //set load previous position and size
            this.pack();
            // pack() runs first so the dialog has a computed size before the stored bounds under
            // "settings_dialog" are applied.
            Environment.getEnv().getUserSettings().loadDialog(this, "settings_dialog", 0.85, Parent);

            //set location
            this.setLocationRelativeTo(Parent);

            //store position and size when closing
            this.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent ev)
                {
                    // Closing through the window frame stores the bounds here, because this path
                    // does not go through wantToExit.
                    Environment.getEnv().getUserSettings().saveDialog("settings_dialog", SettingsDialog.this);
                }
            });

        }
        catch(Exception ex)
        {
            // A failure is only logged, so the dialog can still be shown partly built.
            LOG.error("Error loading settings panel", ex);
        }
    }

    protected void init(String selectedPanel)
    {
        //create main content panel
        contentPanel = new JPanel(card);

        //create tree
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        settingsTree = new SettingsTree(root);
        // The dialog listens to its own tree; valueChanged swaps the visible card on each
        // selection change.
        settingsTree.addTreeSelectionListener(this);

        //create the general settings panel
        SettingsPanel generalPanel = new GeneralSettingsPanel();
        SettingsTreeItem generalTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_GENERAL, "settingstreeitem_generalwindow");
        root.add(generalTreeItem);
        // The panel key doubles as the card name, which card.show uses in valueChanged.
        contentPanel.add(SettingsPanel.PANELKEY_GENERAL, generalPanel);
        // Adding a panel needs all four steps shown: a panel, a tree item, a card under the same
        // key, and an entry in settingsPanels so the panel takes part in check and save.
        settingsPanels.add(generalPanel);

        //create the consumer settings panel
        SettingsPanel consumersPanel = new ConsumerSettingsPanel();
        SettingsTreeItem consumerTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_CONSUMER, "settingstreeitem_consumerwindow");
        root.add(consumerTreeItem);
        contentPanel.add(SettingsPanel.PANELKEY_CONSUMER, consumersPanel);
        settingsPanels.add(consumersPanel);

        //create the topic settings panel
        SettingsPanel topicPanel = new TopicsSettingsPanel();
        SettingsTreeItem topicTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_TOPIC, "settingstreeitem_topicwindow");
        root.add(topicTreeItem);
        contentPanel.add(SettingsPanel.PANELKEY_TOPIC, topicPanel);
        settingsPanels.add(topicPanel);

        //create the storm settings panel
        SettingsPanel stormPanel = new StormSettingsPanel();
        SettingsTreeItem stormTreeItem = new SettingsTreeItem(SettingsPanel.PANELKEY_STORM, "settingstreeitem_stormwindow");
        root.add(stormTreeItem);
        contentPanel.add(SettingsPanel.PANELKEY_STORM, stormPanel);
        settingsPanels.add(stormPanel);

        //add accelerators
        getRootPane().registerKeyboardAction((ActionEvent Event) -> {dispose();}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

        //make the tree activate
        ((DefaultTreeModel)settingsTree.getModel()).nodeStructureChanged(root);

        //add buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        this.okButton = new JButton(I18NHelper.getUIString("settingsdialog_okbutton"));
        this.cancelButton = new JButton(I18NHelper.getUIString("settingsdialog_cancelbutton"));
        buttonPanel.add(this.okButton);
        buttonPanel.add(this.cancelButton);
        //add listeners
        this.cancelButton.addActionListener((ActionEvent Event) -> {wantToExit();});
        // OK runs save(), which closes the dialog only when every panel passes check and save.
        this.okButton.addActionListener((ActionEvent Event) -> {save();});

        //create content split pane
        JSplitPane splitPane = new SoloSplitPane(JSplitPane.HORIZONTAL_SPLIT, settingsTree, contentPanel);
        // A 175-pixel divider gives the tree a fixed starting width.
        splitPane.setDividerLocation(175);
        splitPane.setDividerSize(3);

        //add to panel
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(splitPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        //do we have a selected panel in mind?
        if (null == selectedPanel)
        {
            //select the default node
            settingsTree.setSelectionPath(new TreePath(generalTreeItem.getPath()));
        }
        else
        {
            // Linear search over the root's children. If no key matches, nothing is selected, and
            // CardLayout keeps showing its first card, the general panel.
            for (int i = 0; i < root.getChildCount(); i++)
                if (selectedPanel.equals(((SettingsTreeItem)root.getChildAt(i)).getPanelKey()))
                    settingsTree.setSelectionPath(new TreePath(((SettingsTreeItem)root.getChildAt(i)).getPath()));
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent event)
    {
        //get selected item
        TreePath path = settingsTree.getSelectionModel().getSelectionPath();
        // Each step is guarded, so a cleared selection yields a null path and the current card
        // stays visible.
        DefaultMutableTreeNode node = null;
        Object userObject = null;
        if (null != path)
        {
            node = (DefaultMutableTreeNode)path.getLastPathComponent();
        }
        if (null != node)
        {
            userObject = node.getUserObject();
        }

        // Only String user objects are used as card names; nodes with any other user object change
        // nothing.
        if (userObject != null && userObject instanceof String)
        {
            String panelKey = (String)userObject;
            card.show(contentPanel, panelKey);
        }
    }

    protected void wantToExit()
    {
        // Stores the bounds before dispose so the next dialog opens at the same size and place.
        Environment.getEnv().getUserSettings().saveDialog("settings_dialog", this);
        dispose();
    }

    protected void save()
    {
        try
        {
            // saveInt disposes the dialog itself on success, and saveUserSettings then persists to
            // disk. If persisting throws, the error dialog is shown with the disposed dialog as
            // its owner.
            saveInt();
            Environment.getEnv().saveUserSettings();
        }
        catch (Exception ex)
        {
            MessageDialog.showExceptionDialog(this, ex, "settingsdialog_error_saving");
        }
    }

    protected void saveInt() throws Exception
    {
        //check all panels
        Iterator it = settingsPanels.iterator();
        // Every panel is checked before any is saved, so one invalid field leaves every panel's
        // settings untouched.
        while(it.hasNext())
        {
            SettingsPanel temp = (SettingsPanel)it.next();
            temp.check();
        }

        //save all panels
        it = settingsPanels.iterator();
        // If a save throws partway through, earlier panels have already written their new values,
        // but those values are not persisted and the dialog stays open.
        while(it.hasNext())
        {
            SettingsPanel temp = (SettingsPanel)it.next();
            temp.save();
        }

        //close dialog
        wantToExit();
    }

}
