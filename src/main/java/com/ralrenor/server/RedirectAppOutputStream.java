/*
 * guiConsoleOut swaps System.out and System.err for autoflushing PrintStreams, each over its own
 * instance of this stream that holds the log area and the stream it replaced. Every write goes to
 * that console at once and reaches the log area later, through invokeLater on the Swing event
 * thread. The bytes are decoded with the platform charset.
 */
package com.ralrenor.server;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Copies what the program prints to System.out and System.err into the window's log area, and
 * still to the console.
 */
public class RedirectAppOutputStream extends OutputStream {

	private JTextArea log;
	private PrintStream console;

	public void guiConsoleOut(JTextArea log) {
		System.setOut(redirect(log, System.out));
		System.setErr(redirect(log, System.err));
	}

	private static PrintStream redirect(JTextArea log, PrintStream console) {
		RedirectAppOutputStream out = new RedirectAppOutputStream();
		out.log = log;
		out.console = console;
		return new PrintStream(out, true);
	}

	@Override
	public void write(int b) {
		// A single byte is sent on as a one-byte array, so both targets see it the same way.
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		console.write(b, off, len);
		String text = new String(b, off, len);
		// The caret of the log follows every insert, so the newest line stays in view.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { log.append(text); } });
	}
}
