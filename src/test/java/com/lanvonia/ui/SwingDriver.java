package com.lanvonia.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs a user action on the event thread the way a click does, and answers the message boxes it opens in turn
 * with the given options (OK/YES when none is left), returning their texts.
 */
public class SwingDriver {

	public static List<String> run(ThrowingRunnable action, int... options) throws Exception {
		List<String> messages = new ArrayList<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		boolean[] done = { false };
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure.set(t);
			}
			synchronized (done) {
				done[0] = true;
			}
		});
		long end = System.currentTimeMillis() + 120_000L;
		while (System.currentTimeMillis() < end) {
			synchronized (done) {
				if (done[0])
					break;
			}
			JOptionPane pane = findOptionPane();
			if (null != pane) {
				messages.add(String.valueOf(pane.getMessage()));
				int option = messages.size() <= options.length ? options[messages.size() - 1] : JOptionPane.OK_OPTION;
				SwingUtilities.invokeAndWait(() -> pane.setValue(option));
			}
			Thread.sleep(20);
		}
		if (null != failure.get())
			throw new Exception(failure.get());
		synchronized (done) {
			if (!done[0])
				throw new IllegalStateException("the action did not end; messages: " + messages);
		}
		return messages;
	}

	private static JOptionPane findOptionPane() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				JOptionPane pane = find(((JDialog) window).getContentPane());
				if (null != pane && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
					return pane;
			}
		}
		return null;
	}

	private static JOptionPane find(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JOptionPane)
				return (JOptionPane) c;
			if (c instanceof Container) {
				JOptionPane found = find((Container) c);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	/** The first component of the type in the container (at any depth) that the test accepts. */
	public static <T extends Component> T find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (null != found)
					return found;
			}
		}
		return null;
	}

	/** Clicks the button with the text of the string key, answering the message boxes that follow. */
	public static List<String> click(Container container, String key, int... options) throws Exception {
		javax.swing.AbstractButton button = find(container, javax.swing.AbstractButton.class,
				b -> com.lanvonia.common.I18NHelper.getUIString(key).equals(b.getText()));
		if (null == button)
			throw new IllegalArgumentException("no button " + key);
		return run(button::doClick, options);
	}

	/** Expands the connection in a topic tree and selects the topic, as a user does. */
	public static void selectTopic(javax.swing.JTree tree, com.lanvonia.model.Topic topic) throws Exception {
		run(() -> {
			javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot();
			javax.swing.tree.DefaultMutableTreeNode conn = com.lanvonia.ui.common.TreeUtils.findTreeNode(root, topic.getServerConnection());
			tree.expandPath(new javax.swing.tree.TreePath(conn.getPath()));
			tree.setSelectionPath(new javax.swing.tree.TreePath(com.lanvonia.ui.common.TreeUtils.findTreeNode(conn, topic).getPath()));
		});
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
