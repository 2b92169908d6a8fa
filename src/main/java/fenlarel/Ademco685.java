/*
 * Builds one Ademco 685 frame per event in evString and writes it through the CSsender that cfg685
 * supplies, so cfg685 must run before any send. ini685 sets the receiver and line digits.
 * ToAdemco685CIDEvent fills evString and sets hasData, and send685 or sendHeartBeat clears hasData
 * once the sender reports at least one byte written.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.IOException;

/**
 * Ademco 685 Contact ID output: LF, receiver and line digits, account, 18, qualifier and event,
 * group, zone, CR.
 */
public class Ademco685 
{
	private String evString="",Line;
	private CSsender  sender;
	private boolean hasData=false;

	public Ademco685()
	{
		  Line="011";
	}
	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	public void cfg685(CSsender css)
	{
		sender=css;
	}

	/**
	 * An empty line falls back to "011", as in Surgard.
	 */
	public void ini685(String line) 
	{
		if (!line.isEmpty())Line=line;
		else Line="011";
	}
	/**
	 * For example, Line "011", subscriber "1234", event "E130", area 1 and zone 5 give
	 * "\n011 1234 18 E130 01 C005\r".
	 */
	public void ToAdemco685CIDEvent( TEvent curev)
	{
		evString="\n"+Line+" ";//receiver and line
		evString=evString+curev.getSubscriber()+" ";//account
		evString=evString+"18 ";//type
		evString=evString+curev.getevent()+" ";//qualifier and event
		evString=evString+String.format("%02d",curev.getArea())+" ";
		// A zone over 999 is reset to 0 on the event itself, so it fits the three digits after C;
		// for example, zone 1200 goes out as C000.
		if( curev.getZone()>999)curev.setZone(0);
		evString=evString+"C"+String.format("%03d",curev.getZone())+"\r";
		hasData=true;
	}

	public int send685() throws IOException
	{
		return send(evString);
	}

	/**
	 * Supervision frame: "\n" + Line + " OKAY @\r".
	 */
	public int sendHeartBeat() 
	{
		return send("\n"+Line+" OKAY @\r");
	}

	private int send(String frame)
	{
		int result;
		byte[] String_Packet=frame.getBytes();
		System.out.println("SEND CS:"+frame.trim());

		result=sender.CSsend(String_Packet,String_Packet.length);
		// On -1 hasData keeps its value, so a failed frame still counts as pending.
		if(result>=1)setHasData(false);
		return result;
	}
}
