/*
 * Builds a modal dialog for composing a message to a partition's topic: a key panel when the topic
 * has a key, a value panel and a header panel, shown in two tabs. Each MessagePanel takes its
 * entry method from the topic's matching key or value decoder. OK or Enter runs save, which
 * gathers key bytes, value bytes and headers and passes them to partition.addMessage. A yes/no
 * confirmation follows; choosing no closes through wantToExit, which stores the dialog settings.
 * Errors are logged and shown, and the dialog stays open.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.MessageEntryMethod;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for adding a new message to a topic.
 *
 */
public class AddMessageDialog extends JDialog
{
    private static final String dialogKey = "add_message";
    
    /**
     * Used by save to log failures to add a message.
     */
    private static Logger LOG = LoggerFactory.getLogger(AddMessageDialog.class);
    
    protected Partition partition;
    private MessagePanel keyPanel;
    private MessagePanel messagePanel;
    private HeaderPanel headerPanel;

    /**
     * Constructor.
     */
    AddMessageDialog(Frame parent, Partition partition)
    {
        super(parent, I18NHelper.getUIString("addmessagedialog_title"), true);

        // Set before init, which reads the partition's topic to choose panels and entry methods.
        this.partition = partition;

        // Exceptions while building are only printed, and the dialog is still created.
        try
        {
            init();
            pack();
            // Runs after pack, so the stored settings under dialogKey are applied over the packed
            // size.
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.6, parent);
            this.addWindowListener(new WindowAdapter() {
				@Override
                public void windowClosing(WindowEvent ev) {
                    wantToExit();
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void wantToExit()
    {
        // Settings are stored only when the key is not blank.
        if (!StringUtils.allWhitespace(dialogKey))
        {
            Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        }
        this.dispose();
    }
    
    /**
     * Escape calls dispose directly, so unlike Cancel or closing the window it does not store the
     * dialog settings.
     */
    protected void init()
    {
        // Register the ESC button to shut down the dialog.
        this.getRootPane().registerKeyboardAction(Event -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        okButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> wantToExit());

        JPanel controlPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Each panel gets its entry method from the matching decoder and its own settings key, one
        // for the key and one for the value.
        MessageEntryMethod keyType = partition.getTopic().getKeyDecoder().getMessageEntryMethod();
        MessageEntryMethod messageType = partition.getTopic().getValueDecoder().getMessageEntryMethod();

        // The key panel is always created but added only when hasKey is true; save reads it only
        // under the same test.
        this.keyPanel = new MessagePanel(keyType, UserSettings.KEY_ADD_MESSAGE_METHOD_FILE_FOR_KEY);
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // Both panels prefer 600 by 160, which sets the starting size that pack works from.
        keyPanel.setPreferredSize(new Dimension(600, 160));
        keyPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_key")));

        if (hasKey())
        {
            controlPanel.add(keyPanel, constraints);
        }

        this.messagePanel = new MessagePanel(messageType, UserSettings.KEY_ADD_MESSAGE_METHOD_FILE_FOR_VALUE);
        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        messagePanel.setPreferredSize(new Dimension(600, 160));
        messagePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_message")));
        controlPanel.add(messagePanel, constraints);

        // The empty panel with weighty 1.0 and fill BOTH takes the spare height, keeping the key
        // and value panels at the top.
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        controlPanel.add(new JPanel(), constraints);

        // add the controlPanel to a panel
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(controlPanel, BorderLayout.CENTER);
        

        // the header panel
        headerPanel = new HeaderPanel(this);

        // combine the message & headers panels into a tabbed pane
        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        // Contents and headers become separate tabs sharing one set of buttons below.
        tabbedPane.add(I18NHelper.getUIString("commonui_contents"), contentPanel);
        tabbedPane.add(I18NHelper.getUIString("commonui_headers"), headerPanel);

        // add everything to the dialog
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // With OK as the default button, Enter runs save.
        this.getRootPane().setDefaultButton(okButton);
    }

    /**
     * Consulted both when building and when saving, so panel layout and key reading agree for the
     * same topic.
     */
    private boolean hasKey()
    {
        return partition.getTopic().hasKey();
    }

    private void save()
    {
        try
        {
            // Without a key, the message is sent with a null key.
            final byte[] key = hasKey() ? keyPanel.getValue() : null;
            final byte[] value = messagePanel.getValue();
            final List<Header> headers = headerPanel.getHeaders();
            // A null result means the add went through but no offset came back, which selects the
            // second confirmation text.
            Long offset = partition.addMessage(key, value, headers);
            int iSelection;
            if (null != offset)
            {
                // The offset is passed into the confirmation message.
                iSelection = MessageDialog.showConfirmDialog(this, "messagepanel_success_adding", "commonui_success", JOptionPane.YES_NO_OPTION, offset);
            }
            else
            {
                iSelection = MessageDialog.showConfirmDialog(this, "messagepanel_success_adding_no_offset", "commonui_success", JOptionPane.YES_NO_OPTION);
            }
            // The second choice of the confirmation closes the dialog
            if (iSelection == JOptionPane.NO_OPTION)
            {
                // Any other choice, including yes, leaves the dialog open with its current
                // contents for another message.
                wantToExit();
            }
        }
        catch (Exception ex)
        {
            // Failures are logged and shown, and the dialog stays open so the input can be
            // corrected.
            LOG.warn("Error adding message", ex);
            MessageDialog.showExceptionDialog(this, ex, "messagepanel_exception_adding");
        }
    }
}
