/*
 * Base Swing panel showing a filterable table of T objects, with a toolbar holding refresh, print,
 * optional create and drop buttons, caller-supplied extra buttons and a filter field. Subclasses
 * supply the table format, filterator, tooltips and the real loading, creating and dropping
 * through the abstract hooks. The public create, drop and refreshObjects wrap those hooks and
 * reload the table after a reported change. Double-clicking a row hands its object to the
 * BrowserPanel, and each settled selection change recomputes which buttons are enabled.
 */
package com.lanvonia.ui.common;

import ca.odell.glazedlists.TextFilterator;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.BrowserPanel;
import com.lanvonia.ui.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public abstract class GenericContentListPanel<T> extends JPanel {

	public GenericContentListPanel(
		final BrowserPanel 	browserPanel,
		ImageIcon refreshIcon, 
		ImageIcon printIcon,
		ImageIcon createIcon,
		ImageIcon dropIcon
	) { 
		this(browserPanel, refreshIcon, printIcon, createIcon, dropIcon, new ArrayList<AbstractButton>());
	}
	
	/**
	 * Calls getSelectionMode, getFilterator, getEmptyTableFormat and the tooltip getters while
	 * this constructor runs, before the subclass's field initializers and constructor body, so
	 * overrides must not rely on subclass fields.
	 */
	public GenericContentListPanel(
		final BrowserPanel 	browserPanel,
		ImageIcon refreshIcon, 
		ImageIcon printIcon,
		ImageIcon createIcon,
		ImageIcon dropIcon,
		List<? extends AbstractButton>	additionalButtons
	) {
		

		int i = 0;
		int selectionMode = getSelectionMode();
		
		setLayout(new BorderLayout());
		JPanel objectToolbar = new JPanel(new GridBagLayout());
		
		this.browserPanel = browserPanel;
		this.env = Environment.getEnv();
		 
		table = new SoloTable<T>(getEmptyTableFormat(), selectionMode, true, getFilterator(), null);
		
		// The row is checked against 0 and listSize, so getObject is only called for a row inside
		// the list.
		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				
				Point point = e.getPoint();
				int row = table.rowAtPoint(point);
				if (e.getClickCount() == 2 && row >= 0 && row < table.listSize()) {
					browserPanel.selectTreeObject(table.getObject(row));
				}
			}
		});
		
		// The create and drop buttons are always built and wired even when their icon is null; the
		// icon only decides below whether they appear on the toolbar.
		refreshObjectsButton = UIUtils.setQueryPanelButton(new JButton(refreshIcon));
		refreshObjectsButton.addActionListener(event -> refreshObjects());
		refreshObjectsButton.setToolTipText(getRefreshTooltip());
		
		createObjectButton = UIUtils.setQueryPanelButton(new JButton(createIcon));
		createObjectButton.addActionListener(event -> create());
		createObjectButton.setToolTipText(getCreateTooltip());
		
		dropObjectButton = UIUtils.setQueryPanelButton(new JButton(dropIcon));
		dropObjectButton.addActionListener(event -> drop());
		dropObjectButton.setToolTipText(getDropTooltip());
		
		printObjectsButton = UIUtils.setQueryPanelButton(new JButton(printIcon));
		printObjectsButton.addActionListener(event -> browserPanel.getMainFrame().print(table));
		printObjectsButton.setToolTipText(getPrintTooltip());
				
		JTextField objectEdit = table.getFilterEditControl();			
		Dimension objectDim = objectEdit.getPreferredSize();
		objectEdit.setPreferredSize(new Dimension(150, (int) objectDim.getHeight()));
		
		// Each item takes the next grid column via i++; with both optional icons and no extra
		// buttons: refresh 0, print 1, create 2, drop 3, spacer 4, filter label 5, filter field 6.
		i = 0;
		objectToolbar.add(refreshObjectsButton,        new GridBagConstraints(i++,0,1,1,0.1,0.3,GridBagConstraints.WEST,  GridBagConstraints.NONE          ,new Insets(2,2,2,2),0,0));
		objectToolbar.add(printObjectsButton,          new GridBagConstraints(i++,0,1,1,0.1,0.3,GridBagConstraints.WEST,  GridBagConstraints.NONE          ,new Insets(2,2,2,2),0,0));
				
		if (null !=	createIcon) objectToolbar.add(createObjectButton,           new GridBagConstraints(i++,0,1,1,0.1,0.3,GridBagConstraints.WEST,  GridBagConstraints.NONE          ,new Insets(2,2,2,2),0,0));
		if (null !=	dropIcon) objectToolbar.add(dropObjectButton,           new GridBagConstraints(i++,0,1,1,0.1,0.3,GridBagConstraints.WEST,  GridBagConstraints.NONE          ,new Insets(2,2,2,2),0,0));
		
		for (AbstractButton button : additionalButtons) {
			objectToolbar.add(button,           new GridBagConstraints(i++,0,1,1,0.1,0.3,GridBagConstraints.WEST,  GridBagConstraints.NONE          ,new Insets(2,2,2,2),0,0));
		}
		
		// The blank label's weightx of 1.0, against 0.1 and 0.05 elsewhere, takes most spare
		// width, keeping the buttons left and the filter right.
		objectToolbar.add(new JLabel("  "),   new GridBagConstraints(i++,0,1,1,1.0,0.3,GridBagConstraints.WEST,  GridBagConstraints.BOTH       ,new Insets(2,2,2,2),0,0));
		objectToolbar.add(new JLabel(I18NHelper.getUIString("commonui_filter") + " :"), new GridBagConstraints(i++,0,1,1,0.05,0.3,GridBagConstraints.CENTER,  GridBagConstraints.NONE       ,new Insets(2,2,2,2),0,0));
		objectToolbar.add(objectEdit,           new GridBagConstraints(i,0,1,1,0.05,0.3,GridBagConstraints.CENTER,  GridBagConstraints.BOTH       ,new Insets(2,2,2,2),0,0));

		add(objectToolbar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// Adjusting events, such as those during a mouse drag, are skipped, so selectionChanged
		// runs once per settled selection.
		table.getSelectionModel().addListSelectionListener(event -> {
			   if (!event.getValueIsAdjusting()) {
				   selectionChanged();
			   }
		});
		
	}
	
	protected int getSelectionMode() {
		return ListSelectionModel.SINGLE_SELECTION;
	}
	
	protected List<T> getSelection() {
		return table.getSelection();
	}

	/**
	 * Drop is enabled only for exactly one selected row, so zero or several disable it; print
	 * needs at least one row in the list.
	 */
	protected void selectionChanged() {
		
		dropObjectButton.setEnabled(getSelection().size() == 1);	
		printObjectsButton.setEnabled(table.listSize() > 0);
	}

	
	/**
	 * Reloads only when createInt reports true, so a cancelled or failed creation leaves the table
	 * untouched; drop follows the same pattern.
	 */
	public void create() {
		
		boolean created = createInt();
		if (created) {
			refreshObjects();
		}
	}
	
	public void drop() {
		
		boolean dropped = dropInt();
		if (dropped) {
			refreshObjects();
		}
	}

	/**
	 * Exceptions from refreshObjectsInt are printed and shown in a dialog rather than thrown,
	 * which also skips the print update and first-row selection; the finally block restores the
	 * default cursor on both paths.
	 */
	public void refreshObjects() {
		
		try {
			
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			refreshObjectsInt();
			
			// Rechecked here because the reload may have emptied or filled the list.
			printObjectsButton.setEnabled(table.listSize() > 0);
				
			table.selectFirstRow();	
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(this, ex, "genericcontentpanel_error_loading_objects");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
	}
	
	public void setBooleanRenderer(int iColumn) {
		table.setBooleanRenderer(iColumn);
	}
	
	public void setTristateRenderer(int iColumn) {
		table.setTristateRenderer(iColumn);
	}
	
	protected abstract boolean createInt();
	protected abstract boolean dropInt();
	public abstract void refreshObjectsInt() throws Exception;
	public abstract String getRefreshTooltip();
	public abstract String getPrintTooltip();
	public abstract String getDropTooltip();
	public abstract String getCreateTooltip();
	public abstract TextFilterator getFilterator();
	public abstract SoloTableFormat getEmptyTableFormat();
	
	protected SoloTable<T> table = null;
	protected BrowserPanel	browserPanel;
	protected Environment env;
	
	// toolbars
	protected JButton refreshObjectsButton;
	protected JButton printObjectsButton;
	protected JButton createObjectButton;
	protected JButton dropObjectButton;

	
}
