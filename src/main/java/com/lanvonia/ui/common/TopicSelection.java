package com.lanvonia.ui.common;

import com.lanvonia.model.Topic;

import java.awt.datatransfer.StringSelection;

public class TopicSelection extends StringSelection {

	public TopicSelection(Topic t) {
		super(t.getName() + "");
	}

}
