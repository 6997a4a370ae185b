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

	/** Texts typed into the next message boxes that have a text field, in turn. */
	public static final java.util.Deque<String> INPUTS = new java.util.ArrayDeque<>();

	/**
	 * Must be called off the event thread. The action is queued with invokeLater, so while a modal
	 * box blocks it, this thread stays free to find and answer the box. Called on the event
	 * thread, the action could not start, and the wait ends in the timeout.
	 */
	public static List<String> run(ThrowingRunnable action, int... options) throws Exception {
		List<String> messages = new ArrayList<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// A one-element array so the lambda can set it. Every read and write holds its lock, which
		// also makes what the action wrote visible here once done is seen.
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
		// An action still running after two minutes ends in the IllegalStateException below.
		long end = System.currentTimeMillis() + 120_000L;
		while (System.currentTimeMillis() < end) {
			// Done is checked first, so no box is answered once the action has ended.
			synchronized (done) {
				if (done[0])
					break;
			}
			JOptionPane pane = findOptionPane();
			if (null != pane) {
				messages.add(String.valueOf(pane.getMessage()));
				// The n-th box gets options[n-1], and boxes beyond the array get OK_OPTION. With
				// options {NO_OPTION} and two boxes, the first is answered NO and the second OK.
				int option = messages.size() <= options.length ? options[messages.size() - 1] : JOptionPane.OK_OPTION;
				javax.swing.JTextField field = find(pane, javax.swing.JTextField.class, f -> true);
				// An input is taken from INPUTS only for a box with a text field, so boxes without
				// one leave the queue as it is.
				String input = null != field && !INPUTS.isEmpty() ? INPUTS.poll() : null;
				// Answered on the event thread, which the modal box keeps pumping. Setting the
				// value closes the box and keeps findOptionPane from returning it, even while it
				// still shows.
				SwingUtilities.invokeAndWait(() -> {
					if (null != input) {
						field.setText(input);
						if (pane.getWantsInput())
							pane.setInputValue(input);
					}
					pane.setValue(option);
				});
			}
			Thread.sleep(20);
		}
		// An exception from the action is reported, wrapped, ahead of a timeout.
		if (null != failure.get())
			throw new Exception(failure.get());
		synchronized (done) {
			if (!done[0])
				throw new IllegalStateException("the action did not end; messages: " + messages);
		}
		return messages;
	}

	/** Builds a window or panel on the event thread, as the program does. */
	public static <T> T create(java.util.concurrent.Callable<T> constructor) throws Exception {
		Object[] made = { null };
		// made is written on the event thread before done is set under its lock, so it is visible
		// here once run returns.
		run(() -> made[0] = constructor.call());
		@SuppressWarnings("unchecked")
		T ret = (T) made[0];
		return ret;
	}

	/** Runs the action as run() does, in a thread of its own, so that the test can work the dialog it opens. */
	public static java.util.concurrent.FutureTask<List<String>> start(ThrowingRunnable action, int... options) {
		// The task's get() gives the messages run() returns, or throws what it threw.
		java.util.concurrent.FutureTask<List<String>> task = new java.util.concurrent.FutureTask<>(() -> run(action, options));
		new Thread(task, "user action").start();
		return task;
	}

	/** Clicks the button with the text of the key without waiting for what it does. */
	public static void press(Container container, String key) {
		javax.swing.AbstractButton button = find(container, javax.swing.AbstractButton.class,
				b -> com.lanvonia.common.I18NHelper.getUIString(key).equals(b.getText()));
		// Unlike click(), this neither waits nor answers message boxes.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits until the condition holds. */
	public static void await(java.util.function.BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 60_000L;
		// The condition is tested on the calling thread, every 50 ms for up to a minute.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("timed out");
			Thread.sleep(50);
		}
	}

	/** Waits for the next message box that opens by itself and answers it; returns its text. */
	public static String answer(int option) throws Exception {
		long end = System.currentTimeMillis() + 60_000L;
		while (System.currentTimeMillis() < end) {
			JOptionPane pane = findOptionPane();
			if (null != pane) {
				// Meant for a box not opened through run(), since run() answers its own boxes. The
				// text is read after the answer is set.
				SwingUtilities.invokeAndWait(() -> pane.setValue(option));
				return String.valueOf(pane.getMessage());
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("no message box opened");
	}

	/** Waits for a window of the type to show. */
	public static <T extends Window> T awaitWindow(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 60_000L;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("no " + type.getSimpleName() + " opened");
	}

	/** Opens the browser tree's popup menu on the node and clicks its item with the text of the key. */
	public static List<String> popup(BrowserTree tree, javax.swing.tree.DefaultMutableTreeNode node, String itemKey, int... options) throws Exception {
		javax.swing.JMenuItem[] item = { null };
		SwingUtilities.invokeAndWait(() -> {
			javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node.getPath());
			tree.makeVisible(path);
			java.awt.Rectangle bounds = tree.getPathBounds(path);
			// A popup trigger with one click, 2 pixels inside the node's bounds.
			tree.showPopup(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
					bounds.x + 2, bounds.y + 2, 1, true));
			// The menu shown is found through the menu selection path and then hidden. Its item is
			// clicked afterwards through run(), so the boxes it opens are answered.
			for (javax.swing.MenuElement element : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()) {
				if (element instanceof javax.swing.JPopupMenu) {
					for (Component c : ((javax.swing.JPopupMenu) element).getComponents()) {
						if (c instanceof javax.swing.JMenuItem && com.lanvonia.common.I18NHelper.getUIString(itemKey).equals(((javax.swing.JMenuItem) c).getText()))
							item[0] = (javax.swing.JMenuItem) c;
					}
					((javax.swing.JPopupMenu) element).setVisible(false);
				}
			}
		});
		if (null == item[0])
			throw new IllegalArgumentException("no popup item " + itemKey);
		return run(item[0]::doClick, options);
	}

	private static JOptionPane findOptionPane() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				JOptionPane pane = find(((JDialog) window).getContentPane());
				// A pane whose value is set has been answered already, though its dialog may not
				// have closed yet.
				if (null != pane && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE)
					return pane;
			}
		}
		return null;
	}

	/**
	 * Depth first; the first pane found wins.
	 */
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
		// Depth first in component order. A matching container is returned before anything inside
		// it is tested.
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
			// On the event thread through run(). The connection is expanded before its topic is
			// selected.
			javax.swing.tree.DefaultMutableTreeNode conn = com.lanvonia.ui.common.TreeUtils.findTreeNode(root, topic.getServerConnection());
			tree.expandPath(new javax.swing.tree.TreePath(conn.getPath()));
			tree.setSelectionPath(new javax.swing.tree.TreePath(com.lanvonia.ui.common.TreeUtils.findTreeNode(conn, topic).getPath()));
		});
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
