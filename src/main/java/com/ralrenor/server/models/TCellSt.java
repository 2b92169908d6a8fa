/*
 * Decodes a fixed 25-byte cell and SIM record from a ByteBuffer into text fields, or fills the
 * same fields from a JSONObject. Each binary value is kept as the string tool.tohexString returns
 * for its bytes. Both parse paths and Jackson go through the plain getters and setters, so the
 * class works as a simple holder.
 */
package com.ralrenor.server.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import tools.tool;

@JsonIgnoreProperties(ignoreUnknown = true)

public class TCellSt {
    private String mcc;
    private String mnc;
    private String imei;
    private String iccid;
    private String lac;
    private String cellid;
    
    /**
     * Reads the fields in a fixed order from the buffer's current position, consuming 1+2+7+10+2+3
     * = 25 bytes. With fewer than 25 bytes remaining, ByteBuffer.get throws
     * BufferUnderflowException partway through, and the fields read before that stay set.
     */
    public void parseFromByteBuffer(ByteBuffer bb,int len)
    {
        byte[] mnc=new byte[1];
        bb.get(mnc);
        String smnc=tool.tohexString(mnc);
        setMnc(smnc);
        
        byte[] mcc=new byte[2];
        bb.get(mcc);
        String smcc=tool.tohexString(mcc);
        // Keeps only the first three characters of the string built from the two bytes.
        smcc=smcc.substring(0,3);
        setMcc(smcc);

        byte[] IMEI=new byte[7];
        bb.get(IMEI);
        setImei(tool.tohexString(IMEI));
        
        byte[] ICCID=new byte[10];
        bb.get(ICCID);
        setIccid(tool.tohexString(ICCID));
        
        byte[] lac=new byte[2];
        bb.get(lac);
        setLac(tool.tohexString(lac));

        byte[] cellid=new byte[3];
        bb.get(cellid);
        setCellid(tool.tohexString(cellid));
        		
    }
	public String getMcc() {
		return mcc;
	}
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public String getMnc() {
		return mnc;
	}
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getLac() {
		return lac;
	}
	public void setLac(String lac) {
		this.lac = lac;
	}
	public String getCellid() {
		return cellid;
	}
	public void setCellid(String cellid) {
		this.cellid = cellid;
	}
	
	 /**
	  * Copies only the keys present in the object; an absent key leaves its field at its current
	  * value.
	  */
	 public void parseFromJSON(JSONObject js) throws JSONException 
	 {
		 if (js.has("mcc"))  this.setMcc(js.getString("mcc"));
 		 if (js.has("mnc"))  this.setMnc(js.getString("mnc"));
		 if (js.has("imei"))  this.setImei(js.getString("imei"));
		 if (js.has("lac"))  this.setLac(js.getString("lac"));
		 if (js.has("cellid"))  this.setCellid(js.getString("cellid"));
	 }
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
}
