/*
 * Lists the offsets of one consumer in a filterable table and lets the user edit a single selected
 * offset. setConsumer loads the offsets with getOffsets(false) and stores the consumer;
 * refreshObjectsInt later reloads them with getOffsets(true). Both methods clear and refill the
 * same inherited table. The edit button opens EditConsumerOffsetDialog and triggers that reload
 * when the dialog reports every update as applied. Create and drop are disabled by returning false
 * from their hooks.
 */
package com.lanvonia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.enums.ConsumerType;
import com.lanvonia.model.Consumer;
import com.lanvonia.model.ConsumerOffset;
import com.lanvonia.ui.common.GenericContentListPanel;
import com.lanvonia.ui.common.SoloTableFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.ListSelectionModel;

public class ConsumerOffsetsPanel 
		extends GenericContentListPanel<ConsumerOffset> {

	/**
	 * Null until setConsumer is called; while it is null, refreshObjectsInt leaves the table
	 * empty.
	 */
	protected Consumer consumer;

	public ConsumerOffsetsPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon) {
		// Supplies a one-element list holding an edit button, which the other constructor takes as
		// its first entry.
		this(browserPanel, refreshIcon, printIcon, new ArrayList<>(Arrays.asList(new JButton(IconHelper.getEdit()))));
	}

	public ConsumerOffsetsPanel(BrowserPanel browserPanel, ImageIcon refreshIcon, ImageIcon printIcon, List<JButton> buttons) {
		super(browserPanel, refreshIcon, printIcon, null, null, buttons);
		// The list must hold at least one button; the first is wired to edit().
		JButton editButton = buttons.get(0);
		editButton.addActionListener(e -> edit());
		editButton.setToolTipText(I18NHelper.getUIString("editconsumeroffsetspanel_edit_button_tooltip"));
	}


	@Override
	public String getRefreshTooltip() {
		return I18NHelper.getUIString("offsetspanel_refresh_groups_button_tooltip");
	}


	@Override
	public String getPrintTooltip() {
		return I18NHelper.getUIString("offsetspanel_print_groups_button_tooltip");
	}

	@Override
	public String getDropTooltip() {
		return "";
	}

	@Override
	public String getCreateTooltip() {
		return "";
	}

	@Override
	public SoloTableFormat getEmptyTableFormat() {
		return new ConsumerOffsetTableFormat();
	}

	@Override
	protected boolean createInt() {
		return false;
	}


	@Override
	protected int getSelectionMode() {
		// Several contiguous rows can be selected, but edit() acts only when exactly one row is
		// selected.
		return ListSelectionModel.SINGLE_INTERVAL_SELECTION;
	}

	@Override
	protected boolean dropInt() {
		return false;
	}

	@Override
	public TextFilterator getFilterator() {
		// Numeric fields are turned into text by string concatenation, so a filter of 42 can match
		// offset, lag, start, end or partition id values as well as topic names.
		return new TextFilterator<ConsumerOffset>() {
			@Override
			public void getFilterStrings(List<String> baseList, ConsumerOffset temp) {
				baseList.add(temp.getTopic().getName());
				baseList.add(temp.getEnd() + "");
				baseList.add(temp.getStart() + "");
				baseList.add(temp.getOffset() + "");
				baseList.add(temp.getLag() + "");
				baseList.add(temp.getPartition().getId() + "");
			}
		};
	}

	protected void edit() {
		try {
			List<ConsumerOffset> selection = getSelection();
			if (selection.size() == 1) {
				ConsumerOffset consumerOffset = selection.get(0);
				// Only consumers of type KAFKA_KAFKA can be edited; any other type throws a
				// localized exception, which the catch below reports.
				if (consumerOffset.getConsumer().getConsumerType() != ConsumerType.KAFKA_KAFKA) {
					throw I18NHelper.createException("editconsumeroffsetspanel_not_valid_consumer_type");
				}
				EditConsumerOffsetDialog dialog = new EditConsumerOffsetDialog(browserPanel.getMainFrame(), consumerOffset);
				dialog.setVisible(true);
				// Reloads from the source only when the dialog says every update was applied;
				// otherwise the table keeps its current rows.
				if (dialog.isAllUpdated()) {
					refreshObjectsInt();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(this, ex, "commonui_error");
		}
	}

	@Override
	public void refreshObjectsInt() throws Exception {
		table.clear();

		if (consumer != null) {
			List<ConsumerOffset> objs = consumer.getOffsets(true);
			// The table format is replaced only when there are rows; with no offsets the table
			// keeps its previous format and stays empty.
			if (objs.size() > 0) {
				table.setTableFormat(new ConsumerOffsetTableFormat());
			}
			table.clear();
			table.addAll(objs);
		}
	}

	public void setConsumer(Consumer consumer) throws Exception {
		table.clear();

		if (consumer != null) {
			// Passes false to getOffsets, where refreshObjectsInt passes true.
			List<ConsumerOffset> objs = consumer.getOffsets(false);
			if (objs.size() > 0) {
				table.setTableFormat(new ConsumerOffsetTableFormat());
			}
			table.clear();
			table.addAll(objs);

			// Long renderers are set for the four numeric columns only here, not in
			// refreshObjectsInt.
			table.setLongRenderer(ConsumerOffsetTableFormat.START_COL);
			table.setLongRenderer(ConsumerOffsetTableFormat.END_COL);
			table.setLongRenderer(ConsumerOffsetTableFormat.OFFSET_COL);
			table.setLongRenderer(ConsumerOffsetTableFormat.LAG_COL);
		}
		// The consumer is stored after loading, even when null, and the first row is selected
		// whether or not any rows exist.
		this.consumer = consumer;
		table.selectFirstRow();
	}

}
