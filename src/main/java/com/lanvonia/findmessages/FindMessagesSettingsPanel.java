/*
 * Swing panel that edits the find settings. It has a key section and a value section, each with
 * search type, match type, case sensitivity and term. An offsets section chooses first or last
 * messages and how many, and a partition picker sits below. load copies stored UserSettings and
 * the current wrappers from FindMessagesSettings into the controls; save validates the controls
 * and writes them back through setNewValue on each setting. The two search-type combos drive
 * setButtons, which enables, hides or locks the other controls to match.
 */
package com.lanvonia.findmessages;

import com.lanvonia.common.Environment;
import com.lanvonia.common.HexString;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.UserSettings;
import com.lanvonia.enums.ExportOffsetType;
import com.lanvonia.enums.FindMatchType;
import com.lanvonia.enums.FindSearchType;
import com.lanvonia.export.PartitionWrapper;
import com.lanvonia.ui.common.LongValidator;
import com.lanvonia.ui.common.ValidatingField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FindMessagesSettingsPanel extends JPanel
{
    protected JDialog parentDialog;
    protected UserSettings userSettings;
    protected FindMessagesSettings settings;
    protected FindMessagesPartitionsPanel partitionsPanel;

    protected JComboBox<ExportOffsetType> offsetCombo;
    protected ValidatingField messageCountField;

    protected JComboBox<FindSearchType> valueSearchTypeCombo;
    protected JComboBox<FindMatchType> valueMatchTypeCombo;
    protected JTextField valueField;
    protected JCheckBox valueCaseSensitiveCheck;
    protected JLabel valueCaseSensitiveLabel;
    
    protected JComboBox<FindSearchType> keySearchTypeCombo;
    protected JComboBox<FindMatchType> keyMatchTypeCombo;
    protected JTextField keyField;
    protected JCheckBox keyCaseSensitiveCheck;
    protected JLabel keyCaseSensitiveLabel;

    /**
     * Builds all controls and lays them out, but leaves them holding defaults; stored values
     * arrive only when load is called.
     */
    public FindMessagesSettingsPanel(JDialog _parentDialog, FindMessagesSettings _settings)
    {
        // The case-sensitive labels are kept as fields, unlike the other labels, because
        // setButtons hides them together with their checkboxes.
        valueCaseSensitiveLabel = new JLabel(I18NHelper.getUIString("finddialog_case_sensitive"));
        keyCaseSensitiveLabel = new JLabel(I18NHelper.getUIString("finddialog_case_sensitive"));

        parentDialog = _parentDialog;
        settings = _settings;
        userSettings = Environment.getEnv().getUserSettings();
        
        // One GridBagConstraints object is reused for every add. Each row is a label added with
        // gridwidth 1 followed by a control added with REMAINDER, which ends the row. Resetting
        // gridwidth to 1 before each label is what keeps the two-column layout.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.weightx = 1;


        JPanel keyPanel = new JPanel(new GridBagLayout());
        keyPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_key")));
            constraints.gridwidth = 1;
            keyPanel.add(new JLabel(I18NHelper.getUIString("finddialog_search_type")), constraints);
            // DONT_SEARCH is added first, so a new key combo starts on not searching the key. The
            // value combo below lists STRING first, so values are searched by default until load
            // selects the stored types.
            keySearchTypeCombo = new JComboBox<FindSearchType>();
            keySearchTypeCombo.addItem(FindSearchType.DONT_SEARCH);
            keySearchTypeCombo.addItem(FindSearchType.STRING);
            keySearchTypeCombo.addItem(FindSearchType.BINARY);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            keyPanel.add(keySearchTypeCombo, constraints);
            constraints.gridwidth = 1;
            keyPanel.add(new JLabel(I18NHelper.getUIString("finddialog_match_type")), constraints);
            keyMatchTypeCombo = new JComboBox<FindMatchType>();
            keyMatchTypeCombo.addItem(FindMatchType.CONTAINS);
            keyMatchTypeCombo.addItem(FindMatchType.STARTS_WITH);
            keyMatchTypeCombo.addItem(FindMatchType.ENDS_WITH);
            keyMatchTypeCombo.addItem(FindMatchType.EXACT);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            keyPanel.add(keyMatchTypeCombo, constraints);
            constraints.gridwidth = 1;
            keyPanel.add(keyCaseSensitiveLabel, constraints);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                keyCaseSensitiveCheck = new JCheckBox();
                keyPanel.add(keyCaseSensitiveCheck, constraints);
            constraints.gridwidth = 1;
            keyPanel.add(new JLabel(I18NHelper.getUIString("finddialog_search_term")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            keyField = new JTextField();
            keyPanel.add(keyField, constraints);
            
        JPanel valuePanel = new JPanel(new GridBagLayout());
        valuePanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_value")));
            constraints.gridwidth = 1;
            valuePanel.add(new JLabel(I18NHelper.getUIString("finddialog_search_type")), constraints);
            valueSearchTypeCombo = new JComboBox<FindSearchType>();
            valueSearchTypeCombo.addItem(FindSearchType.STRING);
            valueSearchTypeCombo.addItem(FindSearchType.DONT_SEARCH);
            valueSearchTypeCombo.addItem(FindSearchType.BINARY);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            valuePanel.add(valueSearchTypeCombo, constraints);
            constraints.gridwidth = 1;
            valuePanel.add(new JLabel(I18NHelper.getUIString("finddialog_match_type")), constraints);
            valueMatchTypeCombo = new JComboBox<FindMatchType>();
            valueMatchTypeCombo.addItem(FindMatchType.CONTAINS);
            valueMatchTypeCombo.addItem(FindMatchType.STARTS_WITH);
            valueMatchTypeCombo.addItem(FindMatchType.ENDS_WITH);
            valueMatchTypeCombo.addItem(FindMatchType.EXACT);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            valuePanel.add(valueMatchTypeCombo, constraints);
            constraints.gridwidth = 1;
            valuePanel.add(valueCaseSensitiveLabel, constraints);
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                valueCaseSensitiveCheck = new JCheckBox();
                valuePanel.add(valueCaseSensitiveCheck, constraints);
            constraints.gridwidth = 1;
            valuePanel.add(new JLabel(I18NHelper.getUIString("finddialog_search_term")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            valueField = new JTextField();
            valuePanel.add(valueField, constraints);
            
        JPanel offsetsPanel = new JPanel(new GridBagLayout());
        offsetsPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_offsets")));        
            constraints.gridwidth = 1;
            offsetsPanel.add(new JLabel(I18NHelper.getUIString("finddialog_messages_to_search")), constraints);
            offsetCombo = new JComboBox<ExportOffsetType>();
            offsetCombo.addItem(ExportOffsetType.FIRST);
            offsetCombo.addItem(ExportOffsetType.LAST);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            offsetsPanel.add(offsetCombo, constraints);
            constraints.gridwidth = 1;
            offsetsPanel.add(new JLabel(I18NHelper.getUIString("finddialog_number_of_messages")), constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            // Accepts whole numbers from 1 up to Long.MAX_VALUE; save refuses to proceed while
            // this field is invalid.
            messageCountField = new ValidatingField(new LongValidator(1L, Long.MAX_VALUE, false));
            offsetsPanel.add(messageCountField, constraints);
            
        partitionsPanel = new FindMessagesPartitionsPanel();
            
        // Section panels get horizontal fill and a small vertical weight so they keep their
        // height. The partitions panel gets weight 1 and BOTH fill, so it absorbs any extra space.
        setLayout(new GridBagLayout());        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0.01;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        add(keyPanel, constraints);
        add(valuePanel, constraints);
        add(offsetsPanel, constraints);
        constraints.weighty=1;
        constraints.fill = GridBagConstraints.BOTH;
        add(partitionsPanel, constraints);
        
        // Only the search-type combos are watched, because they are the only controls whose value
        // changes which other controls are usable.
        keySearchTypeCombo.addActionListener(evt -> {
            setButtons();
        });

        valueSearchTypeCombo.addActionListener(evt -> {
            setButtons();
        });
    }

    /**
     * For each side, the term field is editable and the match type enabled unless DONT_SEARCH is
     * chosen. The case-sensitive checkbox and label are visible only for STRING, because
     * KeyValueMatcher lowercases binary comparisons whatever that flag says.
     */
    private void setButtons()
    {
        valueField.setEditable(searchValue());
        valueMatchTypeCombo.setEnabled(!FindSearchType.DONT_SEARCH.equals(valueSearchTypeCombo.getSelectedItem()));
        valueCaseSensitiveCheck.setVisible(FindSearchType.STRING.equals(valueSearchTypeCombo.getSelectedItem()));
        valueCaseSensitiveLabel.setVisible(FindSearchType.STRING.equals(valueSearchTypeCombo.getSelectedItem()));
        
        keyField.setEditable(searchKey());
        keyMatchTypeCombo.setEnabled(!FindSearchType.DONT_SEARCH.equals(keySearchTypeCombo.getSelectedItem()));
        keyCaseSensitiveCheck.setVisible(FindSearchType.STRING.equals(keySearchTypeCombo.getSelectedItem()));
        keyCaseSensitiveLabel.setVisible(FindSearchType.STRING.equals(keySearchTypeCombo.getSelectedItem()));
    }

    /**
     * Reads straight from the combos, not from FindMessagesSettings, so the checks in save use
     * what the user has chosen before anything is stored.
     */
    private boolean searchValue()
    {
        return !FindSearchType.DONT_SEARCH.equals(valueSearchTypeCombo.getSelectedItem());
    }
    
    private boolean searchKey()
    {
        return !FindSearchType.DONT_SEARCH.equals(keySearchTypeCombo.getSelectedItem());
    }    
    
    /**
     * Stored names are converted with valueOf, which throws IllegalArgumentException for a name
     * that is not an enum constant.
     */
    public void load()
    {        
        // Hands the current wrapper list to the partitions panel. Because setTopic rebuilds that
        // list when the topic changes, it shows the latest topic's partitions only if setTopic ran
        // first.
        partitionsPanel.setWrappers(settings.getWrappers());
        
        messageCountField.setText(userSettings.getLongSetting(UserSettings.KEY_DATAFIND_MESSAGE_COUNT) + "");
        
        ExportOffsetType exportOffsetType = ExportOffsetType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_OFFSET_TYPE));
        offsetCombo.setSelectedItem(exportOffsetType);
        
        FindSearchType keySearchType = FindSearchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_TYPE));
        FindMatchType keyMatchType = FindMatchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_KEY_MATCH_TYPE));
        keyField.setText(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_TERM));
        keyCaseSensitiveCheck.setSelected(userSettings.getBooleanSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE));
        // Text and checkbox are set before the combo selection. setButtons runs at the end so
        // editable and visible states match the loaded types even if selecting an item fires no
        // listener.
        keySearchTypeCombo.setSelectedItem(keySearchType);
        keyMatchTypeCombo.setSelectedItem(keyMatchType);

        FindSearchType valueSearchType = FindSearchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_TYPE)); 
        FindMatchType valueMatchType = FindMatchType.valueOf(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_VALUE_MATCH_TYPE));
        valueField.setText(userSettings.getStringSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_TERM));
        valueCaseSensitiveCheck.setSelected(userSettings.getBooleanSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE));
        valueSearchTypeCombo.setSelectedItem(valueSearchType);
        valueMatchTypeCombo.setSelectedItem(valueMatchType);

        setButtons();
    }
    
    /**
     * Every check runs before any setting is written, so a thrown exception leaves all stored
     * settings unchanged. Each exception carries a localized message meant for the user.
     */
    public void save() throws Exception
    {
        // The partition selection is only checked here (at least one must be chosen); the list
        // itself is not written to UserSettings.
        List<PartitionWrapper> temp = getSelectedPartitions();
        
        FindSearchType keySearchType = (FindSearchType)keySearchTypeCombo.getSelectedItem();
        FindSearchType valueSearchType = (FindSearchType)valueSearchTypeCombo.getSelectedItem();

        boolean keyString = FindSearchType.STRING.equals(keySearchType);
        boolean keyBinary = FindSearchType.BINARY.equals(keySearchType); 
                
        boolean valueString = FindSearchType.STRING.equals(valueSearchType);
        boolean valueBinary = FindSearchType.BINARY.equals(valueSearchType);

        if (temp.size() < 1)
        {
            throw new Exception(I18NHelper.getUIString("finddialog_nopartitionselected"));
        }

        if (!messageCountField.isValid())
        {
            throw new Exception(I18NHelper.getUIString("finddialog_invalid_message_count"));
        }  
        
        if (!searchKey() && !searchValue())
        {
            throw new Exception(I18NHelper.getUIString("finddialog_select_something_to_search"));
        }
        
        // An empty term is rejected for both STRING and BINARY. For example, a BINARY key with an
        // empty field fails here rather than at the hex check below.
        if (((keyString || keyBinary) && (null == keyField.getText() || keyField.getText().length() < 1)))
        {
            throw new Exception(I18NHelper.getUIString("finddialog_invalid_key_string"));
        }
        
        // Binary terms must pass HexString.validHex, because KeyValueMatcher compares them against
        // the hex text of the key bytes.
        if (keyBinary && !HexString.validHex(keyField.getText()))
        {
            throw new Exception(I18NHelper.getUIString("finddialog_invalid_key_hex"));
        }
        
        if (((valueString || valueBinary) && (null == valueField.getText() || valueField.getText().length() < 1)))
        {
            throw new Exception(I18NHelper.getUIString("finddialog_invalid_value_string"));
        }
        
        if (valueBinary && !HexString.validHex(valueField.getText()))
        {
            throw new Exception(I18NHelper.getUIString("finddialog_invalid_value_hex"));
        }
        
        // Stores the field's parsed native value rather than its text.
        userSettings.getSetting(UserSettings.KEY_DATAFIND_MESSAGE_COUNT).setNewValue(messageCountField.getNativeValue());
        
        ExportOffsetType exportOffsetType = (ExportOffsetType)offsetCombo.getSelectedItem();
        // Enums are stored by name(), matching the valueOf calls in load and in
        // FindMessagesSettings.
        userSettings.getSetting(UserSettings.KEY_DATAFIND_OFFSET_TYPE).setNewValue(exportOffsetType.name());
        
        FindMatchType keyMatchType = (FindMatchType)keyMatchTypeCombo.getSelectedItem();
        FindMatchType valueMatchType = (FindMatchType)valueMatchTypeCombo.getSelectedItem();

        // Type, match type, term and case flag are saved for both sides even when a side is
        // DONT_SEARCH or its controls are hidden, so those entries reappear on the next load.
        userSettings.getSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_TYPE).setNewValue(keySearchType.name());
        userSettings.getSetting(UserSettings.KEY_DATAFIND_KEY_MATCH_TYPE).setNewValue(keyMatchType.name());
        userSettings.getSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_TERM).setNewValue(keyField.getText());
        userSettings.getSetting(UserSettings.KEY_DATAFIND_KEY_SEARCH_CASE_SENSITIVE).setNewValue(keyCaseSensitiveCheck.isSelected());

        userSettings.getSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_TYPE).setNewValue(valueSearchType.name());
        userSettings.getSetting(UserSettings.KEY_DATAFIND_VALUE_MATCH_TYPE).setNewValue(valueMatchType.name());
        userSettings.getSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_TERM).setNewValue(valueField.getText());
        userSettings.getSetting(UserSettings.KEY_DATAFIND_VALUE_SEARCH_CASE_SENSITIVE).setNewValue(valueCaseSensitiveCheck.isSelected());
        
    }
    
    /**
     * Returns what the partitions panel reports as selected; save uses the same call for its
     * at-least-one check.
     */
    public List<PartitionWrapper> getSelectedPartitions()
    {
        return partitionsPanel.getSelectedPartitions();
    }    
}
