package com.lanvonia.ui;

import javax.swing.JProgressBar;
import javax.swing.Timer;

import com.lanvonia.common.I18NHelper;

/**
 * The memory the program uses of the most it may use, updated every two seconds.
 */
public class MemoryBar extends JProgressBar {

	private static final long MB = 1024 * 1024;

	public MemoryBar() {
		setStringPainted(true);
		update();
		new Timer(2000, e -> update()).start();
	}

	private void update() {
		Runtime runtime = Runtime.getRuntime();
		long used = (runtime.totalMemory() - runtime.freeMemory()) / MB;
		long max = runtime.maxMemory() / MB;
		setMaximum((int) max);
		setValue((int) used);
		setString(I18NHelper.getUIString("memorybar_text", used, max));
	}
}
