/*
 * Dialog that creates a topic on the ServerConnection from a name, a partition count, a
 * replication factor and the extra settings entered in a TopicConfigsPanel. The general fields sit
 * at the top, the configs panel fills the center, and the buttons sit at the bottom. OK runs save,
 * which validates through check (including the configs panel's own check), reads the configs map,
 * calls createTopic, sets created and closes through wantToExit. Cancel and the close button also
 * use wantToExit, which stores the dialog's settings before disposing.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.IntegerValidator;
import com.lanvonia.ui.common.StringValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class CreateTopicDialog extends JDialog {

	private static final String dialogKey = "create_topic";
	
	protected ServerConnection conn = null;
	protected Frame parentFrame;	
	
	protected ValidatingField nameField;
	protected ValidatingField partitionField;
	protected ValidatingField replicaField;
	
	/**
	 * Set only after createTopic returns without throwing; callers read it through isCreated.
	 */
	protected boolean created = false;
	
	protected TopicConfigsPanel configsPanel;
	
	/**
	 * The components are built before pack so that pack sizes the dialog to them, and the stored
	 * settings are applied after that. Any exception is printed, and the dialog is left as built
	 * so far.
	 */
	public CreateTopicDialog(Frame parent, boolean modal, ServerConnection conn) {
		super(parent, I18NHelper.getUIString("createtopicdialog_title"), modal);

		this.parentFrame = parent;
		this.conn = conn;
		
		try { 
						
			init();					
			pack();

			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, .6, parent);			
			
			// Sends the title-bar close through wantToExit so the settings are saved, as they are
			// for Cancel.
			addWindowListener(new WindowAdapter() {
			    public void windowClosing(WindowEvent ev) {
			    	wantToExit();
			    }
			});			

		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		
	}

	
	/**
	 * Saves the dialog's settings under its constant key and then disposes it.
	 */
	private void wantToExit() {
		if (!StringUtils.allWhitespace(dialogKey)) {
			Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		}
		dispose();
	}
	
	protected void init() {
		JPanel propertiesPanel = new JPanel(new BorderLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		propertiesPanel.setLayout(new GridBagLayout());
		propertiesPanel.setBorder(BorderFactory.createEtchedBorder());
		propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		
		nameField = new ValidatingField(new StringValidator(1, 255, false));		
		
		constraints.weightx = 1.0d;    
	    constraints.weighty = 0.01d;	    
	    constraints.anchor = GridBagConstraints.NORTH;
	    // Unlike the ACL dialog, the inputs here stretch in both directions within their cells.
	    constraints.fill = GridBagConstraints.BOTH;
	    constraints.insets = new Insets(2, 2, 2, 2);			
	    constraints.gridwidth = 1;	    					
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_name")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(nameField, constraints);
	    
		// Partition and replica counts use integer validators with a range of 1 to 999999, and
		// both start at "1".
		partitionField = new ValidatingField(new IntegerValidator(1, 999999, false));
		partitionField.setToolTipText(I18NHelper.getUIString("createtopicdialog_partition_field_tooltip"));	    	    
		partitionField.setText("1");		
	    constraints.gridwidth = 1;
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("createtopicdialog_partition_field")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    	    
	    propertiesPanel.add(partitionField, constraints);
	    
	    replicaField = new ValidatingField(new IntegerValidator(1, 999999, false));		
	    replicaField.setToolTipText(I18NHelper.getUIString("createtopicdialog_replica_field_tooltip"));
	    replicaField.setText("1");		
	    constraints.gridwidth = 1;	    	    
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("createtopicdialog_replica_field")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(replicaField, constraints);	    
	    	    
		// The blank label's full vertical weight takes the spare height of the general panel,
		// keeping the rows at the top.
		constraints.weighty = 1.0d;
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    	    
		propertiesPanel.add(new JLabel("  "), constraints);
		
		configsPanel = new TopicConfigsPanel();
					
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));      
        JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
    	JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
    	
    	buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        okButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> wantToExit());
        
        // Escape disposes the dialog directly and skips the settings save that Cancel performs.
        getRootPane().registerKeyboardAction(e -> dispose(), 
        		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), 
        		JComponent.WHEN_IN_FOCUSED_WINDOW);        
 
        
		// In the NORTH position the general panel keeps its preferred height, while the configs
		// panel in CENTER receives any extra space.
		add(propertiesPanel, BorderLayout.NORTH);		
		add(configsPanel, BorderLayout.CENTER);					
		add(buttonPanel, BorderLayout.SOUTH);		
		
	}
	
	/**
	 * Throws a localized exception for the first failing field, in the order name, partitions,
	 * replicas. The name is checked for blank text, while the two numeric fields are checked
	 * through isValid. The configs panel's own check runs last.
	 */
	public void check() throws Exception {
		
		if (StringUtils.allWhitespace(nameField.getText())) {
			throw I18NHelper.createException("umessages", "createtopicdialog_noname_exception", null);
		}
		
		if (!partitionField.isValid()) {
			throw I18NHelper.createException("umessages", "createtopicdialog_invalid_partition", null);
		}
		if (!replicaField.isValid()) {
			throw I18NHelper.createException("umessages", "createtopicdialog_invalid_replica", null);
		}
		
		configsPanel.check();
	}
	
	/**
	 * Validation runs before the text is parsed, so empty input is reported through check rather
	 * than as a parse error. Any exception from validation, parsing or createTopic is printed and
	 * shown in an error dialog, and the dialog stays open with created unchanged.
	 */
	protected void save() {
		try {
			check();
			
			Map<String, String> configs = configsPanel.getConfigs();
			
			// The partition count is passed as an int and the replication factor as a short,
			// matching the parameters of createTopic.
			conn.createTopic(nameField.getText(), Integer.parseInt(partitionField.getText()),
					Short.parseShort(replicaField.getText()), configs);
			created = true;
			
			MessageDialog.showMessageDialog(this, "createtopicpanel_create_successful", "commonui_success");
			
			wantToExit();
			
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.showExceptionDialog(this, e, "createtopicpanel_create_error");
		}	
	}
	
	/**
	 * Lets the opener learn whether a topic was created before the dialog closed.
	 */
	public boolean isCreated() {
		return created;
	}	

}
