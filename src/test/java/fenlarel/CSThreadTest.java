/*
 * Each test builds a CSThread from host, hostport, protocol, line and mode, with a ServerSocket on
 * a free port as the centre, so the constructor's connection is the first one accepted. Events go
 * in through AddEvent, and the bytes the centre reads are compared with the frames expected for
 * SURGARD, ADEMCO685 or ManitouXML. setRemoteConnected and setDoHeartbeat stand in for ClientJSON
 * when a heartbeat is asked for.
 */
package fenlarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrenor.server.models.TEvent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * CSThread against a local socket that plays the centre's receiving software.
 */
class CSThreadTest {

	/**
	 * The subscriber is always 1234; text becomes the ZoneUserBeacon.
	 */
	static TEvent event(String code, int area, int zone, String text) {
		TEvent ev = new TEvent();
		ev.setSubscriber("1234");
		ev.setevent(code);
		ev.setArea(area);
		ev.setZone(zone);
		ev.setZoneUserBeacon(text);
		return ev;
	}

	/** Reads as many bytes as expected is long, or fewer when the link closes. */
	static String read(Socket socket, String expected) throws IOException {
		socket.setSoTimeout(15000);
		// The UTF-8 byte length of expected is read, since a frame may hold characters of more
		// than one byte.
		byte[] got = socket.getInputStream().readNBytes(expected.getBytes(StandardCharsets.UTF_8).length);
		return new String(got, StandardCharsets.UTF_8);
	}

	static boolean closed(Socket socket) {
		try {
			// Blocks until a byte, the end of the stream or a reset arrives; -1 or a reset means
			// the program closed its side.
			return socket.getInputStream().read() < 0;
		} catch (IOException reset) {
			return true;
		}
	}

	static Object field(CSThread cs, String name) throws Exception {
		// Reads a private instance field of cs by reflection.
		Field f = CSThread.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(cs);
	}

	/** The frames of two events, then a heartbeat once the cloud side asks for one. */
	static void sendsTwoEventsAndHeartbeat(String proto, String events, String heartbeat) throws Exception {
		try (ServerSocket centre = new ServerSocket(0)) {
			CSThread cs = new CSThread("127.0.0.1", "" + centre.getLocalPort(), proto, "011", "KEEPALIVE");
			try (Socket link = centre.accept()) {
				cs.AddEvent(event("E130", 1, 5, ""));
				cs.AddEvent(event("NBA", 1, 501, "Front door"));
				assertEquals(events, read(link, events));
				// Marked connected first, as ClientJSON does once its session is up, and then
				// asked for a heartbeat.
				cs.setRemoteConnected(true);
				cs.setDoHeartbeat(true);
				assertEquals(heartbeat, read(link, heartbeat));
			}
		}
	}

	@Test
	void surgard() throws Exception {
		// Frames follow one another with no separator; the event with text carries it as *'Front
		// door'NM.
		sendsTwoEventsAndHeartbeat("SURGARD",
				"5011 181234E13001005\u0014" + "S011 [#1234|NBA0501*'Front door'NM]\u0014",
				"101000           @    \u0014");
	}

	@Test
	void surgardSendsANonAsciiNameWhole() throws Exception {
		try (ServerSocket centre = new ServerSocket(0)) {
			CSThread cs = new CSThread("127.0.0.1", "" + centre.getLocalPort(), "SURGARD", "011", "KEEPALIVE");
			try (Socket link = centre.accept()) {
				cs.AddEvent(event("NBA", 1, 501, "Entr\u00e9e"));
				cs.AddEvent(event("E130", 1, 5, ""));
				// the name goes out in the platform's charset
				String frames = new String(("S011 [#1234|NBA0501*'Entr\u00e9e'NM]\u0014" + "5011 181234E13001005\u0014").getBytes(),
						StandardCharsets.UTF_8);
				// Both strings are decoded as UTF-8, so the comparison is over the same bytes.
				assertEquals(frames, read(link, frames));
			}
		}
	}

