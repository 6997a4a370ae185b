/*
 * Read-only view of one ZooKeeper node: its path in a single-line field above its data in a
 * scrollable monospace area. setNode copies the path and passes the data through getJSON. getJSON
 * pretty-prints the data with Gson when it parses as JSON and otherwise returns it unchanged. A
 * null node clears both fields.
 */
package com.lanvonia.zookeeper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.StringUtils;
import com.lanvonia.model.ZookeeperNode;
import com.lanvonia.ui.common.UIUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ZookeeperNodeContentPanel extends JPanel {
    protected JTextArea textArea;
    protected JTextField pathField;

    public ZookeeperNodeContentPanel() {
        GridBagConstraints constraints = new GridBagConstraints();

        JPanel generalPanel = new JPanel(new GridBagLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_general")));

        constraints.weightx = 1.0;
        constraints.weighty = 0.01;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets = new Insets(2, 2, 2, 2);

        pathField = new JTextField();

        constraints.gridwidth = 1;
        generalPanel.add(new JLabel(I18NHelper.getUIString("commonui_path")), constraints);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(pathField, constraints);

        // The path is display-only, like the data area below it.
        pathField.setEditable(false);

        JPanel dataPanel = new JPanel(new BorderLayout());

        textArea = new JTextArea();
        textArea.setEditable(false);

        // A monospace font keeps the indentation of pretty-printed JSON lined up.
        UIUtils.setMonospaceFont(textArea);
        dataPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        dataPanel.setBorder(BorderFactory.createTitledBorder(I18NHelper.getUIString("commonui_data")));

        setLayout(new BorderLayout());
        add(generalPanel, BorderLayout.NORTH);
        add(dataPanel, BorderLayout.CENTER);
    }

    /**
     * Sets the text in the Zookeeper data text area and the node path.
     *
     * @param zookeeperNode  the ZookeeperNode object to display
     */
    public void setNode(ZookeeperNode zookeeperNode) {
        // A null node clears both fields instead of leaving the previous node's values on screen.
        if (null == zookeeperNode) {
            textArea.setText("");
            pathField.setText("");
        } else {
            String s = zookeeperNode.getZookeeperNodeValue();
            // A compact value such as {"a":1} is turned into an indented, multi-line form before
            // display.
            s = getJSON(s);
            textArea.setText(s);
            pathField.setText(zookeeperNode.getPath());
        }
    }

    /**
     * Pretty-prints the value as JSON, or returns it unchanged if it cannot be parsed.
     */
    protected String getJSON(String s) {
        // Blank values short-circuit to empty text, so "   " shows as nothing and never reaches
        // the parser.
        if (StringUtils.allWhitespace(s)) return "";

        try {
            // serializeNulls keeps members whose value is JSON null, so {"b":null} still shows
            // "b": null rather than dropping the member. Pretty printing indents each nesting
            // level.
            Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

            JsonParser jp = new JsonParser();
            // The value is parsed into a JsonElement tree and then re-serialised, which changes
            // only the formatting.
            JsonElement je = jp.parse(s);

            return gson.toJson(je);
        } catch (Exception ex) {
            // Any parse or print failure returns the text exactly as stored; for example, a lone
            // "{" is shown as "{".
            return s;
        }
    }
}
