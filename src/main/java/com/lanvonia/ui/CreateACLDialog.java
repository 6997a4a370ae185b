/*
 * Dialog that collects the fields of a Kafka access control entry and creates it through the
 * ServerConnection. The combos are filled from the Kafka enums' values and preset to TOPIC, ALTER
 * and ALLOW, and the host field starts as "*". OK runs save, which validates with check, calls
 * createACL, sets created and closes through wantToExit. Cancel and the window's close button also
 * go through wantToExit, which stores the dialog's state under its key before disposing. Callers
 * read isCreated once the dialog is gone to learn whether an entry was made.
 */
package com.lanvonia.ui;

import com.lanvonia.common.Environment;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.SoloComboBox;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.resource.ResourceType;

public class CreateACLDialog extends JDialog {

	/**
	 * Key under which the user settings load and save this dialog's state.
	 */
	private static final String dialogKey = "create_acl";
		
	protected ServerConnection conn = null;
	protected Frame parentFrame;	
	
	protected ValidatingField resourceNameField;
	protected SoloComboBox<ResourceType> resourceTypeCombo;
	protected ValidatingField principalField;
	protected ValidatingField hostField;
	protected SoloComboBox<AclOperation> operationCombo;
	protected SoloComboBox<AclPermissionType> permissionCombo;
		
	/**
	 * Set only after createACL returns without throwing; it stays false when validation or the
	 * server call fails.
	 */
	protected boolean created = false;
	
	
	
	
	/**
	 * The components are built before pack so that pack can size the dialog to them. loadDialog
	 * runs afterwards so the stored settings apply to the packed dialog. Any exception along the
	 * way is printed, and the dialog is left as far as it got.
	 */
	public CreateACLDialog(Frame parent, boolean modal, ServerConnection conn) {
		super(parent, I18NHelper.getUIString("createacldialog_title"), modal);

		this.parentFrame = parent;
		this.conn = conn;
		
		try { 
						
			init();					
			pack();

			Environment.getEnv().getUserSettings().loadDialog(this, dialogKey, .6, parent);			
			
			// Routes the title-bar close through wantToExit, so the settings are saved just as
			// they are for Cancel.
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
	 * Saves this dialog's settings under dialogKey and then disposes it. Because dialogKey is a
	 * non-blank constant, the save takes place on each call.
	 */
	private void wantToExit() {
		if (!StringUtils.allWhitespace(dialogKey)) {
			Environment.getEnv().getUserSettings().saveDialog(dialogKey, this);
		}
		dispose();
	}
	
	/**
	 * Each row is a label added with gridwidth 1, followed by its input added with gridwidth
	 * REMAINDER, which ends the GridBag row. One constraints object is reused, and only gridwidth
	 * is toggled between the label and the input.
	 */
	protected void init() {
		JPanel propertiesPanel = new JPanel(new BorderLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		propertiesPanel.setLayout(new GridBagLayout());
		propertiesPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));
		
		resourceNameField = new ValidatingField(new StringValidator(1, 255, false));		
		
		constraints.weightx = 1.0d;    
	    // Each row gets a small vertical weight. The blank filler label added last has weight 1.0,
	    // so it takes nearly all spare height and keeps the rows packed at the top.
	    constraints.weighty = 0.01d;	    
	    constraints.anchor = GridBagConstraints.NORTH;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.insets = new Insets(2, 2, 2, 2);			
	    constraints.gridwidth = 1;	    					
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_resource_name")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(resourceNameField, constraints);
	    
	    resourceTypeCombo = new SoloComboBox<ResourceType>();
	    constraints.gridwidth = 1;	    	    	    
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_resource_type")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(resourceTypeCombo, constraints);
	    ResourceType[] resourceTypes = ResourceType.values();
	    if (null != resourceTypes){
	    	for(ResourceType resourceType : resourceTypes) {
	    		resourceTypeCombo.addItem(resourceType);
	    	}
	    	
	    	// Preselected after the combo is filled, since setSelectedItem only takes effect for
	    	// an item already in the list.
	    	resourceTypeCombo.setSelectedItem(ResourceType.TOPIC);
	    }
	    
	    principalField = new ValidatingField(new StringValidator(1, 255, false));		
	    constraints.gridwidth = 1;	    	    	    
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_principal")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(principalField, constraints);
	    
	    hostField = new ValidatingField(new StringValidator(1, 255, false));		
	    constraints.gridwidth = 1;	    	    	    
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_host")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(hostField, constraints);
	    // The default host "*" means the field passes the blank check unless the user clears it.
	    hostField.setText("*");
	    
	    operationCombo = new SoloComboBox<AclOperation>();
	    constraints.gridwidth = 1;	    	    	    
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_operation")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(operationCombo, constraints);
	    AclOperation[] operations = AclOperation.values();
	    if (null != operations){
	    	for(AclOperation operation : operations) {
	    		operationCombo.addItem(operation);
	    	}
	    	
	    	operationCombo.setSelectedItem(AclOperation.ALTER);
	    }
	    
	    permissionCombo = new SoloComboBox<AclPermissionType>();
	    constraints.gridwidth = 1;	    	    	    
	    propertiesPanel.add(new JLabel(I18NHelper.getUIString("commonui_permission_type")), constraints);		
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    
	    propertiesPanel.add(permissionCombo, constraints);
	    AclPermissionType[] permissions = AclPermissionType.values();
	    if (null != permissions){
	    	for(AclPermissionType permission : permissions) {
	    		permissionCombo.addItem(permission);
	    	}
	    	
	    	permissionCombo.setSelectedItem(AclPermissionType.ALLOW);
	    }
	    
	    
		// Filler row that absorbs the extra vertical space.
		constraints.weighty = 1.0d;
	    constraints.gridwidth = GridBagConstraints.REMAINDER;	    	    
		propertiesPanel.add(new JLabel("  "), constraints);
							
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 3));      
        JButton okButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_okbutton"));
    	JButton cancelButton = new JButton(I18NHelper.getUIString("addserverconnectiondialog_cancelbutton"));
    	
