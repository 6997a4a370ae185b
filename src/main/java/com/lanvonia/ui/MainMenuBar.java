package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Builds the File, Edit, Tools and Help menus; every action is delegated to the MainFrame.
 */
public class MainMenuBar extends JMenuBar {
  private MainFrame frame;
  
  /**
   * Exit and the Edit items are fields; only cut, copy and paste are later read, by setEditMenu.
   */
  private JMenuItem menuFileExit = new JMenuItem();
  private JMenuItem menuEditCopy = new JMenuItem();
  private JMenuItem menuEditCut = new JMenuItem();
  private JMenuItem menuEditPaste = new JMenuItem();
  
  public MainMenuBar(MainFrame frameArg) {
    Environment env = Environment.getEnv();
    
    this.frame = frameArg;
    JMenu menuFile = new JMenu();
    menuFile.setText(I18NHelper.getUIString("mainmenu_file"));
    // Each mnemonic is the first character of its localized string, so every mnemonic resource
    // must be non-empty.
    menuFile.setMnemonic(I18NHelper.getUIString("mainmenu_file_mnemonic").charAt(0));

    JMenuItem menuFileNewConnection = new JMenuItem();
    menuFileNewConnection.setText(I18NHelper.getUIString("mainmenu_new_connection"));
    menuFileNewConnection.setMnemonic(I18NHelper.getUIString("mainmenu_new_connection_mnemonic").charAt(0));
    menuFileNewConnection.addActionListener(Ex->frame.addServerDialog());

    menuFileExit.setText(I18NHelper.getUIString("mainmenu_file_exit"));
    menuFileExit.setMnemonic(I18NHelper.getUIString("mainmenu_file_exit_mnemonic").charAt(0));
    menuFileExit.addActionListener(Ex->frame.wantToExit());

    menuFile.add(menuFileNewConnection);
    // Off a Mac, File ends with a separator and Exit; on a Mac, Exit is never added to this bar.
    if (env.isMAC() == false) {
      menuFile.addSeparator();
      menuFile.add(menuFileExit);
    }
    add(menuFile);

    JMenu menuEdit = new JMenu();
    menuEdit.setText(I18NHelper.getUIString("mainmenu_edit"));
    menuEdit.setMnemonic(I18NHelper.getUIString("mainmenu_edit_mnemonic").charAt(0));
    
    menuEditCopy.setText(I18NHelper.getUIString("mainmenu_edit_copy"));
    menuEditCopy.setMnemonic(I18NHelper.getUIString("mainmenu_edit_copy_mnemonic").charAt(0));
    menuEditCopy.addActionListener(Ex->frame.copy());
    // getMenuShortcutKeyMask picks the platform's shortcut modifier, so this is Ctrl+C on most
    // systems and Command+C on a Mac.
    menuEditCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    menuEditCut.setText(I18NHelper.getUIString("mainmenu_edit_cut"));
    menuEditCut.setMnemonic(I18NHelper.getUIString("mainmenu_edit_cut_mnemonic").charAt(0));
    menuEditCut.addActionListener(Ex->frame.cut());
    menuEditCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    menuEditPaste.setText(I18NHelper.getUIString("mainmenu_edit_paste"));
    menuEditPaste.setMnemonic(I18NHelper.getUIString("mainmenu_edit_paste_mnemonic").charAt(0));
    menuEditPaste.addActionListener(Ex->frame.paste());
    menuEditPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    // The Edit menu lists cut, copy, paste in that order, whatever order the items were set up in.
    menuEdit.add(menuEditCut);
    menuEdit.add(menuEditCopy);
    menuEdit.add(menuEditPaste);
    
    add(menuEdit);

    JMenu menuTools = new JMenu();
    menuTools.setText(I18NHelper.getUIString("mainmenu_tools"));
    menuTools.setMnemonic(I18NHelper.getUIString("mainmenu_tools_mnemonic").charAt(0));

    JMenuItem menuToolsImport = new JMenuItem();
    menuToolsImport.setText(I18NHelper.getUIString("mainmenu_tools_importdata"));
    menuToolsImport.setMnemonic(I18NHelper.getUIString("mainmenu_tools_importdata_mnemonic").charAt(0));
    menuToolsImport.addActionListener(Ex->frame.importData());

    JMenuItem menuToolsExport = new JMenuItem();
    menuToolsExport.setText(I18NHelper.getUIString("mainmenu_tools_exportdata"));
    menuToolsExport.setMnemonic(I18NHelper.getUIString("mainmenu_tools_exportdata_mnemonic").charAt(0));
    menuToolsExport.addActionListener(Ex->frame.export());

    JMenuItem menuToolsFind = new JMenuItem();
    menuToolsFind.setText(I18NHelper.getUIString("mainmenu_tools_findmessages"));
    menuToolsFind.setMnemonic(I18NHelper.getUIString("mainmenu_tools_findmessages_mnemonic").charAt(0));
    menuToolsFind.addActionListener(Ex->frame.find());

    // Created on every platform, but Settings and About are added below only when not on a Mac.
    JMenuItem menuZookeeperBrowser = new JMenuItem();
    menuZookeeperBrowser.setText(I18NHelper.getUIString("mainmenu_tools_zookeeper_browser"));
    menuZookeeperBrowser.setMnemonic(I18NHelper.getUIString("mainmenu_tools_zookeeper_browser_mnemonic").charAt(0));
    menuZookeeperBrowser.addActionListener(Ex->frame.zookeeperBrowser());

    JMenuItem menuToolsSettings = new JMenuItem();
    menuToolsSettings.setText(I18NHelper.getUIString("mainmenu_tools_settings"));
    menuToolsSettings.setMnemonic(I18NHelper.getUIString("mainmenu_tools_settings_mnemonic").charAt(0));
    menuToolsSettings.addActionListener(Ex->frame.settings());

    menuTools.add(menuToolsImport);
    menuTools.add(menuToolsExport);
    menuTools.add(menuToolsFind);
    menuTools.add(menuZookeeperBrowser);
        
    // The separator is added together with Settings, so a Mac gets no trailing separator in Tools.
    if(env.isMAC() == false) {
      menuTools.addSeparator();
      menuTools.add(menuToolsSettings);
    }
    
    this.add(menuTools);
    
    JMenu menuHelp = new JMenu();
    menuHelp.setText(I18NHelper.getUIString("mainmenu_help"));
    menuHelp.setMnemonic(I18NHelper.getUIString("mainmenu_help_mnemonic").charAt(0));
    
    JMenuItem menuHelpAbout = new JMenuItem();
    menuHelpAbout.setText(I18NHelper.getUIString("mainmenu_help_about"));
    menuHelpAbout.setMnemonic(I18NHelper.getUIString("mainmenu_help_about_mnemonic").charAt(0));
    menuHelpAbout.addActionListener(Ex->frame.about());
    
    // On a Mac, Help is still added but stays empty.
    if(env.isMAC() == false) {
      menuHelp.add(menuHelpAbout);
    }
    
    this.add(menuHelp);
  }
  
  /**
   * Sets the enabled state of the three Edit items at once.
   */
  public void setEditMenu(boolean cut, boolean copy, boolean paste) {
    menuEditCut.setEnabled(cut);
    menuEditCopy.setEnabled(copy);
    menuEditPaste.setEnabled(paste);
  }
  
}
