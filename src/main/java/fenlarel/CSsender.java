/*
 * Holds the one socket that setCSsock gives it and writes each whole frame to it, flushing at
 * once. Callers judge success only by the length or the -1 that CSsend returns.
 */
package fenlarel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes the frames of every protocol to the socket that CSThread.ConnectSocket hands it.
 */
public class CSsender 
{
	private Socket CSsock;

	public void setCSsock(Socket sock)
	{
		CSsock=sock;
	}

	/**
	 * Returns len when the bytes were written, and -1 when there is no socket or the write fails.
	 */
	public int CSsend(byte[] packet, int len)
	{
		if(CSsock==null)
		{
			System.out.println("CS send error: no socket");
			return -1;
		}
		try 
		{
			// The stream is fetched on every call, so a socket swapped in by setCSsock is used
			// from the next frame on.
			OutputStream out=CSsock.getOutputStream();
			out.write(packet,0,len);
			out.flush();
			return len;
		} 
		catch (IOException e) 
		{
			System.out.println("CS send error: "+e.getMessage());
			return -1;
		}
	}
}
