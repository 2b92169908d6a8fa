/*
 * Tests drive the program through static state. writeIni writes nuvacs.ini before start runs main,
 * and the static fields of NuvaCS (the frame, the log area and the text fields) are read by
 * reflection. logShows polls the log text through waitFor until a phrase appears or the time runs
 * out, since the program fills the log from other threads.
 */
package com.ralrenor.server;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts NuvaCS.main in this JVM, from the test's working folder, and reaches into its window.
 */
class NuvaCSRunner {

	/**
	 * keyValues are key, value pairs under [config]; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	static void writeIni(String... keyValues) throws Exception {
		StringBuilder ini = new StringBuilder("[config]\n");
		for (int i = 0; i < keyValues.length; i += 2)
			ini.append(keyValues[i]).append('=').append(keyValues[i + 1]).append('\n');
		Files.writeString(Path.of("nuvacs.ini"), ini);
	}

	static void start() {
		Thread main = new Thread(() -> {
			try {
				NuvaCS.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// A daemon thread, so the program's endless loops do not keep the test JVM alive.
		main.setDaemon(true);
		main.start();
	}

	static Object field(String name) throws Exception {
		Field f = NuvaCS.class.getDeclaredField(name);
		f.setAccessible(true);
		// get(null) reads a static field.
		return f.get(null);
	}

	static JTextField text(String name) throws Exception {
		return (JTextField) field(name);
	}

	static String log() throws Exception {
		return ((JTextArea) field("log")).getText();
	}

	static void click(String label) throws Exception {
		Container pane = ((JFrame) field("frame")).getContentPane();
		// Only direct children of the content pane are searched. Each match is clicked on the
		// event thread, and the call waits for it.
		for (Component c : pane.getComponents())
			if (c instanceof JButton && ((JButton) c).getText().equals(label))
				SwingUtilities.invokeAndWait(() -> ((JButton) c).doClick());
	}

	static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			// Polled every 100 ms; the result is false once the deadline has passed.
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(100);
		}
		return true;
	}

	static boolean logShows(String text, long millis) throws InterruptedException {
		return waitFor(() -> {
			try {
				return log().contains(text);
			} catch (Exception e) {
				return false;
			}
		}, millis);
	}
}
