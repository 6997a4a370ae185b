/*
 * Places a TopicsListPanel in a tabbed pane with one tab and forwards server connection changes to
 * it. The constructor stores the browser panel before init, because init hands it to the list
 * panel.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.ui.common.SoloTabbedPane;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class TopicsContainerPanel extends JPanel {

    private TopicsListPanel     topicsListPanel;

    private BrowserPanel        browserPanel;

    /**
     * Tab title is resolved once, when the class is loaded.
     */
    private static final String TOPICS  = I18NHelper
            .getUIString("commonui_topics");

    public TopicsContainerPanel(BrowserPanel browserPanel) {
        super();
        // Exceptions from setup are printed rather than thrown, so construction always completes,
        // but the panel may then lack its content.
        try {
            this.browserPanel = browserPanel;
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void init() {

        ImageIcon refreshIcon = IconHelper.getRefresh();
        ImageIcon printIcon = IconHelper.getPrint();
        ImageIcon createIcon = IconHelper.getAdd();
        ImageIcon deleteIcon = IconHelper.getDelete();


        topicsListPanel = new TopicsListPanel(browserPanel, refreshIcon,
                printIcon, createIcon, deleteIcon);

        SoloTabbedPane tabbedPane=new SoloTabbedPane();

        tabbedPane.add(TOPICS, topicsListPanel);

        setLayout(new BorderLayout());
        add(tabbedPane);
    }


    /**
     * The list panel ignores a connection that is the same instance as its current one.
     */
    public void setServerConnection(ServerConnection conn) throws Exception {
        topicsListPanel.setServerConnection(conn);
    }

}
