// Stand-in for the centre's receiving software (not the real product): it takes the frames that
// NuvaCS forwards, prints each one with its control bytes shown, and answers each with ACK 0x06.
//   java stubs/CentreReceiver.java PORT         listens on PORT (host=127.0.0.1 in nuvacs.ini)
//   java stubs/CentreReceiver.java HOST PORT    connects to NuvaCS (host=SERVER in nuvacs.ini)
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalTime;

public class CentreReceiver {

	public static void main(String[] args) throws Exception {
		if (args.length == 1) {
			ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
			System.out.println("listening on " + args[0]);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
		while (true) {
			try {
				serve(new Socket(args[0], Integer.parseInt(args[1])));
			} catch (IOException e) {
				System.out.println("connect " + args[0] + ":" + args[1] + ": " + e.getMessage());
			}
			Thread.sleep(2000);
		}
	}

	// A frame ends with DC4 (SURGARD), CR (ADEMCO685) or the end of an XML document (ManitouXML).
	static void serve(Socket socket) {
		String peer = socket.getRemoteSocketAddress().toString();
		System.out.println(LocalTime.now() + " open " + peer);
		try (socket) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				frame.write(b);
				String text = frame.toString("UTF-8");
				if (b == 0x14 || b == '\r' || text.endsWith("</Signals>\n") || text.endsWith("</Heartbeat>\n")) {
					System.out.println(LocalTime.now() + " <= " + readable(text));
					frame.reset();
					out.write(0x06);
					out.flush();
				}
			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
		System.out.println(LocalTime.now() + " closed " + peer);
	}

	static String readable(String text) {
		StringBuilder res = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '\n') res.append("<LF>");
			else if (c == '\r') res.append("<CR>");
			else if (c == 0x14) res.append("<DC4>");
			else if (c < ' ') res.append(String.format("<%02X>", (int) c));
			else res.append(c);
		}
		return res.toString();
	}
}
