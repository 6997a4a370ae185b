/*
 * Tree-table model rooted at a ServerConnection: the root's children are its folders followed by
 * the topics outside any folder, and a folder's children come from the folder itself. Of the three
 * columns, name is filled for every node type, while the key and value decoders are filled only
 * for topic rows; any other node or column gives null.
 */
package com.lanvonia.ui;

import com.lanvonia.common.I18NHelper;
import com.lanvonia.common.topicfolder.TopicFolder;
import com.lanvonia.model.ServerConnection;
import com.lanvonia.model.Topic;
import com.lanvonia.ui.common.treetable.AbstractTreeTableModel;
import com.lanvonia.ui.common.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;

public class TopicTreeModel extends AbstractTreeTableModel {
    
    private final static int NAME_COL = 0;
    private final static int KEY_TYPE_COL = 1;
    private final static int VALUE_TYPE_COL = 2;
    
    public TopicTreeModel(
			ServerConnection conn) {
        super(conn);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getChild(Object node, int index) {
        if (node instanceof TopicFolder) {
            return ((TopicFolder)node).getTopicAt(index);
        } else if (node instanceof ServerConnection) {
           // The list is rebuilt on every call, so each getChild and getChildCount asks the
           // connection again. Folders come first: with 2 folders and 3 loose topics, index 2 is
           // the first loose topic.
           return getFoldersAndTopics((ServerConnection)node).get(index);
        }
        return null;
    }

    @Override
    public int getChildCount(Object node) {
        if (node instanceof TopicFolder) {
            return ((TopicFolder)node).getChildren().size();
        } else if (node instanceof ServerConnection) {
            return getFoldersAndTopics((ServerConnection)node).size();
        }
        return 0;
    }
    
    private static List<Object> getFoldersAndTopics(ServerConnection conn) {
    	try {
    	    List<Object> foldersAndTopics = new ArrayList<Object>();
    	    foldersAndTopics.addAll(conn.getFolders());
    	    foldersAndTopics.addAll(conn.getTopicsWithoutParentFolder());
    	    return foldersAndTopics;
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    		return new ArrayList<Object>();
    	}
    }

    @Override
    public Object getValueAt(Object node, int column) {
        if (node instanceof Topic) {
            switch (column) {
                case NAME_COL:
                    return ((Topic)node).getName();
                case KEY_TYPE_COL:
                    return ((Topic)node).getKeyDecoder();
                case VALUE_TYPE_COL:
                    return ((Topic)node).getValueDecoder();
            }
        } else if (node instanceof TopicFolder) {
            if (column == NAME_COL) {
                return ((TopicFolder)node).getName();
            }
        } else if (node instanceof ServerConnection) {
            if (column == NAME_COL) {
                return ((ServerConnection)node).getName();
            }
        }
        return null;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case NAME_COL:
                return I18NHelper.getUIString("commonui_name");
            case KEY_TYPE_COL:
                return I18NHelper.getUIString("topictreetable_key_type");
            case VALUE_TYPE_COL:
                return I18NHelper.getUIString("topictreetable_value_type");
        }
        // Any column outside 0 to 2 gets an empty header.
        return "";
    }

    @Override
    public Class getColumnClass(int column) {
        // Column 0 is declared as TreeTableModel, marking it as the column that holds the tree;
        // the other columns report String.
        if (column == 0) {
            return TreeTableModel.class;
        }
        return String.class;
    }

}
