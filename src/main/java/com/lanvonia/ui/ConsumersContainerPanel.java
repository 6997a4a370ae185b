/*
 * Panel holding a tabbed pane with a single consumers tab, which shows a ConsumersListPanel. The
 * server connection given to setServerConnection is passed straight through to that list panel,
 * which was built in init.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ConsumersContainerPanel extends JPanel {

	private ConsumersListPanel consumersListPanel;	
	private BrowserPanel browserPanel;	
	
	/**
	 * Resolved once when the class loads, so the tab title uses the language active at that
	 * moment.
	 */
	private static final String CONSUMERS = I18NHelper.getUIString("commonui_consumers");	
	
	public ConsumersContainerPanel(BrowserPanel browserPanel) {
		super();
		
		// Any exception from init is printed and not rethrown, so the panel is still returned to
		// the caller.
		try { 
			this.browserPanel = browserPanel;
			init();					
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void init() {
		ImageIcon refreshIcon = IconHelper.getRefresh();
		ImageIcon printIcon = IconHelper.getPrint();
		
		consumersListPanel = new ConsumersListPanel(browserPanel, refreshIcon, printIcon);
		
		SoloTabbedPane tabbedPane = new SoloTabbedPane();
		tabbedPane.add(CONSUMERS, consumersListPanel);		
		
		setLayout(new BorderLayout());
		add(tabbedPane);
	}
	
	/**
	 * Forwards to the list panel built in init; any exception it throws passes to the caller.
	 */
	public void setServerConnection(ServerConnection conn) throws Exception {
		consumersListPanel.setServerConnection(conn);		
	}
		
	
}
