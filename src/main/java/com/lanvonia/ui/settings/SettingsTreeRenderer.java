/*
 * Draws settings-tree nodes with the default label appearance, then replaces the icon according to
 * the node's panel key. Nodes with no user object, nodes that are not SettingsTreeItem and unknown
 * keys keep the default icon.
 */
package com.lanvonia.ui.settings;

import com.lanvonia.ui.IconHelper;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class SettingsTreeRenderer extends DefaultTreeCellRenderer
{
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int iRow, boolean hasFocus)
    {
        //call default renderer
        Component result = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, iRow, hasFocus);
        //validate to be safe
        DefaultMutableTreeNode node = ((DefaultMutableTreeNode)value);
        Object obj = node.getUserObject();
        if (null == obj)
        {
            return result;
        }
        //render the correct icon
        if (node instanceof SettingsTreeItem)
        {
            SettingsTreeItem item = (SettingsTreeItem)node;
            // setIcon acts on this renderer, which is the component super returned. A key matching
            // none of the four branches keeps the leaf or folder icon set by super.
            if (item.getPanelKey().equals(SettingsPanel.PANELKEY_GENERAL))
            {
                setIcon(IconHelper.getSettings());
            }
            else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_CONSUMER))
            {
                setIcon(IconHelper.getConsumer());
            }
            else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_STORM))
            {
                setIcon(IconHelper.getConsumerStorm());
            }
            else if (item.getPanelKey().equals(SettingsPanel.PANELKEY_TOPIC))
            {
                setIcon(IconHelper.getTopic());
            }
        }

        return (result);
    }
}
