/*
 * Shows the consumers of one server connection in a table. A toggle chooses between all consumers
 * and active ones only, and a drop action deletes the selected consumer through MainFrame.
 * setServerConnection loads the list for a new connection, refreshObjects rebuilds it, and
 * getConsumers applies the toggle filter to what the connection returns. An environment listener
 * keeps the table in step as consumers are added or deleted elsewhere.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.EnvironmentChangeAdapter;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class ConsumersListPanel
        extends GenericContentListPanel<Consumer> {
	/**
	 * When selected, the full list is shown; when cleared, only consumers whose isActive() is true
	 * are shown. It starts selected.
	 */
	private JToggleButton activeToggle;
	/**
	 * Current connection; a null value leaves the table empty, and setServerConnection compares it
	 * by reference.
	 */
	private ServerConnection conn;

	public ConsumersListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
		this(browserPanel, refreshIcon, printIcon, IconHelper.getDelete(), new ArrayList<>(Arrays.asList(new JToggleButton(IconHelper.getConsumer()))));
	}

	public ConsumersListPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, ImageIcon dropIcon,
	        List<JToggleButton> buttons) {
		super(browserPanel, refreshIcon, printIcon, null, dropIcon, buttons);

		// The list must hold at least one toggle button; the first becomes activeToggle.
		activeToggle = buttons.get(0);
		activeToggle.addActionListener(e -> toggleActive());
		activeToggle.setToolTipText(I18NHelper.getUIString("consumerspanel_toggle_active"));
		activeToggle.setSelected(true);

		env.addChangeListener(new EnvironmentChangeAdapter() {
			@Override
            public void consumerAdded(Consumer temp) {
				// A consumer is added only when it belongs to the shown connection and is not
				// already listed, so repeated events do not duplicate rows.
				if (temp.getServerConnection().equals(conn) && !table.containsObject(temp)) {
					table.addObject(temp);
				}
			}

			@Override
            public void consumerDeleted(Consumer temp) {
				// Removal ignores the connection; a consumer not in the table is simply skipped.
				if (table.containsObject(temp)) {
					table.removeObject(temp);
				}
			}
		});

	}

	private void toggleActive() {
		try {
			// Passes false, so the toggle re-filters without asking getConsumers to force a
			// reload.
			refreshObjects(false);
		} catch (Exception ex) {
			MessageDialog.showErrorDialog(this, ex.getMessage(), "commonui_error");
		}
	}

	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("consumerspanel_refresh_groups_button_tooltip");
	}

	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("consumerspanel_print_groups_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return I18NHelper.getUIString("consumerspanel_drop_button_tooltip");
	}

	@Override
	public String getCreateTooltip() {
		return "";
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new ConsumerTableFormat();
	}

	@SuppressWarnings("unchecked")
	public SoloTableFormat getTableFormat() throws Exception {
		if (null != conn) {
			List objs = conn.getConsumers(false);
			if (objs.size() > 0) {
				new ConsumerTableFormat();
			}
		}
		return new ConsumerTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}

	@Override
	protected boolean dropInt() {
		// Only a single selected consumer is dropped, and the result of deleteConsumer decides
		// whether the drop counts as done.
		List<Consumer> selection = table.getSelection();
		if (selection.size() == 1) {
			Consumer consumer = selection.get(0);
			if (MainFrame.getInstance().deleteConsumer(consumer)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public TextFilterator getFilterator() {
		return new TextFilterator<Consumer>() {
			@Override
            public void getFilterStrings(List<String> baseList, Consumer temp) {
				baseList.add(temp.getName());
			}
		};
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		// The inherited refresh path always forces a reload by passing true.
		refreshObjects(true);
	}

	public void refreshObjects(boolean reload) throws Exception {
		table.clear();

		if (conn != null) {
			List<Consumer> objs = getConsumers(reload);
			// The format is set only when rows exist; the table is then refilled and the active
			// column is given a boolean renderer.
			if (objs.size() > 0) {
				table.setTableFormat(new ConsumerTableFormat());
			}
			table.clear();
			table.addAll(objs);

			setBooleanRenderer(ConsumerTableFormat.ACTIVE_COL);

			table.selectFirstRow();
		}
	}

	/**
	 * Example: with three consumers of which two are active, a selected toggle returns all three
	 * and a cleared toggle returns the two active ones.
	 */
	private List<Consumer> getConsumers(boolean refresh) throws Exception {
		List<Consumer> consumers = conn.getConsumers(refresh);
		if (activeToggle.isSelected()) {
			return consumers;
		}

		List<Consumer> filtered = new ArrayList<>();
		for (Consumer consumer : consumers) {
			if (consumer.isActive()) {
				filtered.add(consumer);
			}
		}

		return filtered;
	}

	public void setServerConnection(ServerConnection conn) throws Exception {
		// Passing the same connection object again returns at once, keeping the current rows and
		// selection.
		if (this.conn == conn) {
			return;
		}

		this.conn = conn;

		table.clear();
		if (conn != null) {
			List<Consumer> objs = getConsumers(false);
			if (objs.size() > 0) {
				table.setTableFormat(new ConsumerTableFormat());
			}

			table.clear();
			table.addAll(objs);

			setBooleanRenderer(ConsumerTableFormat.ACTIVE_COL);
		}
		// Runs even when conn is null, on the now-empty table.
		table.selectFirstRow();
	}

	@Override
	protected void selectionChanged() {
		super.selectionChanged();
	}

}
