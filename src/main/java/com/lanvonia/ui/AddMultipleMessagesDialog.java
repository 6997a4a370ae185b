/*
 * Modal dialog that takes a block of text where each line holds a key, a message or both, parses
 * it by the chosen line type, separator and hex option, and appends the results to the given
 * partition with one shared header list. init builds the Contents and Headers tabs and wires the
 * buttons. save reads the options, has messagePanel parse its text, then passes the parsed keys
 * and messages to partition.addMessages. After a successful add the dialog stays open unless the
 * user answers No, so several batches can be sent in one session.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.enums.MultiMessageLineType;
import com.lanvonia.model.Partition;
import com.lanvonia.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddMultipleMessagesDialog extends JDialog {
    private static final String dialogKey = "add_multiple_messages";

    private static Logger LOG = LoggerFactory.getLogger(AddMultipleMessagesDialog.class);

    /**
     * Every add made from this dialog goes to this partition; it is set once in the constructor.
     */
    protected Partition partition;

    private MultiMessagePanel messagePanel;
    private HeaderPanel headerPanel;

    private LineTypeCombo lineTypeCombo;
    private JTextField separatorField;
    private JCheckBox hexCheck;


    /**
     * Creates a modal dialog for adding several messages at once to the given partition.
     */
    AddMultipleMessagesDialog(Frame parent, Partition partition) {
        // true makes the dialog modal, so the caller's code blocks until it is closed.
        super(parent, I18NHelper.getUIString("add_multiple_messages_dialog_title"), true);
        this.partition = partition;
        try {
            init();
            // pack computes the preferred size from the components built in init before the stored
            // dialog settings are applied on top of it.
            pack();
            Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, 0.6, parent);
            // Closing the window goes through wantToExit, so the dialog settings are saved just as
            // with Cancel.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent ev) {
                    wantToExit();
                }
            });
        } catch (Exception e) {
            // Construction failures are only printed; the dialog is still returned, possibly half
            // built.
            e.printStackTrace();
        }
    }


    private void wantToExit() {
        // Stores the dialog's settings under dialogKey before disposing it.
        if (!StringUtils.allWhitespace(dialogKey))
            Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
        this.dispose();
    }


    protected void init() {
        // escape key
        this.getRootPane().registerKeyboardAction((ActionEvent e) -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
        JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // OK adds the messages but does not close the dialog by itself; see save.
        okButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> wantToExit());

        // Options panel
        GridBagConstraints c = new GridBagConstraints();
        JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_options")));
        c.weightx = 1d;
        c.weighty = .01;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 2, 2); // top left bottom right
        // Each row is a label with gridwidth 1 followed by a control with REMAINDER, which ends
        // the row; the one constraints object is reused and reset between rows.
        c.gridwidth = 1;
        lineTypeCombo = new LineTypeCombo();
        optionsPanel.add(new JLabel(I18NHelper.getUIString("add_multiple_messages_dialog_each_line")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanel.add(lineTypeCombo, c);
        // The default is selected before the listener is attached, so no change event fires here;
        // the lineTypeChanged call at the end of init syncs the separator field instead.
        lineTypeCombo.setSelectedItem(MultiMessageLineType.KEYS_VALUES);
        lineTypeCombo.addActionListener((java.awt.event.ActionEvent evt) -> lineTypeChanged());
        c.gridwidth = 1;
        separatorField = new JTextField();
        optionsPanel.add(new JLabel(I18NHelper.getUIString("add_multiple_messages_dialog_separator")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanel.add(separatorField, c);
        // Default separator between key and message on a line.
        separatorField.setText(",");
        c.gridwidth = 1;
        hexCheck = new JCheckBox();
        optionsPanel.add(new JLabel(I18NHelper.getUIString("add_multiple_messages_dialog_hex")), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        optionsPanel.add(hexCheck, c);
        // The empty label acts as a spacer row before the description text.
        optionsPanel.add(new JLabel(), c);
        optionsPanel.add(new JLabel(I18NHelper.getUIString("add_multiple_messages_dialog_options_desc")), c);

        messagePanel = new MultiMessagePanel();
        messagePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_data")));

        JPanel controlPanel = new JPanel(new GridBagLayout());
        // c still has gridwidth REMAINDER from the options rows, so the options and data panels
        // each take a full row; the data panel's weighty of 1 against 0.1 gives it most of the
        // extra height.
        c.weighty = .1;
        c.fill = GridBagConstraints.HORIZONTAL;
        controlPanel.add(optionsPanel, c);
        c.weighty = 1d;
        c.fill = GridBagConstraints.BOTH;
        controlPanel.add(messagePanel, c);

        headerPanel = new HeaderPanel(this);


        SoloTabbedPane tabbedPane = new SoloTabbedPane();
        tabbedPane.add(I18NHelper.getUIString("commonui_contents"), controlPanel);
        tabbedPane.add(I18NHelper.getUIString("commonui_headers"), headerPanel);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        this.getRootPane().setDefaultButton(okButton);

        // Applies the initial line type so the separator field's enabled state matches KEYS_VALUES
        // from the start.
        lineTypeChanged();
    }

    private void lineTypeChanged() {
        MultiMessageLineType type = lineTypeCombo.getSelectedType();
        // The separator only matters when a line carries both key and message, so it is disabled
        // for single-part line types.
        separatorField.setEnabled(type.hasBoth());
    }

    private void save() {
        try {
            // The separator must contain a non-whitespace character even while it is disabled; a
            // blank one aborts with a localized exception before any parsing.
            if (StringUtils.allWhitespace(separatorField.getText()))
                throw I18NHelper.createException("add_multiple_messages_dialog_no_separator");
            MultiMessageLineType type = lineTypeCombo.getSelectedType();
            // messagePanel parses its text using the line type's flags (key first, key present,
            // message present), the separator and hex decoding, and holds the resulting keys and
            // messages for the getters below.
            messagePanel.save(type.keyFirst(), type.hasKey(), type.hasMessage(), separatorField.getText(), hexCheck.isSelected());
            List<Header> headers = headerPanel.getHeaders();
            List<byte[]> keys = messagePanel.getKeys();
            List<byte[]> messages = messagePanel.getMessages();
            // Returns one offset per stored message; the list's size is the count reported to the
            // user.
            List<Long> offsets = partition.addMessages(keys, messages, headers);
            int iSelection = MessageDialog.showConfirmDialog(this, "messagepanel_success_adding_multiple_messages", "commonui_success", JOptionPane.YES_NO_OPTION,
                    offsets.size());
            // No closes the dialog; Yes keeps it open for another batch.
            if (iSelection == JOptionPane.NO_OPTION)
                this.wantToExit();
        } catch (Exception ex) {
            // Any failure, including parse errors and the blank-separator check, is logged and
            // shown, and the dialog stays open.
            LOG.warn("Error adding messages", ex);
            MessageDialog.showExceptionDialog(this, ex, "messagepanel_exception_adding");
        }
    }


}
