/*
 * Serves one accepted TCP connection on its own thread. The constructor sets a read timeout and
 * starts the thread, and run calls process in a loop until any exception escapes; it then closes
 * the socket and ends. Each process call reads up to 512 bytes and prints a timestamped hex trace
 * with the sender address and port. It passes the bytes, the key and the CSThread to
 * SIADC09Receiver.SiaParse and writes back any non-null reply. Parse errors are caught inside
 * process, so the connection stays open; end of stream, timeout or read failure ends the thread.
 */
package receiver;

import fenlarel.CSThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import tools.Sniffer;
import tools.tool;

public class TcpSIADC09ServerThread extends Thread {

	@Autowired
	private ApplicationContext applicationContext;
	private Socket socket;
	private CSThread	thread;
	private String		aesKey;
	

	public TcpSIADC09ServerThread(CSThread th,Socket sock,String aes) throws Exception {
		super("TcpSIADC09ServerThread");
		thread = th;
		socket = sock;
		// 1000 * 60 * 10 = 600000 ms, so a read that waits ten minutes throws
		// SocketTimeoutException, which run treats like any other failure by closing the
		// connection.
		socket.setSoTimeout(1000 * 60 * 10);
		aesKey = aes;
		// All fields are assigned before start, so run sees them set.
		start();
	}

	@Override
	public void run() {
		while(true){
			try {
				process();
			}catch (Exception e) {
				e.printStackTrace();
				try { socket.close(); } catch (IOException ce) { ce.printStackTrace(); }
				System.out.println("<<<<<< Exiting TCP SIADC09 Server Thread <<<<<<<<");
				interrupt();
				return ;
			}
		} 
	}

	private void process() throws Exception {
		
		byte []		incoming = new byte[512];
		String		hh = tool.traceTime();
		StringBuilder trace = new StringBuilder();

		InputStream	inStream = socket.getInputStream();
		// The bytes from each read are parsed as a unit, with no framing across reads.
		int cnt = inStream.read(incoming, 0, incoming.length);
		// read returns -1 at end of stream, and throwing here makes run close the socket and stop.
		if (cnt < 0) throw new Exception();
		
		// trace incomming sia packet
		String packetIP = socket.getInetAddress().toString().substring(1);
		trace.append("\n" + hh + "SIA TCPRX:"+ packetIP + ":" + socket.getPort() + "<-, " + cnt + " bytes \n");	
		trace.append(Sniffer.SniffIncoming(incoming,0,cnt));
		System.out.println(trace.toString());

		// analyze and do required actions
		try {
			byte[] ack = SIADC09Receiver.SiaParse(incoming,cnt,aesKey,thread);
			if (ack!=null) {
				socket.getOutputStream().write(ack);
				System.out.println("SIADC09 TCP ACK: " + Sniffer.SniffIncoming(ack,0,ack.length) +"\r\n");		
			}
		} catch (Exception e) {
			e.printStackTrace();
			trace.append("\n KO DEBUG " + e.getMessage());				
		}

	}
}
