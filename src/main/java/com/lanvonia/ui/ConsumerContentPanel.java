/*
 * Shows one consumer in two tabs: a properties tab with disabled id, type and offset storage
 * fields, and an offsets tab backed by ConsumerOffsetsPanel. setConsumer fills the fields and then
 * runs the tab-change handler. As a result, the offsets panel receives the consumer only while its
 * tab is selected, and again each time that tab is chosen.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Consumer;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerContentPanel extends JPanel
{
	private static Logger       LOG            = LoggerFactory.getLogger(ConsumerContentPanel.class);
	protected Frame             parentFrame;
	protected ValidatingField   nameField;
	protected JTextField        typeField;
	protected JTextField        storageField;
	protected ConsumerOffsetsPanel	offsetsPanel;
	protected Consumer          consumer;
	protected SoloTabbedPane    tabbedPane;
	private BrowserPanel browserPanel;
	
	/**
	 * Tab titles are looked up once per instance, when the field initializers run before the
	 * constructor body.
	 */
	private String PROPERTIES = I18NHelper.getUIString("servercontentpanel_properties_tab");
	private String OFFSETS = I18NHelper.getUIString("commonui_offsets");

	public ConsumerContentPanel(Frame parentFrame, BrowserPanel browserPanel)
	{
		this.parentFrame = parentFrame;
		this.browserPanel = browserPanel;
		// A failure inside init is logged and swallowed, so construction completes even if only
		// some components were created.
		try
		{
			init();
		}
		catch (Exception ex) {
			LOG.error("Error initializing panel", ex);
		}
	}

	protected void init()
	{
		GridBagConstraints  constraints;
		JPanel propertiesPanel;
		JPanel generalPanel;
		ImageIcon refreshIcon;
		ImageIcon printIcon;
		
		constraints = new GridBagConstraints();
		generalPanel = new JPanel(new GridBagLayout());
		generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general"))); //$NON-NLS-1$
		
		// One constraints object is reused for every row. Each label takes one cell and its field
		// ends the row with REMAINDER, which is why gridwidth is reset to 1 before each following
		// label.
		constraints.weightx = 1.0;
		constraints.weighty = 0.01;
		constraints.anchor = GridBagConstraints.NORTH;				
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(2,2,2,2);

		nameField = new ValidatingField(new StringValidator(1, 255, false));
		nameField.setEnabled(false);
		generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_id")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(nameField, constraints);

		typeField = new JTextField();
		typeField.setEnabled(false);
		constraints.gridwidth = 1;
		generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_consumer_type")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(typeField, constraints);
		
		storageField = new JTextField();
		storageField.setEnabled(false);
		constraints.gridwidth = 1;
		generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_offset_storage")), constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(storageField, constraints);
		
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// The padding label takes all extra vertical space, which keeps the three rows packed at
		// the top.
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		generalPanel.add(new JLabel(" "), constraints); // Padding //$NON-NLS-1$

		propertiesPanel = new JPanel(new BorderLayout());
		propertiesPanel.add(generalPanel, BorderLayout.CENTER);

		refreshIcon = IconHelper.getRefresh();
		printIcon = IconHelper.getPrint();
		
		offsetsPanel = new ConsumerOffsetsPanel(browserPanel, refreshIcon, printIcon);
		
		tabbedPane = new SoloTabbedPane();
		tabbedPane.add(PROPERTIES, propertiesPanel);
		tabbedPane.add(OFFSETS, offsetsPanel);
		// Switching tabs calls tabChanged, so offsets are loaded when their tab is selected rather
		// than up front.
		tabbedPane.addChangeListener(event -> tabChanged());
		
		this.setLayout(new BorderLayout());
		this.add(tabbedPane);
	}

	protected void updateButtons()
	{
	}
	
	protected void tabChanged()
	{
		Component panel = tabbedPane.getSelectedComponent();
		String key = "";

		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The error key is set just before the only call that can fail, so the dialog
			// describes the offsets load. On the properties tab, nothing is loaded.
			if (panel == offsetsPanel)
			{
				key = "topiccontentpanel_error_loading_partitions"; //$NON-NLS-1$
				offsetsPanel.setConsumer(consumer);
			}
		}
		catch (Exception ex)
		{
			LOG.error("Error changing tab", ex);
			MessageDialog.showExceptionDialog(this, ex, key);
			return;
		}
		finally
		{
			// The default cursor is restored after both success and failure, including after the
			// return in the catch block.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void setConsumer(Consumer consumer)
	{
		// A reference-equal consumer skips all work, so selecting the same consumer again does not
		// reload its offsets. A null consumer clears all three fields.
		if (this.consumer == consumer)
			return;

		this.consumer = consumer;
		nameField.setText(consumer == null ? "" : consumer.getName());
		typeField.setText(consumer == null ? "" : consumer.getConsumerType().toString());
		storageField.setText(consumer == null ? "" : consumer.getConsumerType().getStorageString()); 
		// The handler runs after the fields are set, so a visible offsets tab picks up the new
		// consumer immediately. revalidate and repaint then refresh the layout.
		tabChanged();
		updateButtons();
		this.revalidate();
		this.repaint();
	}
}
