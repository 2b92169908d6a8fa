/*
 * The constructor binds the port, keeps the CSThread and AES key and starts the thread itself, so
 * callers only construct it. run accepts connections forever and passes each socket, with the same
 * CSThread and key, to a new TcpSIADC09ServerThread.
 */
package receiver;

import fenlarel.CSThread;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on the SIA TCP port and hands each panel connection to a TcpSIADC09ServerThread of its
 * own.
 */
public class ServerTCP extends Thread {

	private ServerSocket	serverSocket;
	private CSThread		thread;
	private String			aesKey;

	public ServerTCP(CSThread th,String port,String aes) throws IOException {
		super("ServerTCP");
		thread = th;
		// A port in use throws BindException here, and the thread never starts.
		serverSocket = new ServerSocket(Integer.parseInt(port));
		aesKey = aes;
		System.out.println(" ***>>>SIA TCP SIADC09 Receiver START>>>>*** Listening on Port:"+port);
		start();
	}

	@Override
	public void run() {
		// An exception on one accept is printed and the loop goes on to the next connection.
		while(true){
			try {
				Socket socket = serverSocket.accept();
				System.out.println("SIA TCP connect from:"+socket.getRemoteSocketAddress());
				new TcpSIADC09ServerThread(thread,socket,aesKey);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
