package com.lanvonia.ui;

import com.lanvonia.zookeeper.ServerGroupContentPanel;

/**
 * The content panel of a server group in the browser: the groups and connections, the group selected.
 */
public class ServersPanel extends ServerGroupContentPanel {

    protected BrowserPanel browserPanel;

    public ServersPanel(BrowserPanel browserPanel) {
        super();
        this.browserPanel = browserPanel;
    }
}
