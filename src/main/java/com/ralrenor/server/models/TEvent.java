/*
 * Carries one alarm event through the server: its source, code and description, area and zone,
 * timestamps, location, cell data and sensor readings, and it serializes itself to JSON with
 * Jackson. The event code can be set as text or built by getCID from a numeric type and a
 * new/restore flag. getZoneUserBeacon picks the best label for the zone from several fields in
 * turn. Fields marked NON_NULL are left out of the JSON while unset.
 */
package com.ralrenor.server.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import tools.tool;

@JsonIgnoreProperties(ignoreUnknown = true)

public class TEvent {
	private String id;
	private String SN;
	@JsonInclude(JsonInclude.Include.NON_NULL)
     private String devName;
	 private String AppId;
	 private String event;
	 private String eventDescription;
	 private String subscriber;
	 @JsonInclude(JsonInclude.Include.NON_NULL)
	 private String beacon;
	 @JsonInclude(JsonInclude.Include.NON_NULL)
	 private String mail;
	 private int Area;
	 private int Zone;
	 private String zoneUserBeacon;
	 private String company;
	 private String group;
	 private long createdAt;
	 private String createdAtHR;
	 private String createdAtISO8601;
	 private long receivedAt;
	 private String receivedAtHR;
	 private String receivedAtISO8601;
	 private String timeZone;
	 @JsonInclude(JsonInclude.Include.NON_NULL)
	 private GeoLocation lastLocation=new GeoLocation();
	 @JsonInclude(JsonInclude.Include.NON_NULL)
	 private TCellSt cellSt;
	 @JsonInclude(JsonInclude.Include.NON_NULL)
	 private List<String> sensor=new ArrayList<String>();
	 
	 public TEvent()
	 {
		 sensor.clear();
	 }
	 
	 public String getevent()
	 {
		 return event;
	 }
	 public String geteventDescription()
	 {
		 return eventDescription;
	 }
	 public String getdevName()
	 {
		 return devName;
	 }
	 public void setdevName(String s)
	 {
		 devName=s;
	 }
	 /**
	  * Masks type to its low 12 bits, formats them as three upper-case hex digits, and prefixes E
	  * when newrest is nonzero and R otherwise. For example, type 0x130 with newrest 1 gives
	  * "E130", and type 0x1ABC with newrest 0 gives "RABC".
	  */
	 public static String getCID(int type,int newrest)
	 {
		String res=String.format("%03x", (type&0x0FFF)).toUpperCase();
		if( newrest!=0) return "E"+res;
		else 			return "R"+res;
	 }
	 
	 public void setevent(String ci)
	 {
		 event=ci;
	 }
	 
	 /**
	  * Stores the code built by getCID; for example, (0x130, 0) becomes "R130".
	  */
	 public void setevent(int ievent,int newrestore)
	 {
		 event=getCID(ievent,newrestore);
	 }

	 public void seteventDescription(String ed)
	 {
		 eventDescription=ed;
	 }
	 
	 public String getSubscriber()
	 {
		 return subscriber;
	 }
	 public void setSusbscriber(String ci)
	 {
		 subscriber=ci;
	 }

	 public String getbeacon()
	 {
		 return beacon;
	 }
	 /**
	  * Stores the beacon upper-cased; a null argument throws NullPointerException from
	  * toUpperCase.
	  */
	 public void setbeacon(String ci)
	 {
		 beacon=ci.toUpperCase();
	 }
	 

	 public String getmail()
	 {
		 return mail;
	 }
	 public void setmail(String m)
	 {
		 mail=m;
	 }

	 public String getSN()
	 {
		 return SN;
	 }
	 public void setSN(String ci)
	 {
		 SN=ci;
	 }
	
	 public String getAppId()
	 {
		 return AppId;
	 }
	 public void setAppId(String app)
	 {
		 AppId=app;
	 }
	 
	public int getArea() {
		return Area;
	}
	public void setArea(int a) {
		this.Area = a;
	}
	public int getZone() {
		return Zone;
	}
	
	/**
	 * Returns the first usable label: zoneUserBeacon when tool.isGoodString accepts it, else
	 * beacon, else mail, else the zone number as decimal text. With the others null, Zone 12 gives
	 * "12".
	 */
	public String getZoneUserBeacon() {
		
		if(tool.isGoodString(zoneUserBeacon))
			return zoneUserBeacon;
		else if(beacon!=null)	return beacon;
		else if(mail!=null)	return mail;
		else return String.valueOf(Zone);
	}

	public void setZone(int z) {
		Zone = z;
	}
	public String gettimeZone() {
		return timeZone;
	}
	public void settimeZone(String t) {
		this.timeZone = t;
	}
	public long getcreatedAt() {
		return createdAt;
	}
	public void setcreatedAt(long t) {
		this.createdAt = t;
	}
	public long getreceivedAt() {
		return receivedAt;
	}
	public void setreceivedAt(long t) {
		this.receivedAt = t;
	}

	 public void setlastLocation(GeoLocation geo)
	 {
		 lastLocation=geo;
	 }
	 public GeoLocation getlastLocation()
	 {
		 return this.lastLocation;
	 }

	 public void setSensor(List<String> s)
	 {
		 sensor=s;
	 }
	 public List<String> getSensor()
	 {
		 return sensor;
	 }
	 /**
	  * Gives bounds-checked access: a null list, or an index at or past the end, yields an empty
	  * string, so callers can read fixed positions without checking the size.
	  */
	 public String getsensor(int ind)
	 {
		 if(sensor==null || sensor.size()<=ind) return "";
		 return sensor.get(ind);
	 }
	 public String getcompany() {
			return company;
		}
		public void setcompany(String c) {
			this.company = c;
			
		}


		public String getgroup() {
			return group;
		}
		public void setgroup(String g) {
			this.group = g;
		}
		
  		public String toJSON() throws JsonProcessingException
 		{
 			ObjectMapper mapper = new ObjectMapper();
 			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
 			mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

 		    String json =mapper.writeValueAsString(this);
 		    return json;
 	  	}

		

		public void setSubscriber(String subscriber) {
			this.subscriber = subscriber;
		}

		public String getCreatedAtHR() {
			return createdAtHR;
		}

		public void setCreatedAtHR(String createdAtHR) {
			this.createdAtHR = createdAtHR;
		}

		public void setZoneUserBeacon(String zoneUserBeacon) {
			this.zoneUserBeacon = zoneUserBeacon;
		}

		public String getReceivedAtHR() {
			return receivedAtHR;
		}

		public void setReceivedAtHR(String receivedAtHR) {
			this.receivedAtHR = receivedAtHR;
		}

		public String getCreatedAtISO8601() {
			return createdAtISO8601;
		}

		public void setCreatedAtISO8601(String createdAtISO8601) {
			this.createdAtISO8601 = createdAtISO8601;
		}
}
