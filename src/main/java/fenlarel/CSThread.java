/*
 * Runs one thread per central-station link, draining a synchronized queue of TEvents and sending
 * them over TCP in ManitouXML, ADEMCO685 or Surgard form. It acts as a client, or as a listening
 * server when ip is SERVER. Other threads enqueue with AddEvent, steer the loop through
 * setRemoteConnected and setDoHeartbeat, and can watch isLastSent. Each run cycle sleeps 100 ms,
 * polls for incoming acknowledgements, may send a heartbeat, then sends or batches the head of the
 * queue. A failure drops the connection, and a later cycle reconnects through ConnectSocket, which
 * also hands the socket to the shared CSsender that every encoder writes through.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class CSThread extends Thread
{
	// heartbeat period in loop cycles
	private static int T_HEARTBEAT= 45;
	private String ip; 
	private String port;
	private String line;
	private int iport;
	/**
	 * Set when mode contains CLOSE: the link is closed while idle and reopened when events are
	 * queued.
	 */
	private boolean closesock=false;
	private boolean connected=false;
	private boolean doHeartbeat;
	private List <TEvent> evlist;
	private TEvent curev;
	private Socket CSsock;
	private String protocol;
	private ManitouXML xml;
	private Ademco685 ademco;
	private Surgard surgard;
	private ServerSocket serverSocket;
	/**
	 * Counts failed send attempts for the current event; more than five drops the connection.
	 */
	private int countTrySend;
	private CSsender sender=new CSsender();
	private boolean lastSent;
	private boolean remoteConnected; 
	
	char[] buffer = new char[2048];
	
	int cntheartbeat=0;

	/**
	 * In server mode this blocks in accept until a peer connects, creating the listening socket
	 * only when createserver is true, so reconnects reuse it. In client mode SO_LINGER is set to
	 * zero, so close resets the connection at once. A SocketException is logged and leaves
	 * connected false, while other IOExceptions propagate. Setting cntheartbeat to T_HEARTBEAT-5
	 * makes the first heartbeat due five cycles after connecting.
	 */
	public void ConnectSocket(boolean createserver) throws IOException
	{
		if(CSsock!=null) CSsock.close(); // release the dropped link before opening a new one
		if(getIp().equals("SERVER"))
		{
			if(createserver) serverSocket= new ServerSocket(iport);
			CSsock = serverSocket.accept();
			System.out.println("Server entry connect");
			connected=true;
		}
		else try {
			CSsock = new Socket(ip, iport);
			CSsock.setSoLinger(true, 0);
			System.out.println("Client connect");
			connected=true;
		} 
		catch (SocketException e) 
		{
			System.out.println(e.getMessage());
		}
		cntheartbeat=T_HEARTBEAT-5;
		sender.setCSsock(CSsock);
	}

	/**
	 * Waits at most 100 ms for data; on timeout, read throws SocketTimeoutException, which run
	 * ignores. Up to 2048 received characters are only logged, and end of stream (-1) is not
	 * treated as an error.
	 */
	void PollSocket(Socket socket) throws IOException, SocketTimeoutException, SocketException
	{

		socket.setSoTimeout(100);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		int charsRead = in.read(buffer);

		String message="";

		if(charsRead>=1)
		{
			message= new String(buffer).substring(0, charsRead);
			System.out.println("<= CS ack :" + message);
		}  
	}

	public CSThread(String ipp, String port, String protocol,String line,String mode)  throws UnknownHostException, IOException 
	{ 
		setIp(ipp);
		setPort(port);
		iport=Integer.parseInt(port);
		this.protocol=protocol;
		this.line=line;
		if(mode.contains("CLOSE")) this.closesock=true;
	
		ConnectSocket(true);

		if (CSsock==null) System.out.println("error creating client socket");
		else { 
			System.out.println("TCP-VCP connected to:"+ip+":"+this.port);

			if(this.closesock)
			{
				CSsock.close();
				connected=false;
				System.out.println("TCP-VCP closed");
			}
		}
		evlist=Collections.synchronizedList(new ArrayList <TEvent>());
		xml=new ManitouXML();
		ademco=new Ademco685();
		surgard=new Surgard();
		// Called only after every field is set, so run never sees a null queue or encoder.
		start();
	}
	public void AddEvent(TEvent ev)
	{
		evlist.add(ev);
		// Clears lastSent; it becomes true again when a send completes or fails with an exception.
		setLastSent(false);
	}
	public void run()
	{
	int success;
		while(true)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reset on each cycle; a -1 from polling or from a heartbeat sends this cycle to the
			// reconnect branch at the end.
			success=1;
			try 
			{
				if(connected) PollSocket(CSsock);
			}
			catch(SocketTimeoutException e){}
			catch (SocketException e1) { 	e1.printStackTrace();success=-1;}
			catch (IOException e) {	e.printStackTrace();success=-1;	} 
			
			
			// Fires only when the counter has reached T_HEARTBEAT, the link is up, and both
			// doHeartbeat and remoteConnected are set. doHeartbeat is cleared here, so another
			// heartbeat needs it set again.
			if(++cntheartbeat>=T_HEARTBEAT &&connected&&doHeartbeat&&isRemoteConnected()) //heartbeat
			{
				cntheartbeat=0;
				doHeartbeat=false;
				try 
				{
					CSsock.setSoTimeout(1000);
					if(protocol.equals("ManitouXML")) 
					{
						if(!closesock)
						{
							xml.cfgXML(sender);
							try {
								success=xml.sendHeartBeat();
							} catch (IOException e) {
								e.printStackTrace();success=-1;
							}
						}
						else
						{
							// In close mode the ManitouXML heartbeat slot closes the idle link
							// instead of sending anything.
							try {
								CSsock.close();
								System.out.println("TCP-VCP closed");
								connected=false;
							} catch (IOException e) {
								e.printStackTrace();
							}
							connected=false;
						}
					}
					else if(protocol.equals("ADEMCO685")) 
					{
						ademco.cfg685(sender);
						success=ademco.sendHeartBeat();
					}
					else
					{
						surgard.cfgSG(sender);
						success=surgard.sendHeartBeat();
					}

				} catch (SocketException e) {
					e.printStackTrace();
				}
			}

			// Sending runs when this cycle had no failure and the link is up, or in close mode,
			// where the link is opened on demand.
			if((success!=-1)&&(connected||closesock))
			{
				if(evlist.size()>0)
				{
					if(!connected) 
						try {
							ConnectSocket(false);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					
					// countTrySend restarts only for a fresh event, because curev is cleared after
					// each successful per-event send.
					if( curev==null) countTrySend=0; //new event set counter

					curev= evlist.get(0);
					if(protocol.equals("ManitouXML")) 
					{
					   	xml.cfgXML(sender);
						xml.iniXML(line,curev.getSubscriber());
						try {
							if(curev.getevent().charAt(0)=='N') xml.addXML(xml.ToManitouSIAEvent(curev,true));
							else xml.addXML(xml.ToManitouCIDEvent(curev,true));
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
	  					// ManitouXML appends each event to an XML batch and dequeues it at once;
	  					// the batch goes out once the queue is empty.
	  					evlist.remove(0);
					}
					else if(protocol.equals("ADEMCO685")) 
					{
						ademco.cfg685(sender);
					   	ademco.ini685(line);
						try {
							ademco.ToAdemco685CIDEvent(curev);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
								// The event stays queued until send685 returns a positive count.
								// On the sixth failure in a row the counter resets and the link is
								// dropped, so the next cycle reconnects.
								if( ( success=ademco.send685())>0)
								{
									setLastSent(true);
									evlist.remove(0);
									curev=null;
								}
								else 
								{
									if(++countTrySend>5)
									{
										countTrySend=0;
										connected=false;
									}
								}
							} catch (UnknownHostException e) {
								e.printStackTrace();
								setLastSent(true);
							} catch (IOException e) {
								// On an exception the event stays queued and lastSent is set true.
								e.printStackTrace();
								setLastSent(true);
							}
					}
					else if(protocol.equals("SURGARD")) 
					{
						surgard.cfgSG(sender);
					   	surgard.iniSG(line);
					   	// Codes starting with N or O go out in SIA form, and all others in Contact
					   	// ID form.
					   	if(curev.getevent().charAt(0)=='N' ||curev.getevent().charAt(0)=='O') surgard.ToSurgardSIAEvent(curev);
					   	else surgard.ToSurgardCIDEvent(curev);
						try {
								if( ( success=surgard.sendSG())>0)
								{
									setLastSent(true);
									evlist.remove(0);
									curev=null;
								}
								else 
								{
									if(++countTrySend>5)
									{
										countTrySend=0;
										connected=false;
									}
								}
							} 
							catch (IOException e) {
									setLastSent(true);
									e.printStackTrace();
							}
					}
					
				}
				else
				{
					// When the queue is empty and a batch is pending, the XML is closed and sent;
					// when not connected, the batch is only marked empty.
					if (protocol.equals("ManitouXML")&&xml.isHasData())
					{
					   	xml.endXml();
						try 
						{
							if(!connected) 
							{
								xml.setHasData(false);
							}
							else 
							{
								if((success=xml.sendXML())>0)
								{
									setLastSent(true);
									if(closesock)
									{
										CSsock.close();
										System.out.println("TCP-VCP closed");
										connected=false;
									}
								}
								else 
								{
									if(++countTrySend>5)
									{
										countTrySend=0;
										connected=false;
									}
								}
							}
						} catch (IOException e) 
						{
							setLastSent(true);
							e.printStackTrace();
						}
					}
				}
			}
			else 
			{
				// Reached after a failure, or while idle and disconnected in persistent mode.
				// Reconnection is tried only while remoteConnected is set, and in server mode it
				// blocks until a peer connects.
				connected=false;
				if(isRemoteConnected())
					try {
						ConnectSocket(false);
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}
	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isDoHeartbeat() {
		return doHeartbeat;
	}

	public void setDoHeartbeat(boolean doHeartbeat) {
		this.doHeartbeat = doHeartbeat;
	}

	public boolean isLastSent() {
		return lastSent;
	}

	public void setLastSent(boolean lastSent) {
		this.lastSent = lastSent;
	}

	public boolean isRemoteConnected() {
		return remoteConnected;
	}

	public void setRemoteConnected(boolean remoteConnected) {
		this.remoteConnected = remoteConnected;
	}
	
}
