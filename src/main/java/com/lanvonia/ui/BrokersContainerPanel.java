/*
 * Shows a connection's brokers as a table of id, host and port inside one tab. setServerConnection
 * fills the table from the cached broker list, while refresh reloads from the cluster; creating
 * and dropping brokers is turned off.
 */
package com.lanvonia.ui;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Broker;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.SoloTableFormat;

import ca.odell.glazedlists.TextFilterator;

/**
 * The brokers of a connection.
 */
public class BrokersContainerPanel extends JPanel {

	private final BrokersListPanel brokersListPanel;

	public BrokersContainerPanel(BrowserPanel browserPanel) {
		brokersListPanel = new BrokersListPanel(browserPanel);
		SoloTabbedPane tabbedPane = new SoloTabbedPane();
		tabbedPane.add(I18NHelper.getUIString("commonui_brokers"), brokersListPanel);
		setLayout(new BorderLayout());
		add(tabbedPane);
	}

	public void setServerConnection(ServerConnection conn) throws Exception {
		brokersListPanel.setServerConnection(conn);
	}

	/**
	 * Table of brokers; holds the connection so a refresh knows where to reload from.
	 */
	static class BrokersListPanel extends GenericContentListPanel<Broker> {

		private ServerConnection conn;

		BrokersListPanel(BrowserPanel browserPanel) {
			super(browserPanel, IconHelper.getRefresh(), IconHelper.getPrint(), null, null);
		}

		public void setServerConnection(ServerConnection conn) throws Exception {
			this.conn = conn;
			table.clear();
			// Uses the cache, which loads on first use, and then selects the first row.
			table.addAll(conn.getBrokers(false));
			table.selectFirstRow();
		}

		@Override
		public void refreshObjectsInt() throws Exception {
			table.clear();
			if (null != conn)
				table.addAll(conn.getBrokers(true));
		}

		@Override
		public SoloTableFormat getEmptyTableFormat() {
			// Three columns: 0 is the id, 1 the host, any other index the port.
			return new SoloTableFormat<Broker>() {
				public int getColumnCount() {
					return 3;
				}

				public String getColumnName(int column) {
					return I18NHelper.getUIString(column == 0 ? "commonui_id" : column == 1 ? "commonui_host" : "commonui_port");
				}

				public Object getColumnValue(Broker broker, int column) {
					return column == 0 ? broker.getId() : column == 1 ? broker.getHost() : broker.getPort();
				}
			};
		}

		@Override
		public TextFilterator getFilterator() {
			// The filter text matched against each row is the broker's toString.
			return (TextFilterator<Broker>) (List<String> baseList, Broker broker) -> baseList.add(broker.toString());
		}

		@Override
		public String getRefreshTooltip() {
			return I18NHelper.getUIString("brokerscontainerpanel_refresh_tooltip");
		}

		@Override
		public String getPrintTooltip() {
			return I18NHelper.getUIString("brokerscontainerpanel_print_tooltip");
		}

		@Override
		public String getDropTooltip() {
			return "";
		}

		@Override
		public String getCreateTooltip() {
			return "";
		}

		/**
		 * Returning false here and in dropInt leaves the panel without create and drop.
		 */
		@Override
		protected boolean createInt() {
			return false;
		}

		@Override
		protected boolean dropInt() {
			return false;
		}
	}
}
