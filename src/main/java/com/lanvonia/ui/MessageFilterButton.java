/*
 * Icon button that opens a popup of check boxes choosing what the table filter searches: offset,
 * key, value, header keys and header values, plus whether the filter text is a regular expression.
 * The choices live in fields of this button, all enabled at first except regex, and the filterBy
 * getters report them. Each click builds a new popup from the current field values, and each check
 * box writes its field back when toggled; toggling regex also tells asyncDataPanel so the filter
 * mode changes.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.ui.common.UIUtils;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class MessageFilterButton extends JButton {
	
	private static ImageIcon icon = IconHelper.getBrowserHistory();		
	
	private boolean filterOffset = true;
	private boolean filterKey = true;
	private boolean filterMessage = true;
	private boolean filterHeaderKey = true;
	private boolean filterHeaderValue = true;
	private boolean filterRegex = false;
	
	private AsyncDataPanel asyncDataPanel;
		
	public MessageFilterButton(AsyncDataPanel asyncDataPanel) {
		super(icon);
		this.asyncDataPanel = asyncDataPanel;
		Icon temp = getIcon();
		UIUtils.setQueryPanelButton(this);
		setBorderPainted(false);
		// Preferred size equals the icon size, so the button takes only the icon's space.
		setPreferredSize(new Dimension(temp.getIconWidth(), temp.getIconHeight()));
		addActionListener(e -> showPopup());
		setToolTipText(I18NHelper.getUIString("messagefilterbutton_tooltip"));
	}
	
	private void showPopup() {
		JPopupMenu popMenu = new JPopupMenu();
		

		JCheckBoxMenuItem offsetItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_offset"), filterOffset);
		JCheckBoxMenuItem keyItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_key"), filterKey);
		JCheckBoxMenuItem valueItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_value"), filterMessage);
		JCheckBoxMenuItem regexItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_regex"), filterRegex);
		JCheckBoxMenuItem headerkeyItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_header_key"), filterHeaderKey);
		JCheckBoxMenuItem headervalueItem = new JCheckBoxMenuItem(I18NHelper.getUIString("commonui_header_value"), filterHeaderValue);
		
		// Keeps the popup open while these boxes are toggled, so several can be changed in one
		// visit; the regex item keeps the default behaviour.
		offsetItem.setUI(new StayOpenCheckBoxMenuItemUI());
		keyItem.setUI(new StayOpenCheckBoxMenuItemUI());
		valueItem.setUI(new StayOpenCheckBoxMenuItemUI());
		headerkeyItem.setUI(new StayOpenCheckBoxMenuItemUI());
		headervalueItem.setUI(new StayOpenCheckBoxMenuItemUI());
		
		
		
		popMenu.add(new JLabel(I18NHelper.getUIString("commonui_filter_by")));
		popMenu.add(offsetItem);
		// The key option is offered only when asyncDataPanel reports that keys are shown, and
		// filterKey keeps its last value while the option is hidden.
		if (asyncDataPanel.keyShown()) {
			popMenu.add(keyItem);
		}
		popMenu.add(valueItem);
		popMenu.add(headerkeyItem);
		popMenu.add(headervalueItem);
		popMenu.addSeparator();
		popMenu.add(regexItem);
		
		popMenu.show(this, 0, 0);

		// These listeners are attached after the boxes get their initial states, so they react
		// only to the user's toggles.
		offsetItem.addItemListener(e -> {
			filterOffset = offsetItem.isSelected();			
		});		
		
		keyItem.addItemListener(e -> {
			filterKey = keyItem.isSelected();			
		});		
		
		valueItem.addItemListener(e -> {
			filterMessage = valueItem.isSelected();			
		});

		headerkeyItem.addItemListener(e -> {
			filterHeaderKey = headerkeyItem.isSelected();			
		});		
		
		headervalueItem.addItemListener(e -> {
			filterHeaderValue = headervalueItem.isSelected();			
		});		

		regexItem.addItemListener(e -> {
			filterRegex = regexItem.isSelected();			
			// Passes the new choice on so the filter switches between substring and regex
			// matching.
			asyncDataPanel.regexChanged(filterRegex);
		});			
		
	}
	
	/**
	 * Each getter returns the last choice made in the popup; the values change only through the
	 * popup's listeners.
	 */
	public boolean filterByOffset() {
		return filterOffset;
	}
	
	public boolean filterByKey() {
		return filterKey;
	}
	
	public boolean filterByMessage() {
		return filterMessage;
	}
	
	public boolean filterByHeaderKey() {
		return filterHeaderKey;
	}
	
	public boolean filterByHeaderValue() {
		return filterHeaderValue;
	}
	
}
