/*
 * One program instance, started once in @BeforeAll, serves every test, so the tests run in @Order
 * order and later ones depend on earlier ones. The truststore is created only in the @Order(6)
 * test, and @Order(7) closes the session that @Order(6) opened. start makes a self-signed
 * certificate with keytool, a TLS server as the cloud and a plain socket as the centre, writes
 * nuvacs.ini and waits for the program to connect. frame, udp and tcp play the panels, and
 * centreGets checks what the program forwards to the centre.
 */
package com.ralrenor.server;

import static com.ralrenor.server.NuvaCSRunner.click;
import static com.ralrenor.server.NuvaCSRunner.log;
import static com.ralrenor.server.NuvaCSRunner.logShows;
import static com.ralrenor.server.NuvaCSRunner.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration2.INIConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import receiver.SIADC09Receiver;

import tools.tool;

/**
 * The program as main starts it: its window, the SIA receivers and the cloud client, with a local
 * socket as the centre's receiving software and a TLS server as the cloud.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NuvaCSTest {

	/**
	 * Hex text of the AES key, written as siakey and used by aes to encrypt frames and decrypt
	 * ACKs.
	 */
	static final String KEY = "00112233445566778899AABBCCDDEEFF";
	/**
	 * centre plays the receiving software the program connects to, and cloud the TLS service it
	 * reaches as a client.
	 */
	static ServerSocket centre, cloud;
	static Socket link, session;
	static int siaport;

	static void keytool(String... args) throws Exception {
		// keytool of the running JDK; its output is discarded and its exit code must be 0.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
		cmd.addAll(List.of(args));
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	@BeforeAll
	static void start() throws Exception {
		// With no truststore at start, the cloud client fails and retries until the @Order(6) test
		// imports the certificate.
		Files.deleteIfExists(Path.of("truststore.p12"));
		Files.deleteIfExists(Path.of("testcloud.p12"));
		keytool("-genkeypair", "-alias", "cloud", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-keystore", "testcloud.p12", "-storepass", "cloudtest");
		keytool("-exportcert", "-alias", "cloud", "-keystore", "testcloud.p12", "-storepass", "cloudtest",
				"-file", "testcloud.cer");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("testcloud.p12"), "cloudtest".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "cloudtest".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 picks a free port; the 20 s accept timeout bounds each wait for the client's next
		// retry.
		cloud = tls.getServerSocketFactory().createServerSocket(0);
		cloud.setSoTimeout(20000);

		centre = new ServerSocket(0);
		centre.setSoTimeout(30000);
		// A free port is found by binding a UDP socket and releasing it; the program then takes it
		// for both UDP and TCP panels.
		try (DatagramSocket free = new DatagramSocket(0)) {
			siaport = free.getLocalPort();
		}
		NuvaCSRunner.writeIni("host", "127.0.0.1", "hostport", "" + centre.getLocalPort(), "proto", "SURGARD",
				"mode", "KEEPALIVE", "csid", "CS01", "line", "011", "cloud", "127.0.0.1:" + cloud.getLocalPort(),
				"siaport", "" + siaport, "siakey", KEY);
		NuvaCSRunner.start();
		// The program opens its link to centre while starting; centre's 30 s timeout bounds the
		// wait.
		link = centre.accept();
		link.setSoTimeout(15000);
	}

	static void centreGets(String frame) throws Exception {
		// readNBytes blocks until the frame's length has been read or the link closes. ISO_8859_1
		// maps each byte to one char, so the lengths agree.
		byte[] got = link.getInputStream().readNBytes(frame.length());
		assertEquals(frame, new String(got, StandardCharsets.ISO_8859_1));
	}

	@Test
	@Order(1)
	void startShowsTheSettingsAndTheTrace() throws Exception {
		assertEquals("127.0.0.1", text("txtHost").getText());
		assertEquals("" + centre.getLocalPort(), text("txtHostPort").getText());
		assertEquals(KEY, text("txtSiaKey").getText());
		// Each line is given up to 5 s, as the program starts on its own thread and the log fills
		// later.
		assertTrue(logShows("host is:127.0.0.1", 5000), log());
		assertTrue(logShows("TCP-VCP connected to:127.0.0.1:" + centre.getLocalPort(), 5000), log());
		assertTrue(logShows("Listening on Port:" + siaport, 5000), log());
	}

	@Test
	@Order(2)
	void saveWritesTheFieldsAndKeepsTheRest() throws Exception {
		// The fields are changed on the event thread, where Swing components are changed.
		SwingUtilities.invokeAndWait(() -> {
			try {
				text("txtHostPort").setText("10999");
				text("txtProto").setText("ADEMCO685");
				text("txtCsId").setText("");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The button with an empty label saves the fields to nuvacs.ini.
		click("");
		INIConfiguration ini = new INIConfiguration();
		ini.read(new FileReader("nuvacs.ini"));
		assertEquals("10999", ini.getSection("config").getString("hostport"));
		assertEquals("ADEMCO685", ini.getSection("config").getString("proto"));
		// csid was emptied in the window yet stays CS01, and line and cloud, left untouched here,
		// keep their values.
		assertEquals("CS01", ini.getSection("config").getString("csid"));
		assertEquals("011", ini.getSection("config").getString("line"));
		assertEquals("127.0.0.1:" + cloud.getLocalPort(), ini.getSection("config").getString("cloud"));
	}

	/** A DC-09 frame: LF, CRC in 4 hex digits, 0 and the length in 3, the body, CR. */
	static byte[] frame(String body) {
		byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
		int crc = SIADC09Receiver.Calc_CrcSIA(b, 0, b.length);
		// For a 41-byte body such as the one in the first SIA test, the length part is 0 followed
		// by 029, giving 0029.
		return String.format("\n%04X0%03X%s\r", crc, b.length, body).getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] udp(byte[] frame) throws Exception {
		try (DatagramSocket panel = new DatagramSocket()) {
			panel.setSoTimeout(3000);
			panel.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), siaport));
			DatagramPacket ack = new DatagramPacket(new byte[512], 512);
			// Waits 3 s for an ACK; a timeout returns null, which the CRC test expects.
			panel.receive(ack);
			return Arrays.copyOf(ack.getData(), ack.getLength());
		} catch (SocketTimeoutException noAck) {
			return null;
		}
	}

	static byte[] tcp(byte[] frame) throws Exception {
		try (Socket panel = new Socket(InetAddress.getLoopbackAddress(), siaport)) {
			panel.setSoTimeout(3000);
			panel.getOutputStream().write(frame);
			byte[] ack = new byte[512];
			// The whole ACK is taken from a single read.
			return Arrays.copyOf(ack, panel.getInputStream().read(ack));
		}
	}

	/** The ACK is itself a DC-09 frame whose CRC and length cover the text from the quote to the CR. */
	static String checkedAck(byte[] ack) {
		String text = new String(ack, StandardCharsets.ISO_8859_1);
		// Ten bytes lie outside the checked text: LF, four CRC digits, four length digits and CR.
		// For "ACK"0001L0#1234[] with its quotes that leaves 18, written 0012.
		int crc = SIADC09Receiver.Calc_CrcSIA(ack, 9, ack.length - 10);
		assertEquals(String.format("%04X", crc), text.substring(1, 5), text);
		assertEquals(String.format("%04X", ack.length - 10), text.substring(5, 9), text);
		return text;
	}

	@Test
	@Order(3)
	void siaFramesOverUdpAndTcpAreAckedAndForwarded() throws Exception {
		// Contact ID qualifier 1 with event 130 reaches the centre as E130 in the Surgard frame,
		// with area 01 and zone 005.
		String ack = checkedAck(udp(frame("\"ADM-CID\"0001R0L0#1234[#1234|1130 01 005]")));
		assertTrue(ack.endsWith("\"ACK\"0001L0#1234[]\r"), ack);
		centreGets("5011 181234E13001005\u0014");

		ack = checkedAck(tcp(frame("\"SIA-DCS\"0002R0L0#1234[#1234|Nri1/BA501]")));
		assertTrue(ack.endsWith("\"ACK\"0002L0#1234[]\r"), ack);
		// The SIA zone 501 is written with four digits, as 0501.
		centreGets("S011 [#1234|NBA0501]\u0014");

		// an account of six digits comes back whole; a modifier other than r, t, p and i is skipped
		ack = checkedAck(udp(frame("\"SIA-DCS\"0005R0L0#123456[#123456|Nri1/da12-15/BA502]")));
		assertTrue(ack.endsWith("\"ACK\"0005L0#123456[]\r"), ack);
		centreGets("S011 [#123456|NBA0502]\u0014");
	}

	@Test
	@Order(8)
	void tcpConnectionIsClosedWhenThePanelHangsUp() throws Exception {
		// a collection also closes a socket that nothing holds; none falls due during the check
		System.gc();
		try (Socket panel = new Socket(InetAddress.getLoopbackAddress(), siaport)) {
			panel.setSoTimeout(1000);
			panel.shutdownOutput();
			// The program must close its side after the panel's shutdownOutput; no close within 1
			// s fails with SocketTimeoutException.
			assertEquals(-1, panel.getInputStream().read());
		}
	}

	static Cipher aes(int mode) throws Exception {
		// NoPadding takes only whole 16-byte blocks, which encrypted builds by padding.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(tool.toByteArray(KEY), "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}

	static String encrypted(String head, String data, int size) throws Exception {
		// Leading x characters fill data up to size; the 39-character data of the first encrypted
		// frame gets 9 of them, making 48, or three blocks.
		String plain = "x".repeat(size - data.length()) + data;
		byte[] secret = aes(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.ISO_8859_1));
		// The cipher text goes in the frame as upper-case hex after head, and the ACK comes back
		// over TCP.
		return checkedAck(tcp(frame(head + tool.tohexString(secret).toUpperCase())));
	}

	@Test
	@Order(4)
	void encryptedFrameIsDecryptedAndAnsweredEncrypted() throws Exception {
		String ack = encrypted("\"*ADM-CID\"0003R0L0#1234[", "|#1234|1130 02 007]_12:00:00,12-15-2026", 48);
		// The ACK keeps the star of an encrypted frame; its body after [ is hex cipher text up to
		// the CR.
		assertTrue(ack.contains("\"*ACK\"0003L0#1234["), ack);
		centreGets("5011 181234E13002007\u0014");

		// 128 bytes of cipher text, and an account of six digits
		String longer = encrypted("\"*ADM-CID\"0006R0L0#123456[", "|#123456|1130 02 008]_12:00:00,12-15-2026", 128);
		assertTrue(longer.contains("\"*ACK\"0006L0#123456["), longer);
		centreGets("5011 18123456E13002008\u0014");

		// From just after [ to just before the CR.
		String hex = ack.substring(ack.indexOf('[') + 1, ack.length() - 1);
		String answer = new String(aes(Cipher.DECRYPT_MODE).doFinal(tool.toByteArray(hex)), StandardCharsets.ISO_8859_1);
		// The decrypted answer is 32 bytes, two blocks: 11 lowercase letters or digits, then ] and
		// the timestamp.
		assertTrue(answer.matches("[a-z0-9]{11}\\]_\\d\\d:\\d\\d:\\d\\d,\\d\\d-\\d\\d-\\d{4}"), answer);
	}

	@Test
	@Order(5)
	void frameWithAWrongCrcGetsNoAck() throws Exception {
		byte[] bad = frame("\"ADM-CID\"0004R0L0#1234[#1234|1130 01 006]");
		// Flipping the first CRC digit leaves the body intact, so only the CRC check can fail.
		bad[1] = (byte) (bad[1] == '0' ? '1' : '0');
		assertNull(udp(bad));
		assertTrue(logShows("SIA DC09 CRC error", 3000), log());
	}

	@Test
	@Order(6)
	void cloudClientRetriesUntilTrustedThenForwardsEventsAndHeartbeats() throws Exception {
		// The truststore's name in the log shows that the client has already tried to connect and
		// failed.
		assertTrue(logShows("truststore.p12", 10000), log());
		// Importing the certificate creates the truststore; its password must be the one the
		// program opens it with.
		keytool("-importcert", "-noprompt", "-alias", "cloud", "-file", "testcloud.cer", "-keystore", "truststore.p12",
				"-storepass", "TRUSTSTORE_PASSWORD");
		// Waits up to 20 s for the client's next retry.
		session = cloud.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("{\"csid\":\"CS01\"}", in.readLine());

		PrintWriter out = new PrintWriter(session.getOutputStream(), true, StandardCharsets.UTF_8);
		// area 2 and zone 7 reach the centre as 02 and 007 in the Surgard frame.
		out.println("{\"subscriber\":\"5678\",\"event\":\"E130\",\"area\":2,\"zone\":7,\"lastLocation\":{\"latitude\":41.4,\"longitude\":2.2}}");
		centreGets("5011 185678E13002007\u0014");
		// The event's toJSON echo in the log also carries the lastLocation object.
		assertTrue(logShows("\"lastLocation\":{\"latitude\":41.4,\"longitude\":2.2}", 3000), log());
		out.println("{\"keepalive\":true}");
		// The keepalive sets the heartbeat flag, and the Surgard heartbeat frame follows on the
		// centre link.
		centreGets("101000           @    \u0014");
	}

	@Test
	@Order(7)
	void cloudClientConnectsAgainWhenTheSessionEnds() throws Exception {
		// Closing the session ends the client's read loop, after which the program opens a new
		// session.
		session.close();
		try (Socket again = cloud.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(again.getInputStream(), StandardCharsets.UTF_8));
			// The new session again starts with the csid line.
			assertEquals("{\"csid\":\"CS01\"}", in.readLine());
		}
	}
}