	@Test
	void eventsQueuedFromSeveralThreadsAtOnceAreAllKept() throws Exception {
		int port;
		try (ServerSocket down = new ServerSocket(0)) {
			// The port is freed at once, so the CSThread's connection to it fails.
			port = down.getLocalPort();
		}
		// the centre is down, so the events stay queued
		CSThread cs = new CSThread("127.0.0.1", "" + port, "SURGARD", "011", "KEEPALIVE");
		Thread[] panels = new Thread[4];
		for (int i = 0; i < panels.length; i++) {
			panels[i] = new Thread(() -> {
				// Four threads add 20000 events each, 80000 in all; a lost add would show as a
				// smaller evlist.
				for (int n = 0; n < 20000; n++)
					cs.AddEvent(event("E130", 1, 5, ""));
			});
			panels[i].start();
		}
		for (Thread panel : panels)
			panel.join();
		assertEquals(80000, ((List<?>) field(cs, "evlist")).size());
	}

	@Test
	void ademco685() throws Exception {
		sendsTwoEventsAndHeartbeat("ADEMCO685",
				"\n011 1234 18 E130 01 C005\r" + "\n011 1234 18 NBA 01 C501\r",
				"\n011 OKAY @\r");
	}

	static final String XML_BATCH = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Signals>\n"
			+ "<Signal><Line>011</Line><Account>1234</Account><Event>E130</Event><Area>1</Area><Zone>5</Zone></Signal>\n"
			+ "<Signal><Line>011</Line><Account>1234</Account><Event>NBA</Event><Area>1</Area><Zone>501</Zone><Text>Front door</Text></Signal>\n"
			+ "</Signals>\n";

	@Test
	void manitouXmlSendsOneDocumentPerBatch() throws Exception {
		// The two events make one document with two Signal lines; the heartbeat is a document of
		// its own.
		sendsTwoEventsAndHeartbeat("ManitouXML", XML_BATCH,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Heartbeat><Line>011</Line></Heartbeat>\n");
	}

	@Test
	void closeModeOpensTheLinkForABatchOnly() throws Exception {
		try (ServerSocket centre = new ServerSocket(0)) {
			CSThread cs = new CSThread("127.0.0.1", "" + centre.getLocalPort(), "ManitouXML", "011", "CLOSE");
			try (Socket first = centre.accept()) {
				// In CLOSE mode, the link opened at start is closed again without sending
				// anything.
				assertTrue(closed(first));
			}
			cs.AddEvent(event("E130", 1, 5, ""));
			cs.AddEvent(event("NBA", 1, 501, "Front door"));
			// A new connection carries the batch as one document and is closed after it.
			try (Socket batch = centre.accept()) {
				assertEquals(XML_BATCH, read(batch, XML_BATCH));
				assertTrue(closed(batch));
			}
		}
	}

	@Test
	void serverModeListensOnHostport() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		CSThread[] cs = new CSThread[1];
		Thread listen = new Thread(() -> {
			try {
				// The constructor runs on its own thread while the test connects; join then waits
				// up to 5 s for cs[0] to be set.
				cs[0] = new CSThread("SERVER", "" + port, "SURGARD", "011", "KEEPALIVE");
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		listen.start();
		Socket link = null;
		// Retries every 100 ms until the listener is up; the 52nd failure is thrown.
		for (int i = 0; link == null; i++) {
			try {
				link = new Socket("127.0.0.1", port);
			} catch (IOException notYet) {
				if (i > 50) throw notYet;
				Thread.sleep(100);
			}
		}
		listen.join(5000);
		cs[0].AddEvent(event("E130", 1, 5, ""));
		assertEquals("5011 181234E13001005\u0014", read(link, "5011 181234E13001005\u0014"));
		link.close();
	}

	@Test
	void reconnectsWhenTheCentreDrops() throws Exception {
		try (ServerSocket centre = new ServerSocket(0)) {
			CSThread cs = new CSThread("127.0.0.1", "" + centre.getLocalPort(), "SURGARD", "011", "KEEPALIVE");
			Socket dropped = centre.accept();
			Socket old = (Socket) field(cs, "CSsock");
			// SO_LINGER 0 makes close reset the link instead of closing it gracefully.
			dropped.setSoLinger(true, 0);
			dropped.close();
			// The heartbeat request makes the program write on the dead link.
			cs.setRemoteConnected(true);
			cs.setDoHeartbeat(true);
			centre.setSoTimeout(20000);
			try (Socket again = centre.accept()) {
				// By the time it reconnects, the program has closed the old socket.
				assertTrue(old.isClosed());
				cs.AddEvent(event("E130", 1, 5, ""));
				// Events then go over the new link.
				assertEquals("5011 181234E13001005\u0014", read(again, "5011 181234E13001005\u0014"));
			}
		}
	}
}
