/*
 * Lets a user build a list of message headers as name/value rows in a single table, using an add
 * button that opens a dialog, a delete button for one selected row, and Ctrl+V pasting of
 * tab-separated lines. The table's selection listener drives the delete button's enabled state.
 * getHeaders hands out a copy of the current rows.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.SoloTable;
import com.lanvonia.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HeaderPanel extends JPanel {
  private static Logger LOG = LoggerFactory.getLogger(HeaderPanel.class);
  protected SoloTable<HeaderWrapper> table;
  private JButton deleteButton;
  /**
   * Owner passed to AddHeaderDialog when a header is added.
   */
  protected Dialog parent;
  
  HeaderPanel(Dialog parent) {
    super();
    this.parent = parent;
    
    ImageIcon createIcon = IconHelper.getAdd();
    ImageIcon deleteIcon = IconHelper.getDelete();

    JPanel objectToolbar = new JPanel(new GridBagLayout());
    
    JButton addButton = UIUtils.setQueryPanelButton(new JButton(createIcon));
    addButton.setToolTipText(I18NHelper.getUIString("addmessagedialog_add_header"));
    addButton.addActionListener(e->add());
    deleteButton = UIUtils.setQueryPanelButton(new JButton(deleteIcon));
    deleteButton.setToolTipText(I18NHelper.getUIString("addmessagedialog_delete_header"));
    deleteButton.addActionListener(e->delete());

    int i=0;
    objectToolbar.add(addButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, .3
    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    objectToolbar.add(deleteButton, new GridBagConstraints(i++, 0, 1, 1, 0.1, .3
    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    // The two spacer labels take weight 1.0 and fill their cells, absorbing extra width so the two
    // buttons, at weight 0.1, stay packed at the left.
    objectToolbar.add(new JLabel("  "), new GridBagConstraints(i++, 0, 1, 1, 1.0, .3
    , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    objectToolbar.add(new JLabel("  "), new GridBagConstraints(i++, 0, 1, 1, 1.0, .3
    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

    table = new SoloTable<HeaderWrapper>(new AddHeaderTableFormat(), false, null, null);
    // Contiguous multi-row selection is allowed, but delete acts only when exactly one row is
    // selected.
    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

    setLayout(new BorderLayout());
    add(objectToolbar, BorderLayout.NORTH);
    add(new JScrollPane(table), BorderLayout.CENTER);
    
    table.getSelectionModel().addListSelectionListener(event->{
      // Events fired while the selection is still adjusting are skipped, so the button state is
      // refreshed once the selection settles.
      if(!event.getValueIsAdjusting()) {
        selectionChanged();
      }
    });

    // Sets the initial enabled state, so delete starts disabled while nothing is selected;
    // deleteButton must already exist at this point.
    selectionChanged();
    // Ctrl+V fires on key release and whenever the window containing the table has focus, not only
    // when the table itself does.
    table.registerKeyboardAction(Event->paste() , KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK,true), JComponent.WHEN_IN_FOCUSED_WINDOW );
  }

  protected void paste() {
    // tab separated header
    try {
      Object o = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(DataFlavor.stringFlavor);
      if(o instanceof String) {
        // Each non-empty line becomes one row: text before the first tab is the name, text after
        // it up to any next tab is the value, and further fields are ignored. For example,
        // "a\tb\nc" gives (a, b) and (c, ""). StringTokenizer skips empty tokens, so blank lines
        // add nothing.
        StringTokenizer tok = new StringTokenizer(o.toString(), "\n");
        while(tok.hasMoreTokens()) {
          String row = tok.nextToken();
          String[] comps = row.split("\t");
          String key = comps[0];
          String val = comps.length > 1 ? comps[1] : "";
          HeaderWrapper wrapper = new HeaderWrapper(key,val);
          table.addObject(wrapper);
        }
      }
    }catch(Exception ex) {
      // Any clipboard failure, such as content that is not text, is logged and ends the paste, but
      // rows added before the failure stay.
      LOG.warn("Error in paste",ex);
    }
  }

  protected void add() {
    AddHeaderDialog addHeaderDialog = new AddHeaderDialog(this.parent);
    // The dialog's result is read once setVisible returns, and a cancelled dialog adds nothing.
    addHeaderDialog.setVisible(true);
    if(!addHeaderDialog.isCancelled()) {
      HeaderWrapper wrapper = new HeaderWrapper(addHeaderDialog.getName(),addHeaderDialog.getValue());
      table.addObject(wrapper);
    }
  }
  
  /**
   * A new list is returned, so callers that change it don't alter the table's rows.
   */
  List<Header> getHeaders(){
    // create copy of the table list
    return new ArrayList<>(table.getList());
  }
  
  private void delete() {
    List<HeaderWrapper> selection = table.getSelection();
    if(selection.size() == 1) {
      HeaderWrapper h = selection.get(0);
      table.removeObject(h);
      // Selects the first remaining row so the user can keep deleting without clicking the table
      // again.
      table.selectFirstRow();
    }
  }
  
  protected void selectionChanged(){
    // Enabled only for exactly one selected row, matching the check in delete.
    deleteButton.setEnabled(table.getSelection().size() == 1);
  }

}
