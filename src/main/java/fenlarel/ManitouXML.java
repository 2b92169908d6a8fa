/*
 * Gathers the Signal elements of a batch in signals and wraps them into one document for the
 * CSsender given by cfgXML. Per batch, the caller runs iniXML, then ToManitouCIDEvent or
 * ToManitouSIAEvent and addXML for each event, then endXml and sendXML. hasData marks a batch not
 * yet delivered, so iniXML keeps the gathered signals until sendXML succeeds. Heartbeats go out
 * separately and touch none of this state.
 */
package fenlarel;

import com.ralrenor.server.models.TEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import tools.tool;

/**
 * ManitouXML output: every event of a batch becomes one Signal element of a single document,
 * which is sent once the queue is empty.
 */
public class ManitouXML 
{
	private static final String HEADER="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	/**
	 * One Signal per line; it is cleared only in iniXML, and only while no batch is pending.
	 */
	private StringBuilder signals=new StringBuilder();
	private String document="",Line="011",Subscriber="";
	private CSsender  sender;
	private boolean hasData=false;

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
	public boolean isHasData() {
		return hasData;
	}
	public void cfgXML(CSsender css)
	{
		sender=css;
	}

	/**
	 * Called before each event. A new document starts only when the last one was sent or dropped,
	 * so the signals of a batch stay together. An empty line falls back to "011".
	 */
	public void iniXML(String line,String subscriber) 
	{
		if (!line.isEmpty())Line=line;
		else Line="011";
		Subscriber=subscriber;
		// Line and Subscriber are replaced on every call, so each Signal carries the values set
		// just before it was built.
		if(!hasData) signals.setLength(0);
	}
	/**
	 * With text, the beacon or mail name is added when the event has one.
	 */
	public String ToManitouCIDEvent( TEvent curev,boolean text)
	{
		String name=curev.getZoneUserBeacon();
		// With text false, or a numeric name, the Signal gets no Text element.
		return signal(curev, text&&!tool.isNumberString(name) ? name : null);
	}
	/**
	 * With text, the zone or user text is added.
	 */
	public String ToManitouSIAEvent( TEvent curev,boolean text)
	{
		return signal(curev, text ? curev.getZoneUserBeacon() : null);
	}
	private String signal(TEvent curev,String text)
	{
		String sig="<Signal><Line>"+escape(Line)+"</Line>";
		sig=sig+"<Account>"+escape(Subscriber)+"</Account>";
		sig=sig+"<Event>"+escape(curev.getevent())+"</Event>";
		sig=sig+"<Area>"+curev.getArea()+"</Area>";
		sig=sig+"<Zone>"+curev.getZone()+"</Zone>";
		if(text!=null) sig=sig+"<Text>"+escape(text)+"</Text>";
		return sig+"</Signal>";
	}
	private static String escape(String s)
	{
		// & is replaced first so the entities made by the later replacements are not escaped
		// twice; for example, a<b becomes a&lt;b.
		return String.valueOf(s).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
	public void addXML(String signal)
	{
		signals.append(signal).append("\n");
		hasData=true;
	}
	/**
	 * Closes the document of the batch. It can be called again after a failed send.
	 */
	public void endXml()
	{
		// Rebuilt from every signal gathered so far, so after a failed send the next call also
		// includes signals added since.
		document=HEADER+"<Signals>\n"+signals+"</Signals>\n";
	}
	public int sendXML() throws IOException
	{
		int result=send(document);
		// A failed send leaves hasData true, so the next iniXML adds to the batch instead of
		// clearing it.
		if(result>=1)setHasData(false);
		return result;
	}
	/**
	 * A heartbeat is a document of its own; a batch still open is kept.
	 */
	public int sendHeartBeat() throws IOException
	{
		// Sent directly, leaving signals, document and hasData as they were.
		return send(HEADER+"<Heartbeat><Line>"+escape(Line)+"</Line></Heartbeat>\n");
	}
	private int send(String doc)
	{
		byte[] String_Packet=doc.getBytes(StandardCharsets.UTF_8);
		System.out.println("SEND CS:"+doc);
		return sender.CSsend(String_Packet,String_Packet.length);
	}
}
