// Stand-in for the cloud service (not the real service): a TLS server that accepts NuvaCS,
// prints the csid it sends, then sends it the events given to this program, one JSON object a
// line, and {"keepalive":true} every 5 seconds. Make its key first with stubs/make-keys.sh.
//   java stubs/CloudService.java PORT [EVENTS_FILE]    events from the file, else from standard input
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudService {

	static final char[] PASSWORD = "cloudstub".toCharArray();

	public static void main(String[] args) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("stubs/cloud.p12"), PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		ServerSocket server = ctx.getServerSocketFactory().createServerSocket(Integer.parseInt(args[0]));
		System.out.println("listening on " + args[0]);

		// events wait here until a session takes them
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		BufferedReader input = new BufferedReader(args.length > 1 ? new FileReader(args[1]) : new InputStreamReader(System.in));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = input.readLine()) != null;)
					if (!line.isBlank()) events.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();

		while (true) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				System.out.println(LocalTime.now() + " client " + socket.getRemoteSocketAddress() + " says " + in.readLine());
				long keepalive = System.currentTimeMillis();
				while (!out.checkError()) {
					String event = events.poll(1, TimeUnit.SECONDS);
					if (event != null) {
						out.println(event);
						System.out.println(LocalTime.now() + " => " + event);
					}
					if (System.currentTimeMillis() - keepalive >= 5000) {
						out.println("{\"keepalive\":true}");
						keepalive = System.currentTimeMillis();
					}
				}
				System.out.println(LocalTime.now() + " client gone");
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}
}
