/*
 * Starts the program on port first, changes the saved hostport to second in the window and presses
 * Re-Start; the restarted program's connection to second shows it read the saved file.
 */
package com.ralrenor.server;

import static com.ralrenor.server.NuvaCSRunner.click;
import static com.ralrenor.server.NuvaCSRunner.text;

import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.security.Permission;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Re-Start starts the program over with the settings saved in nuvacs.ini.
 */
class RestartTest {

	@AfterAll
	static void stopTheNewProgram() {
		// The restarted program runs as a child process of the test JVM, so it is ended here.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}

	@Test
	void restartUsesTheSavedHostport() throws Exception {
		try (ServerSocket first = new ServerSocket(0); ServerSocket second = new ServerSocket(0)) {
			first.setSoTimeout(30000);
			second.setSoTimeout(60000);
			NuvaCSRunner.writeIni("host", "127.0.0.1", "hostport", "" + first.getLocalPort(), "proto", "SURGARD",
					"mode", "KEEPALIVE", "csid", "CS01", "line", "011", "cloud", "127.0.0.1:" + first.getLocalPort(),
					"siaport", "none", "siakey", "");
			NuvaCSRunner.start();
			// The first program's connection shows it has started; it is closed at once.
			first.accept().close();

			SwingUtilities.invokeAndWait(() -> {
				try {
					text("txtHostPort").setText("" + second.getLocalPort());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Saves the new hostport to nuvacs.ini before the restart.
			click("");
			// this JVM runs the tests, so it stays; the program started over runs beside it
			System.setSecurityManager(new SecurityManager() {
				// Every other permission is granted, so the finally block can set the manager back
				// to null.
				public void checkPermission(Permission perm) {
				}
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			try {
				// The exit call throws SecurityException inside the click, which invokeAndWait
				// passes on as InvocationTargetException.
				click("Re-Start");
			} catch (InvocationTargetException exit) {
			} finally {
				System.setSecurityManager(null);
			}
			// Waits up to 60 s for the restarted program to connect.
			second.accept().close();
		}
	}
}
