/*
 * Card-layout panel that shows one of four views depending on the runtime type of the value it is
 * given: node details, a server group tree, connection details, or a centred message. setValue
 * fills the matching child panel before showing its card. Any other value, including null, shows a
 * no-selection message on the error card. The panel starts on that message card because the
 * constructor ends with setValue(null).
 */
package com.lanvonia.zookeeper;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.servergroup.ServerGroup;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.ZookeeperNode;

import java.awt.CardLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ZookeeperContentPanel extends JPanel {
    /**
     * These card names must match between add and card.show; a name with no card registered under
     * it shows nothing new.
     */
    protected static final String PANEL_ZOOKEEPER_NODE = "ZookeeperNode";
    protected static final String PANEL_ERROR = "Error";
    protected static final String PANEL_SERVER = "Server";
    protected static final String PANEL_GROUP = "Group";

    /**
     * Zero gaps, so each card fills the whole panel.
     */
    protected CardLayout card = new CardLayout(0, 0);

    protected JLabel errorLabel;
    protected ServerConnectionContentPanel serverConnectionContentPanel;
    protected ServerGroupContentPanel serverGroupContentPanel;
    protected ZookeeperNodeContentPanel zookeeperNodeContentPanel;

    public ZookeeperContentPanel() {
        setLayout(card);

        errorLabel = new JLabel("", SwingConstants.CENTER);
        add(PANEL_ERROR, errorLabel);

        serverConnectionContentPanel = new ServerConnectionContentPanel();
        add(PANEL_SERVER, serverConnectionContentPanel);

        serverGroupContentPanel = new ServerGroupContentPanel();
        add(PANEL_GROUP, serverGroupContentPanel);

        zookeeperNodeContentPanel = new ZookeeperNodeContentPanel();
        add(PANEL_ZOOKEEPER_NODE, zookeeperNodeContentPanel);

        // The panel starts on the no-selection message.
        setValue(null);
    }

    /**
     * Used to set a value in the panel, either a ZookeeperNode, a ServerGroup, or a ServerConnection object
     *
     * @param o  the object to display
     */
    public void setValue(Object o) {
        // Each branch fills its child panel before flipping the card, so the card already holds
        // the new content when it appears.
        if (o instanceof ZookeeperNode) {
            zookeeperNodeContentPanel.setNode((ZookeeperNode) o);
            card.show(this, PANEL_ZOOKEEPER_NODE);
        } else if (o instanceof ServerGroup) {
            serverGroupContentPanel.setGroup((ServerGroup) o);
            card.show(this, PANEL_GROUP);
        } else if (o instanceof ServerConnection) {
            serverConnectionContentPanel.setConnection((ServerConnection) o);
            card.show(this, PANEL_SERVER);
        } else {
            // Reached for null and for any type not handled above.
            setError(I18NHelper.getUIString("browsercontentpanel_noselection"));
        }
    }

    /**
     * Sets an error message and displays the error panel.
     *
     * @param str  the message to display
     */
    protected void setError(String str) {
        // The text is set before the card is shown, so the message is in place when the label
        // becomes visible.
        errorLabel.setText(str);
        card.show(this, PANEL_ERROR);
    }
}
