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
	private final static String DIALOG_KEY = "serverimport";
	private static Logger LOG = LoggerFactory.getLogger(ServerImportDialog.class);
	
	protected Frame parentFrame;
	protected List<ServerConnectionImportWrapper> servers;
	protected ServerGroup group;
	protected Environment env;
	protected SoloTable<ServerConnectionImportWrapper> table;
	protected ServerGroup root;
	protected JCheckBox groupsCheck = new JCheckBox(I18NHelper.getUIString("serverimportdialog_import_groups"));
	
	public ServerImportDialog(Frame parentFrame, ServerExportComposite composite, ServerGroup group)  {
		super(parentFrame, title, true);
		this.env = Environment.getEnv();
		this.servers = new ArrayList<>();
		this.group = group;
		this.root = composite.getRoot();
		for (ServerConnectionExport c : composite.getExports()) {
			servers.add(new ServerConnectionImportWrapper(c.getName(), c.getGroup(), c.getGroupId(), c.getHost(), c.getPort(), c.getChroot(), 
					c.getTrustStoreLocation(), c.getTrustStorePassword(), c.getKeyStoreLocation(), c.getKeyStorePassword(),c.getKeyStorePrivatekey() , 
					c.getBootstrapServers(), c.getValidateSslEndpointHostname(), c.getSaslMechanism(), c.getJaasConfig(), c.getVersion(), 
					c.getBrokerSecurityType(), c.isEnablePoller(), true));
		}
		init();
		pack();
		
		this.env.getUserSettings().loadDialog(this, DIALOG_KEY, 0.75, parentFrame);
		
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent ev) {
				closeMe();
			}
		});
		
		getRootPane().registerKeyboardAction(event -> dispose(),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	private void closeMe() {
		env.getUserSettings().saveDialog(DIALOG_KEY, this);
	}
	
	protected void init() {
		JPanel optionsPanel = new JPanel(new BorderLayout());
		optionsPanel.add(groupsCheck, BorderLayout.WEST);
		optionsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_options")));

		JPanel serversPanel = new JPanel(new BorderLayout());		
		table = new SoloTable<ServerConnectionImportWrapper>(new ServerImportTableFormat(), true);
		table.setBooleanRenderer(ServerImportTableFormat.IMPORT_COL);
		serversPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		serversPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_servers")));
		
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
		JButton importButton = new JButton(I18NHelper.getUIString("commonui_import"));
		JButton closeButton = new JButton(I18NHelper.getUIString("commonui_close"));
		
		buttonPanel.add(importButton);
		importButton.addActionListener(e -> imp());
		buttonPanel.add(closeButton);
		closeButton.addActionListener( e-> {
			closeMe();
			dispose();
		});
		
		this.setLayout(new BorderLayout());	
		if (null != root) {
			this.add(optionsPanel, BorderLayout.NORTH);
		}
		this.add(serversPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		
		table.addAll(servers);
	}
	
	private boolean importGroupStructure() {
		return root != null && groupsCheck.isSelected();
	}
	
	private void imp() {
		try {
			TableUtils.stopCellEditing(table);
			List<ServerConnectionExport> imports = getImportServers();
			if (imports.size() < 1) {
				throw I18NHelper.createException("serverimportdialog_import_no_servers_selected");
			}
			for (ServerConnectionExport i : imports) {
				if(StringUtils.allWhitespace(i.getName())) {
					throw I18NHelper.createException("serverimportdialog_blank_server_name");
				}
				
				if(env.getServerConnectionSettings().findConnection(i.getName()) != null) {
					throw I18NHelper.createException("umessages", "serverimportdialog_server_already_exists", i.getName());
				}
			}
			List<ServerConnection> connections = new ArrayList<>();

			for (ServerConnectionExport  e : imports) {
				ServerGroup parentGroup = group;
				if (importGroupStructure() && null != e.getGroupId()) {
					parentGroup = findGroup(e.getGroupId());
					if (null == parentGroup) {
						parentGroup = group;
					}
				}
			 	ServerConnection c = new ServerConnection(e.getVersion(), null, parentGroup.getId(), e.getName(),
                                e.getHost(), StringUtils.allWhitespace(e.getPort())?null:Long.valueOf(e.getPort().trim()), e.getChroot(), e.getBrokerSecurityType(),
                                e.getTrustStoreLocation(), e.getTrustStorePassword(), e.getKeyStoreLocation(),
                                e.getKeyStorePassword(), e.getKeyStorePrivatekey(), e.getBootstrapServers(),
                                e.getValidateSslEndpointHostname(), e.getSaslMechanism(), e.getJaasConfig(), e.isEnablePoller());

				connections.add(c);
							
			}
			
			if(connections.size() > 0) {
				for (ServerConnection temp : connections) {
					env.getServerConnectionSettings().addConnection(temp);
				}
				MessageDialog.showMessageDialog(this, "serverimportdialog_import_success", "commonui_success");	
			}
		}
		catch(Exception  e) {
			LOG.error("Exception", e);
			MessageDialog.showExceptionDialog(this, e, "commonui_error");			
		}		
	}
	
	private ServerGroup findGroup(Long groupId){
		ServerGroup myGroup = root.findDescendantById(groupId);
		ServerGroup ret = null;
		if (null != myGroup) {
			List<ServerGroup> path = myGroup.path();
			
			ServerGroupManager manager = Environment.getEnv().getServerGroupManager();	
			ServerGroup curr = manager.getRoot();
			for (ServerGroup temp : path) {
				if (!temp.isRoot()) {
					ret = curr.findChildByName(temp.getName());
					if (null == ret) {
						try {
							ret = manager.addGroup(temp.getName(), curr);
						}
						catch(Exception e) {
							return null;
						}
					}
					curr = ret;
				}
			}			
		}
		return ret;
	}
	
	private List<ServerConnectionExport> getImportServers() {
		List<ServerConnectionExport> ret = new ArrayList<>();
		for (ServerConnectionImportWrapper w : servers) {
			if (w.isImport()) {
				ret.add(w);
			}
		}			
		return ret;
	}

}
