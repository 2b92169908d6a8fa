/*
 * Each line read is parsed twice: org.json checks for the keepalive key, and Jackson maps any
 * other line onto a TEvent, which CSThread.AddEvent queues. setRemoteConnected(true) is called
 * only after the csid line has been written, and finally resets it, so CSThread sees the cloud as
 * up only while a session is reading.
 */
package ssl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrenor.server.models.TEvent;

import fenlarel.CSThread;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TLS client of the cloud service. It sends {"csid":...} and then reads one JSON object a line:
 * {"keepalive":...} asks CSThread for a heartbeat, any other line is an event for the queue.
 * The constructor serves one session: it returns when the cloud closes it, and throws
 * IOException when it cannot connect or the link fails.
 */
public class ClientJSON {

	// the truststore beside nuvacs.ini, holding the cloud's certificate
	public static final String TRUSTSTORE = "truststore.p12";

	private CSThread cssock;
	/**
	 * One mapper is reused for every event line of the session.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	public ClientJSON(String cloud, String csid, CSThread cssock, String trust) throws IOException {
		this.cssock = cssock;
		// cloud is host:port
		int colon = cloud.lastIndexOf(':');
		String host = cloud.substring(0, colon);
		int port = Integer.parseInt(cloud.substring(colon + 1));

		// The socket is closed however the session ends. The handshake runs before anything is
		// written, so a certificate not in the truststore fails here with an SSLException, which
		// is an IOException.
		try (SSLSocket socket = (SSLSocket) context(trust).getSocketFactory().createSocket(host, port)) {
			socket.startHandshake();
			System.out.println("Cloud connected to:" + cloud);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			// The csid line is the first thing the cloud reads, and autoflush on println sends it
			// at once.
			out.println(new JSONObject().put("csid", csid).toString());
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));

			cssock.setRemoteConnected(true);
			String line;
			// readLine returns null when the cloud closes its side, which ends the session without
			// an exception.
			while ((line = in.readLine()) != null) {
				receive(line);
			}
			System.out.println("Cloud closed the session");
		} finally {
			cssock.setRemoteConnected(false);
		}
	}

	private void receive(String line) {
		try {
			JSONObject js = new JSONObject(line);
			// A keepalive only sets the heartbeat flag and queues no event.
			if (js.has("keepalive")) {
				System.out.println("<= Cloud keepalive");
				cssock.setDoHeartbeat(true);
				return;
			}
			TEvent ev = mapper.readValue(line, TEvent.class);
			System.out.println("<= Cloud event:" + ev.toJSON());
			cssock.AddEvent(ev);
		} catch (JSONException | JsonProcessingException e) {
			// A bad line is logged and skipped, so one malformed object does not end the session;
			// socket errors still do.
			System.out.println("Cloud bad line:" + line + " " + e.getMessage());
		}
	}

	/**
	 * Trusts only the certificates of the truststore, opened with the password trust.
	 */
	private static SSLContext context(String trust) throws IOException {
		try (FileInputStream file = new FileInputStream(TRUSTSTORE)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			// A wrong password makes load throw IOException. If truststore.p12 does not exist,
			// FileInputStream throws FileNotFoundException first. Either leaves the constructor as
			// an IOException.
			store.load(file, trust.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			SSLContext ctx = SSLContext.getInstance("TLS");
			// No key managers are given, so the client offers no certificate of its own; a null
			// SecureRandom takes the default.
			ctx.init(null, tmf.getTrustManagers(), null);
			return ctx;
		} catch (GeneralSecurityException e) {
			throw new IOException("truststore " + TRUSTSTORE + ": " + e.getMessage(), e);
		}
	}
}