    	buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        okButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> wantToExit());
        
        // Escape disposes the dialog directly, so unlike Cancel it does not save the dialog's
        // settings.
        getRootPane().registerKeyboardAction(e -> dispose(), 
        		KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), 
        		JComponent.WHEN_IN_FOCUSED_WINDOW);        
 
        
		add(propertiesPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Checks only that the three text fields are not all whitespace, in the order resource name,
	 * principal, host. It throws a localized exception from the "umessages" bundle for the first
	 * blank field. The combos are not checked because each starts with a preselected value.
	 */
	public void check() throws Exception {
		
		if (StringUtils.allWhitespace(resourceNameField.getText())) {
			throw I18NHelper.createException("umessages", "createacldialog_no_resource_name_exception", null);
		}
		
		if (StringUtils.allWhitespace(principalField.getText())) {
			throw I18NHelper.createException("umessages", "createacldialog_noprincipal_exception", null);
		}
		
		if (StringUtils.allWhitespace(hostField.getText())) {
			throw I18NHelper.createException("umessages", "createacldialog_nohost_exception", null);
		}
		
	}
	
	/**
	 * check runs first, so a blank field stops the method before any server call. Any exception
	 * from check or createACL is printed and shown in an error dialog. The dialog then stays open
	 * with created unchanged, so the user can correct the input and retry.
	 */
	protected void save() {
		try {
			check();
			// The selected items are cast back to their enum types, since each combo holds only
			// values from its own enum.
			conn.createACL(resourceNameField.getText(),(ResourceType)resourceTypeCombo.getSelectedItem(),principalField.getText(),
					hostField.getText(),(AclOperation)operationCombo.getSelectedItem(),
					(AclPermissionType)permissionCombo.getSelectedItem());
			created = true;
			
			MessageDialog.showMessageDialog(this, "createaclpanel_create_successful", "commonui_success");
			
			// The dialog closes only on success, after the success message has been shown.
			wantToExit();
			
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.showExceptionDialog(this, e, "createaclpanel_create_error");
		}	
	}
	
	/**
	 * Read by the opener after the dialog closes to decide whether anything changed on the server.
	 */
	public boolean isCreated() {
		return created;
	}	
	
}
