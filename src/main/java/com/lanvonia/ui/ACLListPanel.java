/*
 * Table panel listing the ACL bindings of one server connection. It plugs into a generic list
 * panel by supplying tooltips, a table format, a search filter, and create, drop and refresh
 * hooks. setServerConnection loads rows with getACLs(false), while refreshObjectsInt reloads them
 * with getACLs(true).
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.AclBindingWrapper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.List;

import javax.swing.ImageIcon;

public class ACLListPanel extends GenericContentListPanel<AclBindingWrapper> {
	private ServerConnection conn;

	public ACLListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon createIcon, ImageIcon deleteIcon) {
		super(browserPanel, refreshIcon, printIcon, createIcon, deleteIcon);
	}

	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("aclspanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("aclspanel_print_groups_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return I18NHelper.getUIString("aclspanel_delete_groups_button_tooltip");
	}

	@Override
	public String getCreateTooltip() {
		return I18NHelper.getUIString("aclspanel_add_acl_button_tooltip");
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new ACLTableFormat();
	}

	@Override
	public TextFilterator getFilterator() {
		TextFilterator<AclBindingWrapper> filter = new TextFilterator<AclBindingWrapper>() {
			@Override
			public void getFilterStrings(List<String> baseList, AclBindingWrapper temp) {
				// Search text matches a binding if it matches any of these six fields.
				baseList.add(temp.getResourceName());
				baseList.add(temp.getResourceType());
				baseList.add(temp.getHost());
				baseList.add(temp.getPermissionType());
				baseList.add(temp.getPrincipal());
				baseList.add(temp.getOperation());
			}
		};

		return filter;
	}

	@Override
	protected boolean createInt() {
		return this.browserPanel.getMainFrame().createACL(this.conn);
	}

	@Override
	protected boolean dropInt() {
		// Deletion acts only on a single selected row. An empty or multi-row selection returns
		// false without asking MainFrame.
		List<AclBindingWrapper> selection = this.table.getSelection();
		if (selection.size() == 1) {
			AclBindingWrapper acl = selection.get(0);

			if (MainFrame.getInstance().deleteACL(conn, acl)) {
				// After a successful delete the selection moves to the first row.
				table.selectFirstRow();
				return true;
			}
		}

		return false;
	}

	@Override
	public void refreshObjectsInt() throws Exception{
		this.table.clear();
		
		// With no connection the table is simply left empty.
		if (this.conn != null) {
			List<AclBindingWrapper> objs = conn.getACLs(true);

			// The ACL format is installed only when at least one binding comes back; with none,
			// the table keeps its current format.
			if (objs.size() > 0) {
				this.table.setTableFormat(new ACLTableFormat());
			}

			// Cleared again just before adding, so the table holds only the freshly fetched list.
			this.table.clear();
			this.table.addAll(objs);
		}

	}

	public void setServerConnection(ServerConnection conn) throws Exception {
		this.conn = conn;
		this.table.clear();
		// A null or disconnected connection is still stored but leaves the table empty.
		// refreshObjectsInt checks only for null, not isConnected.
		if (conn != null && conn.isConnected()) {
			List<AclBindingWrapper> objs = conn.getACLs(false);

			if (objs.size() > 0) {
				this.table.setTableFormat(new ACLTableFormat());
			}

			this.table.clear();
			this.table.addAll(objs);
		}
	}
}
