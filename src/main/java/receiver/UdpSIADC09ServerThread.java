/*
 * Listens on a UDP port on its own thread and answers SIA datagrams. The constructor binds the
 * port and starts the thread, and run calls process in a loop until an exception escapes; it then
 * closes the socket and ends. Each process call blocks for one datagram and prints a timestamped
 * hex trace. It passes the received bytes to SIADC09Receiver.SiaParse and sends any non-null reply
 * back to the sender's address and port. Failures while tracing or parsing are caught inside
 * process, so only a receive failure stops the thread.
 */
package receiver;

import fenlarel.CSThread;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import tools.Sniffer;
import tools.tool;

public class UdpSIADC09ServerThread extends Thread {
	
	@Autowired
	private ApplicationContext applicationContext;
	private DatagramSocket		socket;
	private CSThread			thread;
	private String				aesKey;
	

	public UdpSIADC09ServerThread(CSThread th,String port,String aes) throws Exception {
		super("UdpSIADC09ServerThread");
		thread = th;
		// A non-numeric port throws NumberFormatException, and a port that cannot be bound makes
		// the constructor throw; in both cases the thread is never started.
		socket = new DatagramSocket(Integer.parseInt(port));
		aesKey = aes;
		System.out.println(" ***>>>SIA UDP SIADC09 Receiver START>>>>*** Listening on Port:"+port);
		start();
	}

	@Override
	public void run() {
		while(true){
			try {
				process();
			}catch (Exception e) {
				e.printStackTrace();
				socket.close();
				System.out.println("<<<<<< Exiting UDP SIADC09 Server Thread <<<<<<<<");
				interrupt();
				return ;
			}
		} 
	}

	private void process() throws Exception {
		
		// A fresh 4096-byte buffer is used for each datagram; a longer datagram is cut to 4096
		// bytes by receive.
		byte [] buf = new byte[1024*4];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		socket.receive(packet);
		
		String		hh = tool.traceTime();
		StringBuilder trace = new StringBuilder();
		try {

			byte []incoming = packet.getData();
			// getLength gives only the bytes received, so cnt, not the buffer size, bounds both
			// the trace and the parse.
			int cnt = packet.getLength();
			// trace incomming sia packet
			String packetIP = packet.getAddress().toString().substring(1);
			trace.append("\n" + hh + "SIA UDPRX:"+ packetIP + ":" + packet.getPort() + "<-, " + packet.getLength() + " bytes \n");	
			trace.append(Sniffer.SniffIncoming(incoming,0,cnt) +"\r\n");
			System.out.println(trace.toString());
			
			// analyze and do required actions			
			byte[] ack = SIADC09Receiver.SiaParse(incoming,cnt,aesKey,thread);
			if (ack!=null) {
				// The reply goes to the address and port the datagram came from.
				DatagramPacket ackdt = new DatagramPacket(ack,ack.length);
				ackdt.setAddress(packet.getAddress());
				ackdt.setPort(packet.getPort());
				try {
					socket.send(ackdt);
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("SIADC09 UDP ACK: " + Sniffer.SniffIncoming(ack,0,ack.length) +"\r\n");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			trace.append("\n KO DEBUG " + e.getMessage());				
		}

	}
}
