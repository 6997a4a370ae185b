/*
 * Shows a modal dialog that lists parsed server connections as rows, each wrapped with an import
 * flag that starts set, and adds the selected ones to the local connection settings when Import is
 * pressed. The constructor copies every export into a wrapper, builds the layout through init and
 * restores stored window settings. Import checks all selected rows first, then builds one
 * ServerConnection per row. Each connection goes either into the group the dialog was opened with
 * or, when the imported group tree is used, into a local group matched or created by name along
 * the imported path. Errors are logged and shown in a message dialog, and the dialog stays open.
 */
package com.lanvonia.ui.serverexport;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.common.servergroup.ServerGroupManager;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.MessageDialog;
import com.lanvonia.ui.common.SoloTable;
import com.lanvonia.ui.common.TableUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerImportDialog extends JDialog {
    private static final String title = I18NHelper.getUIString("serverimportdialog_title");

    /**
     * Key under which the dialog's window settings are stored and restored.
     */
    private static final String DIALOG_KEY = "serverimport";

    private static Logger LOG =LoggerFactory.getLogger(ServerImportDialog.class);


    protected Frame                                        parentFrame;
    /**
     * The wrapped rows; getImportServers reads their flags directly.
     */
    protected List<ServerConnectionImportWrapper>          servers;
    /**
     * Fallback parent for imported connections when no imported group applies.
     */
    protected ServerGroup                                  group;

    protected Environment                                  env;

    protected SoloTable<ServerConnectionImportWrapper>     table;

    /**
     * Group tree that came with the import; null hides the groups option and turns off
     * group-structure placement.
     */
    protected ServerGroup                                  root          ;
    protected JCheckBox                                    groupsCheck = new JCheckBox(I18NHelper.getUIString("serverimportdialog_import_groups"));

    public ServerImportDialog(Frame aFrame, ServerExportComposite servs, ServerGroup agroup) {
        super(aFrame, title, true);
        env = Environment.getEnv();
        servers = new ArrayList<ServerConnectionImportWrapper>();
        group = agroup;
        root = servs.getRoot();
        for(ServerConnectionExport c : servs.getExports()) {
            // Each export is copied field by field into a wrapper whose import flag is true, so
            // every row starts selected.
            servers.add(new ServerConnectionImportWrapper(c.getName(),
                                                            c.getGroup(),
                                                            c.getGroupId(),
                                                            c.getHost(),
                                                            c.getPort(),
                                                            c.getChroot(),
                    c.getTrustStoreLocation(),
                    c.getTrustStorePassword(),
                    c.getKeyStoreLocation(),
                    c.getKeyStorePassword(),
                    c.getKeyStorePrivatekey(),
                    c.getBootstrapServers(),
                    c.getValidateSslEndpointHostname(),
                    c.getSaslMechanism(),
                    c.getSaslCallback(),
                    c.getJaasConfig(),
                    c.getVersion(),
                    c.getBrokerSecurityType(),
                    c.isEnablePoller(),
                    c.getSchemaRegistry(),
                    c.getSchemaRegistryBasicAuth(),
                    c.getSchemaRegistrySSLTruststoreLocation(),
                    c.getSchemaRegistrySSLTruststorePassword(),
                    c.getSchemaRegistrySSLKeystoreLocation(),
                    c.getSchemaRegistrySSLKeystorePassword(),
                    c.getSchemaRegistrySSLKeystorePrivateKey(), true));
        }
        init();
        pack();
        // Runs after pack, so the stored settings are applied to a dialog that already has its
        // preferred size.
        env.getUserSettings().loadDialog(this,
                                            DIALOG_KEY, 
                                            0.75,
                                            aFrame);

                // Closing through the window frame saves the dialog settings; pressing Escape
                // below disposes without saving them.
                addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent ev) {
                        closeMe();            
                    }
                });
                getRootPane().registerKeyboardAction
                    (
                    new ActionListener() { 
                        public void actionPerformed(ActionEvent anEvent) {
                            dispose();
                        }
                    }, 
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), 
                    JComponent.WHEN_IN_FOCUSED_WINDOW
                    );
    }

    /**
     * Stores the dialog's current window settings under DIALOG_KEY; it does not close the dialog
     * itself.
     */
    private void closeMe() {
        env
            .getUserSettings()
                .saveDialog(DIALOG_KEY, this);
    }

    protected void init() {
        JPanel optionsPanel = new JPanel(new BorderLayout());
        optionsPanel.add(groupsCheck, BorderLayout.WEST);
        optionsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_options")));
        JPanel      serversPanel = new JPanel(new BorderLayout());
        table = new SoloTable<ServerConnectionImportWrapper>(new ServerImportTableFormat(), true);
        table.setBooleanRenderer(ServerImportTableFormat.IMPORT_COL);
        serversPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        serversPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_servers")));
        JPanel      buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton     importButton = new JButton(I18NHelper.getUIString("commonui_import"));
        JButton     closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
        // Import button
        buttonPanel.add(importButton);
        importButton.addActionListener(e -> imp());
        buttonPanel.add(closeButton);
        closeButton.addActionListener(e -> {
            closeMe();
            dispose();
        });
        setLayout(new BorderLayout());
        // The groups option is shown only when the import carried a group tree, since
        // importGroupStructure ignores the check box otherwise.
        if (null != root) {
            add(optionsPanel, BorderLayout.NORTH);
        }
        add(serversPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        // Every wrapper is added to the table once the layout is in place.
        table.addAll(servers);
    }

    /**
     * True only when a group tree was imported and the groups option is ticked.
     */
    private boolean importGroupStructure() {
        return ((root != null) && groupsCheck.isSelected());
    }

    /**
     * Imports the selected rows in two passes. The first pass rejects the whole import before
     * anything is created if nothing is selected, or if any selected row has a blank name or a
     * name already used by an existing connection. The second pass builds every ServerConnection
     * before any is added, so a bad port stops the import with no connection added. Groups created
     * by findGroup during that pass remain.
     */
    private void imp()  {
        try {
            // Called before the rows are read, so an edit still in progress in the table is ended
            // first.
            TableUtils.stopCellEditing(table);
            List<ServerConnectionExport> imports = getImportServers();
            if (imports.size() < 1) {
                throw I18NHelper.createException("serverimportdialog_import_no_servers_selected");
            }
            for(ServerConnectionExport i : imports) {
                if (StringUtils.allWhitespace(i.getName())) {
                    throw I18NHelper.createException("serverimportdialog_blank_server_name");
                }
                // Each name is looked up among existing connections; the first match aborts the
                // import with that name in the message.
                if (env.getServerConnectionSettings().findConnection(i.getName()) != null) {
                    throw I18NHelper.createException("umessages", "serverimportdialog_server_already_exists", i.getName());
                }
            }
            ServerConnection c;
            List<ServerConnection> connections = new ArrayList<ServerConnection>();
            ServerGroup parentGroup;
            for(ServerConnectionExport e : imports) {
                // Starts from the dialog's group. When group structure is on and a groupId is
                // present, findGroup's local group replaces it, and a null result falls back to
                // the dialog's group again.
                parentGroup = group;
                if (importGroupStructure()) {
                    if (e.getGroupId() != null) {
                        parentGroup = findGroup(e.getGroupId());
                        if (null == parentGroup) {
                            parentGroup = group;
                        }
                    }
                }
                // A blank port becomes null; otherwise it is trimmed and parsed, so " 9092 " gives
                // 9092, while "abc" throws NumberFormatException, which the catch below handles.
                c = new ServerConnection(e.getVersion(),
                    null,
                    parentGroup.getId(),
                    e.getName(),
                    e.getHost(),
                        StringUtils.allWhitespace(e.getPort())?null:Long.valueOf(e.getPort().trim()),
                    e.getChroot(),
                        e.getBrokerSecurityType(),
                    e.getTrustStoreLocation(),
                    e.getTrustStorePassword(),
                    e.getKeyStoreLocation(),
                    e.getKeyStorePassword(),
                    e.getKeyStorePrivatekey(),
                    e.getBootstrapServers(),
                    e.getValidateSslEndpointHostname(),
                    e.getSaslMechanism(),
                    e.getSaslCallback(),
                    e.getJaasConfig(),
                    e.isEnablePoller());
                // Schema registry settings are not constructor arguments, so they are copied
                // through setters after construction.
                c.setSchemaRegistryEndpoint(e.getSchemaRegistry());
                c.setSchemaRegistryBasicAuth(e.getSchemaRegistryBasicAuth());
                c.setSchemaRegistrySSLTruststoreLocation(e.getSchemaRegistrySSLTruststoreLocation());
                c.setSchemaRegistrySSLTruststorePassword(e.getSchemaRegistrySSLTruststorePassword());
                c.setSchemaRegistrySSLKeystoreLocation(e.getSchemaRegistrySSLKeystoreLocation());
                c.setSchemaRegistrySSLKeystorePassword(e.getSchemaRegistrySSLKeystorePassword());
                c.setSchemaRegistrySSLKeystorePrivateKey(e.getSchemaRegistrySSLKeystorePrivateKey());

                connections.add(c);
            }
            // Connections are added one at a time, and the success message appears only after the
            // last has been added.
            if (connections.size() > 0) {
                for(ServerConnection temp : connections) {
                    env.getServerConnectionSettings().addConnection(temp);
                }
                MessageDialog.showMessageDialog(this,
                                                    "serverimportdialog_import_success",
                                                    "commonui_success");
            }
        } catch (Exception e) {
            // Every failure, including the check exceptions thrown above, is logged and shown to
            // the user, and the dialog stays open for another try.
            LOG.error("Exception", e);            
            MessageDialog.showExceptionDialog(this,
                                                e,
                                                "commonui_error");
        }
    }

    /**
     * Maps an imported group id to a local group with the same path of names. The id is looked up
     * in the imported tree. Each non-root group on its path, in the order path() returns them, is
     * found by name under the current local group or created there with addGroup. Example: if
     * path() yields root, Prod, EU and the local root holds only Prod, it finds Prod, creates EU
     * under it and returns EU. Returns null if the id is unknown, the path holds only a root, or
     * addGroup fails.
     */
    private ServerGroup findGroup(Long id) {
        ServerGroup myGroup = root.findDescendantById(id);
        ServerGroup ret = null;
        if (null != myGroup) {
            List<ServerGroup> path = myGroup.path();
            Environment env = Environment.getEnv();
            ServerGroupManager manager = env.getServerGroupManager();
            ServerGroup curr = manager.getRoot();
            for(ServerGroup temp : path) {
                if (!temp.isRoot()) {
                    // do search
                    ret = curr.findChildByName(temp.getName());
                    if (null == ret) {
                        try {
                            ret = manager.addGroup(temp.getName(), curr);
                        } catch (Exception e) {
                            ret = null;
                            break;
                        }
                    }
                    curr = ret;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the wrappers themselves, as exports, whose import flag is set, in the order of
     * servers.
     */
    private List<ServerConnectionExport> getImportServers() {
        List<ServerConnectionExport> ret = new ArrayList<ServerConnectionExport>();
        for(ServerConnectionImportWrapper w : servers) {
            if (w.isImport()) {
                ret.add(w);
            }
        }
        return ret;
    }
}
