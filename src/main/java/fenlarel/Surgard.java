/*
 * Formats a TEvent as a Surgard-style Contact ID or SIA text line, or builds a heartbeat line, and
 * sends it through the shared CSsender. Callers call cfgSG and iniSG, then one To...Event method,
 * then sendSG. evString holds the built line between those calls.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.IOException;

import tools.tool;

public class Surgard 
{
	private String evString="",Line;
	private CSsender  sender;
	private boolean hasData=false;
	
	public Surgard()
	{
		  Line="011";

	}
	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	public void cfgSG(CSsender css)
	{
		sender=css;
	}

	/**
	 * An empty line falls back to the default receiver line "011".
	 */
	public void iniSG(String line) 
	{
		if (!line.isEmpty())Line=line;
		else Line="011";
		
	}
	/**
	 * With Line "011", subscriber "1234", event "E130", area 1 and zone 5, this builds "5011
	 * 181234E13001005 ". Zones above 999 are reset to 0 on the event itself, so they fit in three
	 * digits.
	 */
	public void ToSurgardCIDEvent( TEvent curev)
	{
		
		evString="5"+Line+ " ";//id
		evString=evString+"18";//type
		evString=evString+curev.getSubscriber();//subscriber
		evString=evString+curev.getevent();//event
		evString=evString+String.format("%02d",curev.getArea());
		if( curev.getZone()>999)curev.setZone(0);
		evString=evString+String.format("%03d",curev.getZone())+" ";
	}
	/**
	 * For example, Line "011", subscriber "1234", event "NBA", zone 7 and label "DOOR1" give "S011
	 * [#1234|NBA0007*'DOOR1'NM] ". The label is added only when it is usable, not numeric and
	 * longer than three characters.
	 */
	public void ToSurgardSIAEvent( TEvent curev)
	{
		
		evString="S"+Line+ " ";//id
		evString=evString+"[#";
		evString=evString+curev.getSubscriber();//subscriber
		evString=evString+"|";
		evString=evString+curev.getevent();//event
		if( curev.getZone()>9999)curev.setZone(0);
		evString=evString+String.format("%04d",curev.getZone());
		if(tool.isGoodString(curev.getZoneUserBeacon())&&
				!tool.isNumberString(curev.getZoneUserBeacon())&&curev.getZoneUserBeacon().length()>3)
				evString=evString+"*'"+curev.getZoneUserBeacon()+"'NM";

		evString=evString+"] ";

	}

	/**
	 * Both builders end with a space, so overwriting the last byte with 0x14 adds the terminator
	 * without losing content. A result of 1 or more counts as sent and clears hasData.
	 */
	public int sendSG() throws IOException
	{
		int result;
		byte[] String_Packet=evString.getBytes();
		// last byte is replaced by the 0x14 terminator
		String_Packet[String_Packet.length-1]=20;
		System.out.println("SEND CS:"+evString);

		result=sender.CSsend(String_Packet,String_Packet.length);
		if(result>=1)setHasData(false);
		return result;
	}
	
	public String getEvString() {
		return evString;
	}
	public void setEvString(String evString) {
		this.evString = evString;
	}
	public boolean isHasData() {
		return hasData;
	}
	/**
	 * With the default Line "011" the heartbeat starts "101000", and a Line shorter than two
	 * characters makes substring throw. The send result is returned unchanged, and CSThread treats
	 * -1 as a failed link.
	 */
	public int sendHeartBeat() 
	{
		//Heartbeat format
		//1 	- Control ID 
		//Line 	- first two characters of the line
		//000 	- Message Number
		//spaces
		//@ 	- Protocol
		//spaces, last byte replaced by the 0x14 terminator
		String sheartbeat="1"+Line.substring(0,2)+"000           @    d";
			int result;
			byte[] String_Packet=sheartbeat.getBytes();
			String_Packet[sheartbeat.length()-1]=20;
			System.out.println("SEND CS:"+sheartbeat);

			result=sender.CSsend(String_Packet, sheartbeat.length());
			if(result>=1)setHasData(false);
			return result;
		}
	
}
