/*
 * Stateless static helpers used by the receivers and elsewhere. They check strings, format
 * integers as hex in either byte order, and give a SHA-256 hex digest. They also take the hour or
 * date from an epoch in a time zone, and convert between hex text, bytes and ASCII nibbles.
 */
package tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

public class tool {


	public static boolean isGoodString(String str) {
		// A single space counts as not good, but longer runs of whitespace pass.
		if (str == null || str.isEmpty() || str.equals(" ")) return false;
		else return true;
	}

	public static boolean isNumberString(String str) {
		// An optional minus, digits and an optional fraction are accepted, so "+1" and "1." are
		// rejected.
		if (str == null || str.isEmpty()) return false;
		else return str.matches("-?\\d+(\\.\\d+)?");
	}
	
	public static byte Get_Mask(byte indx){
		byte	res = 0x01;
		// indx 3 gives 0x08, and indx 7 gives 0x80, which is negative as a byte.
		return (byte)(res<<indx);
	}

	public static String traceTime() {

		String hh = new SimpleDateFormat("HH:mm:ss.SSS").format(new java.util.Date());
		return(hh);
	}
	
	public static String LittleHexaString(int valint,int size){
		
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// For 0x1234 with size 2, the bytes are 34 12, giving "3412"; BigEndianHexaString gives
		// "1234".
		if(size==1){bb.put((byte)(valint&0xff));}
		else if(size==2){bb.putShort((short)valint);}
		else{bb.putInt(valint);}
		bb.position(0);
		String res = new String();
		for(int ii=0;ii<size;ii++){
			byte data = bb.get();
			res += String.format("%02x", data).toUpperCase();
		}
		return res;
	}
	public static String BigEndianHexaString(int valint,int size){
		
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.order(ByteOrder.BIG_ENDIAN);
		if(size==1){bb.put((byte)(valint&0xff));}
		else if(size==2){bb.putShort((short)valint);}
		else{bb.putInt(valint);}
		bb.position(0);
		String res = new String();
		for(int ii=0;ii<size;ii++){
			byte data = bb.get();
			res += String.format("%02x", data).toUpperCase();
		}
		return res;
	}

	public static String sha256(final String base) {
		try{
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			final byte[] hash = digest.digest(base.getBytes("UTF-8"));
			final StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < hash.length; i++) {
	            final String hex = Integer.toHexString(0xff & hash[i]);
	            // toHexString drops a leading zero, so padding keeps two digits per byte and 64
	            // characters in all.
	            if(hex.length() == 1) hexString.append('0');
	            hexString.append(hex);
	        }
	        return hexString.toString();
		} catch(final Exception ex){
			throw new RuntimeException(ex);
		}
	}
	public static String tohexString(byte[] a) {

		StringBuilder sb = new StringBuilder(a.length * 2);
		for (byte b : a)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
	
	public static int HourofDay(long epoch, String timeZone)
	{
		if (timeZone == null) timeZone = "UTC";
		// regarder si la date est en millisecondes ou secondes
		if (epoch < Integer.MAX_VALUE) epoch *= 1000;

		int offset = TimeZone.getTimeZone(timeZone).getOffset(epoch);
		// Reading the shifted time in the same zone cancels the offset. With epoch 0 in a +1h
		// zone, epoch becomes -3600000 and the calendar shows hour 0.
		epoch = epoch - offset;

		Calendar calendar = Calendar.getInstance();	
		calendar.setTimeZone(TimeZone.getTimeZone(timeZone));
		calendar.setTimeInMillis(epoch);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY); 
		return hourOfDay;
	}

	public static String StringDate(long epoch, String timeZone) {
		if (timeZone == null) timeZone = "UTC";
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

		// regarder si la date est en millisecondes ou secondes
		if (epoch < Integer.MAX_VALUE) epoch *= 1000;

		int offset = TimeZone.getTimeZone(timeZone).getOffset(epoch);
		// The same offset shift as in HourofDay applies before formatting as MM-dd-yyyy in the
		// zone.
		String createdAtHD = sdf.format(new Date(epoch - offset));
		return createdAtHD;
	}
	public static byte[] toByteArray(String s) {
		return DatatypeConverter.parseHexBinary(s);
	}
	public static byte toByte(String nibble2) {
		byte resb[] = DatatypeConverter.parseHexBinary(nibble2);
		// Only the first parsed byte is returned; an odd-length string makes parseHexBinary throw
		// IllegalArgumentException.
		byte res = resb[0];
		return res;
	}
	public static String purgeSpaces(String input) {
		if (input != null) {
			// Only trailing whitespace is removed; leading whitespace stays.
			String out = input.replaceAll("\\s+$","");
			return (out);
		}
		else return (null);
	}
	public static byte charToNibble(byte c)
	{
		if ('0' <= c && c <= '9') return (byte)(c - '0');
		else if ('a' <= c && c <= 'f') return (byte)(c - 'a' + 10);
		else if ('A' <= c && c <= 'F') return (byte)(c - 'A' + 10);
		else return 0;
	}
	public static byte NibbletoAscii(byte c)
	{
		if (0 <= c && c <= 9) return (byte)(c | 0x30);
		else return (byte)(c+55);
	}
}
