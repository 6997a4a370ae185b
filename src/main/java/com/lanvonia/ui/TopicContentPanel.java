/*
 * Builds the tabbed view of one topic: a properties tab plus data, partitions and config tabs. The
 * properties tab holds the read-only name, key and value decoder choices with an Update button,
 * and a message count. setTopic is the entry point: it stores the topic, hands it to the data
 * panel, resets the count and loads the decoder combos. The partitions and config tabs get the
 * topic only when they become the selected tab, through tabChanged. The count is filled only on
 * Refresh, which also collects per-partition sizes for the details dialog. updateButtons keeps
 * Update enabled only while the combos differ from the topic's decoders.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.Partition;
import com.lanvonia.model.PartitionSize;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.SoloTabbedPane;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopicContentPanel extends JPanel {
    
     private static Logger LOG = LoggerFactory.getLogger(TopicContentPanel.class);

     /**
      * Set by setTopic; refresh, update and isChanged read it, so they expect a topic to have been
      * set.
      */
     protected Topic topic;
     protected Frame parentFrame;
     protected ValidatingField nameField;
     protected JComboBox<MessageDecoder> keyDecoderCombo;
     protected JComboBox<MessageDecoder> valueDecoderCombo;
     protected JButton updateButton;
     protected PartitionsListPanel partitionsPanel;
     protected TopicConfigPanel topicConfigPanel;
     protected SoloTabbedPane tabbedPane;
	private BrowserPanel browserPanel;
	protected JTextField messageCountField;
	/**
	 * Per-partition sizes from the last refresh; cleared on each refresh and each topic change,
	 * and whether it is empty decides if the details button shows.
	 */
	protected List<PartitionSize> partitionSizes;
	protected AsyncDataPanel dataPanel;
	protected JButton detailsButton;

     /**
      * These localized tab titles are used both to add the tabs and, in selectPanel, to find the
      * partitions tab by title.
      */
     public static String PROPERTIES = I18NHelper.getUIString("commonui_properties");
     public static String PARTITIONS = I18NHelper.getUIString("commonui_partitions");
     public String DATA = I18NHelper.getUIString("servercontentpanel_data_tab");
     public static String CONFIG = I18NHelper.getUIString("commonui_config");
     
    public TopicContentPanel(Frame parentFrame, BrowserPanel browserPanel) {
        this.parentFrame = parentFrame;
        this.browserPanel = browserPanel;
        partitionSizes = new ArrayList<>();
        // A failure while building is only printed, so the panel may be left without some of its
        // components.
        try {
        	init();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
     protected void init() {

        // One constraints object is reused for every add; GridBagLayout keeps a copy per
        // component, so each change below affects only components added after it. A gridwidth of 1
        // followed by REMAINDER gives a label-and-field row.
        GridBagConstraints constraints = new GridBagConstraints();
        
        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
        constraints.weightx = 1.0; 
        constraints.weighty = .01; 
        constraints.anchor = GridBagConstraints.NORTH; 
        constraints.fill = GridBagConstraints.BOTH; 
        constraints.insets = new Insets(2, 2, 2, 2);
             
        // Created here so that setTopic can hand each new topic to the data tab.
        dataPanel = new AsyncDataPanel(parentFrame);
        
        // CONTENT TYPE
        
        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_content_types")));
        
        keyDecoderCombo = new JComboBox<MessageDecoder>();
        constraints.gridwidth = 1;
        contentPanel.add(new JLabel(I18NHelper.getUIString("commonui_key")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(keyDecoderCombo, constraints);

        valueDecoderCombo = new JComboBox<MessageDecoder>();
        constraints.gridwidth = 1;
        contentPanel.add(new JLabel(I18NHelper.getUIString("commonui_value")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        contentPanel.add(valueDecoderCombo, constraints);
        
        JPanel buttonPanel = new JPanel(new BorderLayout());

         updateButton = new JButton(I18NHelper.getUIString("commonui_update"));
        buttonPanel.add(updateButton, BorderLayout.EAST);
        buttonPanel.add(new JLabel(I18NHelper.getUIString("topiccontentpanel_content_description")), BorderLayout.WEST);

        updateButton.addActionListener(
        		e -> update());
         contentPanel.add(buttonPanel, constraints);

        // MESSAGES
        
        JPanel messagesPanel = new JPanel(new GridBagLayout());
     	ImageIcon detailsIcon = IconHelper.getPartitionDetails();
        detailsButton = new JButton(detailsIcon);
        messagesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_messages")));   
		detailsButton.setBorderPainted(false);
		messageCountField = new JTextField();
		messageCountField.setEnabled(false);
		
        constraints.gridwidth = 1;
        messagesPanel.add(new JLabel(I18NHelper.getUIString("topicpanel_total_messsages")), constraints);
		// The icon button takes the count field's preferred height so both sit evenly on one row.
		detailsButton.setPreferredSize(new Dimension(detailsIcon.getIconWidth(), (int)messageCountField.getPreferredSize().getHeight()));
		detailsButton.setToolTipText(I18NHelper.getUIString("topicpanel_partition_details_tooltip"));
		detailsButton.addActionListener(
				Event -> showDetails());
		// The details button gets little width and no fill, while the count field after it
		// stretches across the rest of the row.
		constraints.weightx= 0.1;
		constraints.fill = GridBagConstraints.NONE;
        messagesPanel.add(detailsButton, constraints);
		constraints.weightx= 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        messagesPanel.add(messageCountField, constraints);
        
        JPanel buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));
        JButton refreshButton = new JButton(I18NHelper.getUIString("commonui_refresh"));
        buttonPanel2.add(refreshButton);
        refreshButton.addActionListener(
        		e -> refresh());
        messagesPanel.add(buttonPanel2, constraints);

        // PARTITIONS AND GENERAL
        
        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        partitionsPanel = new PartitionsListPanel(browserPanel, refreshIcon, printIcon);

        nameField = new ValidatingField(
				new StringValidator(1, 255, false));
       nameField.setEnabled(false);
        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_topic_name")), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, constraints);
        
        JPanel propertiesPanel = new JPanel(new GridBagLayout());
        propertiesPanel.add(generalPanel, constraints);
        propertiesPanel.add(contentPanel, constraints);
        propertiesPanel.add(messagesPanel, constraints);
        // A filler label with full vertical weight takes the spare height, keeping the three
        // sections at the top.
        constraints.weighty= 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        propertiesPanel.add(new JLabel(" "), constraints);

        List<JButton> buttons = new ArrayList<>();
		ImageIcon addIcon = IconHelper.getAdd();
		ImageIcon deleteIcon = IconHelper.getDelete();
		buttons.add(new JButton(IconHelper.getEdit()));
        topicConfigPanel = new TopicConfigPanel(
				browserPanel, 
				refreshIcon,
				printIcon,
				addIcon,
				deleteIcon,
				buttons);

        // TABS
        
        tabbedPane = new SoloTabbedPane();
        tabbedPane.add(PROPERTIES, propertiesPanel);
        tabbedPane.add(DATA, dataPanel);
        tabbedPane.add(PARTITIONS, partitionsPanel);
        tabbedPane.add(CONFIG, topicConfigPanel);
        tabbedPane.addChangeListener(
        	Ev -> tabChanged());

        setLayout(new BorderLayout());
        add(tabbedPane);
                
        // The combos are filled before their listeners are attached, so adding items does not call
        // updateButtons, which would read a topic that is not yet set.
        initCombos();
        valueDecoderCombo.addActionListener(
        		evt -> updateButtons());
        keyDecoderCombo.addActionListener(
        		evt -> updateButtons());
    }
    
    protected void showDetails() {
		// The dialog gets the sizes gathered by the last refresh; before any refresh the list is
		// empty and the button is hidden.
		PartitionSizesDialog dialog = new PartitionSizesDialog(parentFrame, true, partitionSizes);
		dialog.setVisible(true);
	}
	
	/**
	 * Adds each partition's offset-info size to the total and records one PartitionSize per
	 * partition; for example, sizes 10 and 5 show 15 and give two rows. The list is cleared first
	 * so repeated refreshes do not add rows twice. On an error the count field keeps its earlier
	 * text, the list may hold only the partitions read so far, and the wait cursor is reset in
	 * finally.
	 */
	protected void refresh() {
		try {
			long total = 0;
			partitionSizes.clear();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			for (Partition partition : topic.getPartitions(false)) {
				long size = partition.getOffsetInfo(true).getSize();
					total += size;
				partitionSizes.add(new PartitionSize(partition, size));
			}
            messageCountField.setText(I18NHelper.formatLong(total));
            updateButtons();
		} catch (Exception ex) {
			LOG.error("Error getting offsets", ex);
			MessageDialog.showExceptionDialog(parentFrame, ex, "commonui_error");
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	protected void initCombos() {
		// The value and key combos are filled from two separate environment lists, so a decoder
		// may appear in one combo and not the other.
		for (MessageDecoder messageDecoder : Environment.getEnv().getAvailableDecoders()) {
			this.valueDecoderCombo.addItem(messageDecoder);
		}
		for (MessageDecoder messageDecoder : Environment.getEnv().getAvailableKeyDecoders()) {
			this.keyDecoderCombo.addItem(messageDecoder);
		}
    }

    /**
     * Writes both chosen decoders into the topic; updateButtons then disables Update because the
     * combos now match the topic.
     */
    protected void update() {
    	this.topic.setKeyDecoder((MessageDecoder)this.keyDecoderCombo.getSelectedItem());
    	this.topic.setValueDecoder((MessageDecoder)this.valueDecoderCombo.getSelectedItem());
    	updateButtons();
    }

	protected void updateButtons() {
		updateButton.setEnabled(isChanged());
		detailsButton.setVisible(partitionSizes.size() > 0);
	}

	protected boolean isChanged() {
		// Compares with equals against the topic's current decoders; a difference in either combo
		// counts as a change.
		if ( ! this.keyDecoderCombo.getSelectedItem().equals(this.topic.getKeyDecoder())) {
			return true;
		}
		
		if ( ! this.valueDecoderCombo.getSelectedItem().equals(this.topic.getValueDecoder())) {
			return true;
		}
		
		return false;
	}
	
    /**
     * Acts only on the partitions title, compared case-insensitively; any other panel name leaves
     * the selection as it is.
     */
    private void selectPanel(String panel) {
    	if (PARTITIONS.equalsIgnoreCase(panel)) {
    		tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(PARTITIONS));
    	}
    }
    
	/**
	 * Hands the current topic to the partitions or config tab when that tab is selected; other
	 * tabs need nothing here. The key picks the error message that names what failed to load.
	 */
	protected void tabChanged() {
		Component panel = tabbedPane.getSelectedComponent();
		String key = "";
		
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (panel == partitionsPanel) {
				key = "topiccontentpanel_error_loading_partitions";
				partitionsPanel.setTopic(this.topic);
			}
			else if (panel == this.topicConfigPanel) {
				key = "topiccontentpanel_error_loading_properties";
				this.topicConfigPanel.setTopic(this.topic);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.showExceptionDialog(this, ex, key);
		}
		finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void setTopic(Topic topicArg, String panel) throws Exception {
		// The same topic instance only switches the tab and skips every reload.
		if (this.topic == topicArg) {
			selectPanel(panel);
			return;
		}
		// The topic is stored before the combos are set, because setting them fires updateButtons,
		// which compares against it.
		this.topic = topicArg;
	   	dataPanel.setTopic(topicArg);
		messageCountField.setText(I18NHelper.getUIString("topicpanel_click_refresh_to_get_count"));
		partitionSizes.clear();
		
		// With a null topic, the name field and the combos keep their previous contents.
		if (null != topicArg) {
            nameField.setText(topic.getName());
            keyDecoderCombo.setSelectedItem(topicArg.getKeyDecoder());
            valueDecoderCombo.setSelectedItem(topicArg.getValueDecoder());
		}
		if (null != panel ) {
			selectPanel(panel);
		}

		// Called directly because selecting a tab that is already selected fires no change event,
		// and the visible partitions or config tab must still be given the new topic.
		tabChanged();	
		updateButtons();
		
        revalidate();
        repaint();
    }
}
