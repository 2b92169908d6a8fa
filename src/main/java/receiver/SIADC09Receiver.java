/*
 * Parses incoming SIA DC-09 alarm frames, records the events they carry and builds the
 * acknowledgement frame to send back. SiaParse takes a raw frame, which may be Base64 wrapped, and
 * checks its CRC-16 with Calc_CrcSIA. When the message id starts with '*' it decrypts the AES-CBC
 * body, then walks the text with a ByteBuffer to pull out sequence, account, event code, area and
 * zone, and hands a TEvent to the CSThread. It then calls SIADC09FormatAck or
 * SIADC09FormatCryptAck, which rebuild the header, recompute the CRC with the same routine and
 * return the bytes; the key string given to SiaParse is passed on unchanged, so the encrypted ack
 * uses the same key.
 */
package receiver;

import com.ralrenor.server.models.TEvent;

import fenlarel.CSThread;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

import tools.tool;

/**
 * Holds only static methods and no fields, so calls share nothing but the byte arrays passed
 * between them.
 */
public class SIADC09Receiver {

    /**
     * Runs a bitwise reflected CRC-16 with start value 0 over trame[off..off+len-1]; the caller
     * picks the range, and both parsing and ack building start it at the opening quote. Example:
     * the single byte 0x01 gives 0xC0C1.
     */
    public static int Calc_CrcSIA( byte []trame, int off, int len)
    {
        /* CRC-16 (polynomial 0xA001, reflected) over len bytes starting at off */
        int crc = 0x0000;
        for (int i = 0; i < len; i++)
        {
            byte temp = trame[i+off];
            for (int j = 0; j < 8; j++)
            {
                temp ^= (byte)(crc & 0x0001);
                crc >>= 1;

                if ((temp & 0x0001) != 0)
                    crc ^= 0xA001;

                // temp is a byte, so this shift is arithmetic on negative values; that is harmless
                // because bit 0 is the only bit tested and after j shifts it still holds the
                // input's bit j.
                temp >>= 1;
            }
        }
        // The value never grows past 16 bits, so the mask only pins the range 0..0xFFFF for
        // callers that split it into two bytes.
        crc = crc & 0x0000FFFF;
        return crc;
    }

    /**
     * Returns the ack frame to send, or null when the frame is rejected, is an ACK/NAK, or has an
     * unknown id. txt is rewritten in place (Base64 decode, CRC bytes, decrypted body), so the
     * caller's buffer does not keep the received bytes; cnt is the number of valid bytes in txt.
     */
    public static byte[] SiaParse(byte []txt, int cnt,String aeskey, CSThread TS )
    {
        TEvent e;
        boolean IgnoreCrcAndAck = false;
        // Index of the opening quote of the message id: 7 when the CRC is two binary bytes after
        // the LF, 9 when a quote sits at index 9 because the CRC is four hex digits.
        int posQuote=7;
        char c;
        // Verify we have a valid packet
        if (txt[0] != '\n')
        {
            // A first byte that is neither LF nor printable means no usable frame; any other
            // printable first byte is taken as Base64 text.
            if (txt[0] <= ' ' )
                return null;
            Base64 decoder;
            decoder = new Base64();
            byte [] sia = decoder.decode(txt ); // binary encrypted sia
            // The decoded bytes must themselves start with LF; they then replace the start of txt,
            // and cnt, so the rest of the method treats them as the received frame.
            if( sia[0] != '\n' )
                return null;
            for( int i=0; i < sia.length; i++)
                txt[i] = sia[i];
            cnt = sia.length;
        }
        // Determine the position of the opening quote of the packet
        if (txt[9] == '"')
            posQuote = 9;
        // Insure that the CRC calculated for this packet is valid
        int crc = Calc_CrcSIA (txt, posQuote, cnt - (posQuote + 1));
        // Split into high and low byte to match the two CRC bytes at txt[1] and txt[2]; both sides
        // are signed bytes, so the comparison is exact.
        byte cr1 = (byte)(crc >> 8);
        byte cr2 = (byte)(crc & 0x00FF);
        if( posQuote == 9)
        {
            // Hex CRC form: the four ASCII hex digits at indexes 1..4 are packed into two bytes at
            // 1 and 2, e.g. "C0C1" becomes 0xC0, 0xC1, so the check below works for both forms.
            // Bytes 3 and 4 keep their digits.
            txt[1] =(byte)(tool.charToNibble(txt[1]) << 4 | tool.charToNibble(txt[2]));
            txt[2] =(byte)(tool.charToNibble(txt[3]) << 4 | tool.charToNibble(txt[4]));
        }
        // The CRC covers from the opening quote to the byte before the last, so the trailing
        // terminator lies outside it.
        if (((cr1 != txt[1]) || (cr2 != txt[2])) && !IgnoreCrcAndAck)
        {
            System.out.println(  "SIA DC09 CRC error" );
            return null; // invalid packet is ignored
        }
        boolean crypted=false;
        // Valid packet found

        if( txt[posQuote+1] == '*' ) // encrypted SIA packet
        {
            crypted=true;
            // The scan starts after the quote and stops at the first '['; if none is found the
            // body stays as received and is parsed as plain text.
            int s= posQuote+1;
            // Find the '[' that starts the hex encoded cipher text
            while( s < cnt )
            {
                if( txt[s] != '[' )
                {
                    s++;
                    continue;
                }
                s++;
                // len counts the hex characters between the '[' and the last byte of the frame;
                // len >> 1 is the binary length, e.g. 64 hex characters give 32 bytes.
                int len = cnt - 1 - s;
                byte h,l;
                int j = s;
                // Packing runs in place: byte i is written at s+i while its digits are read from
                // s+2i and s+2i+1, which are never behind the write position, so no unread digit
                // is overwritten.
                for ( int i=0; i < len >> 1; i++) {
                    h = (byte)((tool.charToNibble(txt[j]))<<4);
                    l= tool.charToNibble(txt[j+1]);
                    txt[s+i]= (byte)(h | l);
                    j+=2;
                }

                // decrypt the binary cipher text in place
                byte[] aesKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // A 32-character key is read as 16 hex bytes; any other key string is used as its
                // raw bytes, and a length AES does not accept fails in init and returns null.
                if( aeskey.length() == 32) {
                    int ii = 0;
                    for (int k=0; k < aeskey.length(); k+=2){
                        aesKey[ii] = Integer.valueOf(aeskey.substring(k, k+2), 16).byteValue() ;
                        ii++;
                    }
                }
                else
                    aesKey = aeskey.getBytes();
                SecretKey key = new SecretKeySpec( aesKey, "AES");
                Cipher cipher = null;
                try {
                    // With no padding, the cipher text length must be a whole number of 16-byte
                    // blocks; otherwise doFinal throws IllegalBlockSizeException and the frame is
                    // dropped.
                    cipher = Cipher.getInstance("AES/CBC/NOPADDING");

                    try {
                        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

                        try {
                            // Plain text overwrites the packed cipher text starting at s, so the
                            // parser below reads the decrypted body at the same position; hex
                            // digits beyond s + len/2 stay in the buffer.
                            cipher.doFinal( txt, s, len >> 1, txt, s);

                        } catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e1) {
                            e1.printStackTrace();
                            return null;
                        }
                    } catch (InvalidKeyException | InvalidAlgorithmParameterException e1) {
                        e1.printStackTrace();
                        return null;
                    }

                } catch (NoSuchAlgorithmException | NoSuchPaddingException e1) {
                    e1.printStackTrace();
                    return null;
                }
                // Only the block after the first '[' is decrypted.
                break;
            }
            // Prints the whole buffer, including any bytes past cnt.
            String s2=new String(txt, StandardCharsets.UTF_8);
            System.out.println("SIA TEXT : " + s2);
        }

        // Reading restarts at index 0 and re-walks the header whose CRC was already checked; the
        // view ends at cnt.
        ByteBuffer bb = ByteBuffer.wrap(txt, 0 ,cnt);

        bb.get(); // LF

        // getChar consumes the two CRC bytes; the value itself is not used here.
        bb.getChar(); // CRC

        if( posQuote == 9) {
            bb.getChar(); // rest of the hex encoded CRC
        }
        String plen="";
        // The four-character length field is consumed only to move past it.
        plen += (char)bb.get();
        plen += (char)bb.get();
        plen += (char)bb.get();
        plen += (char)bb.get();

        // 0x22 is the double quote; a frame without it at this spot is rejected.
        char cometes = (char) bb.get(); // "
        if(cometes != 0x22) return null;
        String id = "";
        // The message id is everything up to the closing quote, e.g. ADM-CID, or *ADM-CID when
        // encrypted.
        while((cometes = (char) bb.get() ) != 0x22){
            id += cometes;
        }
        String seq="",subscriber="";
        String evcode="";
        String num="";
        String aliasNum="";
        String area="";
        String appid="";
        String SN="";

        // The sequence number is the four characters right after the id and is echoed in the ack.
        seq += (char)bb.get();
        seq += (char)bb.get();
        seq += (char)bb.get();
        seq += (char)bb.get();

        // Find start of subscriber
        while( (c=(char) bb.get()) != '#') {
            // Everything before '#' is skipped; reaching the end first rejects the frame.
            if( bb.remaining() == 0 )
                return null;
        }

        // The account is the text from '#' up to the '[' that opens the data block.
        while( (c=(char) bb.get()) != '[') {
            subscriber += c;
            if( bb.remaining() == 0 )
                return null;
        }

        // Contact ID body, e.g. [#1234|1401 01 015]: after the '|' come the event code, area and
        // zone separated by spaces, here "1401", "01" and "015".
        if( id.contains("ADM-CID"))
        {
            // skip account number up to '|'
            while( (c=(char) bb.get()) != '|')
            {
                if( bb.remaining() == 0 )
                    return null;
            }

            // Encrypted frames carry one more '|'-terminated field before the event code, so a
            // second skip is needed.
            if( id.contains("*"))
            {
                // skip up to the next '|'
                while( (c=(char) bb.get()) != '|')
                {
                    if( bb.remaining() == 0 )
                        return null;
                }
            }
            // Each field loop stops on its separator; the separator is consumed and not stored.
            while( (c=(char) bb.get()) != ' ')
            {
                evcode +=c;
	            if( bb.remaining() == 0 )
                    return null;
            }

            while( (c=(char) bb.get()) != ' ') {
                area += c;
	            if( bb.remaining() == 0 )
                    return null;
            }

            while( (c=(char) bb.get()) != ']')
            {
                num +=c;
	            if( bb.remaining() == 0 )
                    return null;
            }

            // An optional trailing block starting with "[M" carries an application id and a serial
            // number.
            c = (char) bb.get();
            if( c == '[') {
                c = (char) bb.get(); // AppId
                if (c == 'M') {
                    String appId1="";
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appid="";
                    // The four characters are stored with their two pairs swapped: "abcd" becomes
                    // "cdab".
                    appid+=appId1.charAt(2);
                    appid+=appId1.charAt(3);
                    appid+=appId1.charAt(0);
                    appid+=appId1.charAt(1);

                    // Only read when at least eight bytes remain; the eight characters are stored
                    // in reverse pair order, "12345678" becoming "78563412".
                    if( bb.remaining() >= 8 ) {
                        String SN1="";
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN="";
                        SN+=SN1.charAt(6);
                        SN+=SN1.charAt(7);
                        SN+=SN1.charAt(4);
                        SN+=SN1.charAt(5);
                        SN+=SN1.charAt(2);
                        SN+=SN1.charAt(3);
                        SN+=SN1.charAt(0);
                        SN+=SN1.charAt(1);
                    }
                }
            }
            e=new TEvent();
            e.setevent(evcode);
            e.setSN("");
            e.setAppId("");
            e.setSubscriber(subscriber);
            // A non-numeric zone leaves the zone unset instead of failing.
            if( tool.isNumberString(num) ) {
                e.setZone(Integer.parseInt(num));
            }
            e.setSensor(null);
            e.setlastLocation(null);
            // Area is parsed without a check, so it has to be digits here.
            e.setArea(Integer.parseInt(area));
            e.setSN(SN);
            e.setAppId(appid);
            // Check if it is return to normal audible
            if( (e.getevent().charAt(0) == '1') || (e.getevent().charAt(0) == 'E') )
                e.setevent('E' + e.getevent().substring(1,4));
            else
                e.setevent('R'+e.getevent().substring(1,4));

            // By now the code's first character has been mapped: '1' or 'E' gives 'E', anything
            // else 'R', keeping characters 1 to 3, e.g. 1401 becomes E401 and 3401 becomes R401,
            // so the code needs at least four characters. E60C is then stored as E602.
            if( e.getevent().equals("E60C"))
                e.setevent("E602");
            // E60B and E610 are acknowledged but never passed to TS.
            if( !e.getevent().equals("E60B") && !e.getevent().equals("E610"))
                TS.AddEvent(e);

            // Return ACK or NULL packet
            if( crypted )
                return SIADC09FormatCryptAck( subscriber,seq, aeskey,posQuote );
            // The ack gets posQuote so its CRC form matches the received one; an encrypted frame
            // gets an encrypted ack.
            return SIADC09FormatAck( subscriber,seq, posQuote );
        }
        // A NULL message has no event fields: everything up to ']' is skipped and only the
        // optional [M...] block is read.
        if( id.contains("NULL"))
        {
            // skip address up to ']'

            while( (c=(char) bb.get()) != ']')
            {
                if( bb.remaining() == 0 )
                    return null;
            }

            c = (char) bb.get();
            if( c == '[') {
                c = (char) bb.get(); // AppId
                if (c == 'M') {
                    String appId1="";
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appid="";
                    appid+=appId1.charAt(2);
                    appid+=appId1.charAt(3);
                    appid+=appId1.charAt(0);
                    appid+=appId1.charAt(1);

                    if( bb.remaining() >= 8 ) {
                        String SN1="";
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN="";
                        SN+=SN1.charAt(6);
                        SN+=SN1.charAt(7);
                        SN+=SN1.charAt(4);
                        SN+=SN1.charAt(5);
                        SN+=SN1.charAt(2);
                        SN+=SN1.charAt(3);
                        SN+=SN1.charAt(0);
                        SN+=SN1.charAt(1);
                    }
                }
            }
            e=new TEvent();
            e.setevent("E610");
            e.setSN("");
            e.setAppId("");
            e.setSubscriber(subscriber);
            e.setZone(0);
            e.setSensor(null);
            e.setlastLocation(null);
            e.setArea(0);
            e.setSN(SN);
            e.setAppId(appid);
            if( e.getevent().charAt(0) == '1' )
                e.setevent('E' + e.getevent().substring(1,4));
            else
                e.setevent('R' + e.getevent().substring(1,4));
            // Return ACK packet
            if( crypted )
                return SIADC09FormatCryptAck( subscriber,seq, aeskey,posQuote );
            // A NULL message is answered with the same kind of ack as an event.
            return SIADC09FormatAck( subscriber,seq,posQuote );

        }
        // SIA body: after the '|' fields the event code is built from letters, with optional
        // lowercase modifiers first, followed by zone digits, e.g. |NBA001] gives code "NBA" and
        // zone "001".
        if( id.contains("SIA"))
        {
            // skip one character, then up to '|'
            c = (char) bb.get();
            while( (c=(char) bb.get()) != '|')
            {
                if( bb.remaining() == 0 )
                    return null;
            }

            if( id.contains("*")) {
                // skip up to the next '|'
                while( (c=(char) bb.get()) != '|') {
                    if( bb.remaining() == 0 )
                        return null;
                }
            }

            // The first character after the '|' fields always starts the event code, whether or
            // not it is a letter.
            evcode ="";
            evcode += (char)bb.get();

            c = (char) bb.get();
            // Lowercase letters introduce modifiers; each branch leaves c on the character after
            // the modifier so the loop can test for another one.
            while( Character.isLetter(c) && Character.isLowerCase(c))
            {
                // Area modifier: the character right after 'r' is passed over, then the digits up
                // to '/' are kept in area.
                if( c == 'r') // Area number
                {
                    c = (char) bb.get();
                    do {
                        c = (char) bb.get();
                        if( bb.remaining() == 0 )
                            return null;
                        if( Character.isDigit(c))
                            area += c;
                    } while (c != '/');
                    c = (char) bb.get();
                }
                else if( c != 'i') { // Date and Time (t, p) or any other modifier: skip up to '/'
                    // The modifier's content is discarded up to the closing '/', and the following
                    // character starts the next test.
                    while( (c = (char) bb.get()) != '/') {
                        if( bb.remaining() == 0 )
                            return null;
                    }
                    c = (char) bb.get();
                }
                else if( c == 'i') {
                    // For 'i' one character is passed over, then digits go into num; c ends on the
                    // first non-digit, which the outer loop then tests.
                    c = (char) bb.get();
                    while( Character.isDigit(c = (char) bb.get()) ) {
                        num += c;
                        if( bb.remaining() == 0 )
                            return null;
                    }
                }
            }

            // Uppercase letters extend the event code, e.g. N followed by BA gives NBA.
            while( Character.isLetter(c) ) {
                evcode += c;
                if( bb.remaining() == 0 )
                    return null;
                c = (char) bb.get();
            }
            // Digits after the code are the zone, appended after any digits already taken by an
            // 'i' modifier.
            while( Character.isDigit(c) ) {
                num += c;
                if( bb.remaining() == 0 )
                    return null;
                c = (char) bb.get();
            }

            // A "*'" pair marks an alias, read up to a '/', '|', quote or any other
            // non-alphanumeric character.
            if( c == '*')
            {
                c = (char) bb.get();
                if( c == '\'')
                {
                    do
                    {
                        c=(char) bb.get();
                        if( c == '/' || c== '|' || c=='\''
                                || (!Character.isLetter(c) && !Character.isDigit(c)) )
                            break;
                        aliasNum += c;
                    }while( true );

                }
            }
            // Whatever is left of the data block is skipped up to its ']'.
            while( c != ']'){
                if( bb.remaining() == 0 )
                    return null;
                c = (char) bb.get();
            }

            c = (char) bb.get();
            if( c == '[') {
                c = (char) bb.get(); // AppId
                if (c == 'M') {
                    String appId1="";
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appId1 += (char) bb.get();
                    appid="";
                    appid+=appId1.charAt(2);
                    appid+=appId1.charAt(3);
                    appid+=appId1.charAt(0);
                    appid+=appId1.charAt(1);

                    if( bb.remaining() >= 8 ) {
                        String SN1="";
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN1 += (char) bb.get();
                        SN="";
                        SN+=SN1.charAt(6);
                        SN+=SN1.charAt(7);
                        SN+=SN1.charAt(4);
                        SN+=SN1.charAt(5);
                        SN+=SN1.charAt(2);
                        SN+=SN1.charAt(3);
                        SN+=SN1.charAt(0);
                        SN+=SN1.charAt(1);
                    }
                }
            }
	        e=new TEvent();
            e.setevent(evcode);
            e.setSN("");
            e.setAppId("");
            e.setSubscriber(subscriber);
            if( tool.isNumberString(num) )
                e.setZone(Integer.parseInt(num));
            // The alias, possibly empty, is stored as read.
            e.setZoneUserBeacon(aliasNum);
            e.setSensor(null);
            e.setlastLocation(null);
            // Unlike the Contact ID branch, a missing area is allowed and leaves the area unset.
            if( !area.isEmpty() )
                e.setArea(Integer.parseInt(area));
            e.setSN(SN);
            e.setAppId(appid);

            // Add the event to the list

            TS.AddEvent(e);

            // Return ACK or NULL packet
            if( crypted )
                return SIADC09FormatCryptAck( subscriber,seq, aeskey,posQuote );
            return SIADC09FormatAck( subscriber,seq, posQuote );

        }
        // ACK and NAK frames need no reply, so they fall through to null like unknown ids.
        if( id.contains("ACK") || id.contains("NAK") )
        {

        }

        return null;

    }

    /**
     * Builds a plain ack: LF, CRC placeholder, length, "ACK", the echoed sequence, L0, #account,
     * an empty [] and CR, then fills in the CRC in the form, binary or hex, that posQuote selects.
     */
    public static byte[] SIADC09FormatAck(String subscriber, String sequence, int posQuote)
    {
        int cntack=0;
        byte[] ack = new byte[129];
        ack[0]='\n';
        ack[2]=0;
        ack[1]=0;
        cntack=3;

        // The hex CRC form needs four placeholder bytes, which moves the length field and the
        // opening quote to index 9.
        if( posQuote == 9 ) {
            ack[4]=0;
            ack[3]=0;
            cntack=5;
        }

        // The length counts bytes from the opening quote to before CR: 5 for "ACK" with quotes, 4
        // sequence, 2 for L0, 1 for '#', 2 for [] plus the account, e.g. account 1234 gives 18,
        // written "0012".
        for( char ch : String.format("%04X", 14 + subscriber.length()).toCharArray())
            ack[cntack++]=(byte)ch;
        ack[cntack++]='"';
        ack[cntack++]='A';
        ack[cntack++]='C';
        ack[cntack++]='K';
        ack[cntack++]='"';
        ack[cntack++]=(byte)sequence.charAt(0);
        ack[cntack++]=(byte)sequence.charAt(1);
        ack[cntack++]=(byte)sequence.charAt(2);
        ack[cntack++]=(byte)sequence.charAt(3);
        ack[cntack++]='L';
        ack[cntack++]='0';
        ack[cntack++]='#';
        for( int i=0; i < subscriber.length(); i++)
            ack[cntack++]=(byte)subscriber.charAt(i);
        ack[cntack++]='[';
        ack[cntack++]=']';
        ack[cntack++]='\r';

        // The placeholders lie before posQuote, so their zero values do not affect the CRC; CR is
        // excluded.
        int crc = Calc_CrcSIA( ack, posQuote, cntack - posQuote - 1);

        if( posQuote == 7) {

            ack[1] = (byte) (crc >> 8);
            ack[2] = (byte) (crc & 0x00FF);
        }
        else
        {
            String crcs;
            // The first four characters of the returned string fill the four CRC positions.
            crcs = tool.BigEndianHexaString(crc,2);
            ack[1] =(byte)(crcs.charAt(0));
            ack[2] =(byte)(crcs.charAt(1));
            ack[3] =(byte)(crcs.charAt(2));
            ack[4] =(byte)(crcs.charAt(3));
        }
        // Copies only the used bytes, so the result length is exactly the frame length.
        byte [] ackformated = new byte[cntack];
        for( int i=0; i<cntack; i++)
            ackformated[i]=ack[i];
        String s2=new String(ackformated, StandardCharsets.UTF_8);
        System.out.println("SIA TEXT ACK" + s2);

        return(ackformated);
    }

    /**
     * Builds an encrypted ack: the same header as the plain one with id "*ACK", then a 32-byte
     * block (padding, ']', '_', time stamp) encrypted with AES-CBC under the given key and written
     * as 64 hex digits before the CR.
     */
    public static byte[] SIADC09FormatCryptAck(String subscriber, String sequence,String aeskey, int posQuote)
    {
        int cntack=0;
        byte[] ack = new byte[256];
        ack[0]='\n';
        ack[2]=0;
        ack[1]=0;
        cntack=3;

        if( posQuote == 9 ) {
            ack[4]=0;
            ack[3]=0;
            cntack=5;

        }

        // 78 is 14 + 64: "*ACK" with quotes 6, sequence 4, L0 2, '#' 1, '[' 1, the 64 hex digits,
        // plus the account.
        for( char ch : String.format("%04X", 78 + subscriber.length()).toCharArray())
            ack[cntack++]=(byte)ch;
        ack[cntack++]='"';
        ack[cntack++]='*';
        ack[cntack++]='A';
        ack[cntack++]='C';
        ack[cntack++]='K';
        ack[cntack++]='"';
        ack[cntack++]=(byte)sequence.charAt(0);
        ack[cntack++]=(byte)sequence.charAt(1);
        ack[cntack++]=(byte)sequence.charAt(2);
        ack[cntack++]=(byte)sequence.charAt(3);
        ack[cntack++]='L';
        ack[cntack++]='0';
        ack[cntack++]='#';
        for( int i=0; i < subscriber.length(); i++)
            ack[cntack++]=(byte)subscriber.charAt(i);
        ack[cntack++]='[';
        // Start of the plain text that is encrypted and later overwritten by its hex form.
        int poscrypt=cntack;
        // random padding before the timestamp
        String chars = "abcdefghijkmnopqrstuvwxyz0123456789";
        Random rnd = new Random();
        // Eleven random characters; with ']' and '_' and the 19-character stamp this makes exactly
        // 32 bytes.
        for( int i=0; i < 11; i++) {
            char c = chars.charAt(rnd.nextInt(chars.length()));
            ack[cntack++] = (byte) c;
        }

        ack[cntack++]=']';
        ack[cntack++]='_';

        // The pattern always yields 19 characters; the space between time and date becomes a
        // comma.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
        Calendar cal = Calendar.getInstance();
        String stamp  = dateFormat.format(cal.getTime());
        byte [] dateb = stamp.getBytes();

        for( int i=0; i<19; i++)
        {
            if( dateb[i] == ' ' )
                dateb[i]=',';
            ack[cntack++]=dateb[i];
        }
        // 32 bytes are two whole AES blocks, which NoPadding requires.
        int cipherlen=32;
        byte[] aesKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // The key string is handled as in SiaParse, so both directions derive the same key bytes.
        if( aeskey.length() == 32) {
            int ii = 0;
            for (int k=0; k < aeskey.length(); k+=2){
                aesKey[ii] = Integer.valueOf(aeskey.substring(k, k+2), 16).byteValue() ;
                ii++;
            }
        }
        else
            aesKey = aeskey.getBytes();
        SecretKey key = new SecretKeySpec( aesKey, "AES");

        Cipher cipher = null;
        byte[] crypt = new byte[ 64 ];
        try {
            cipher = Cipher.getInstance("AES/CBC/NOPADDING");

            try {
                cipher.init( Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv) );

                try {
                    // Encrypts the 32 bytes from poscrypt into crypt; the plain text in ack is
                    // overwritten next.
                    cipher.doFinal( ack, poscrypt, cipherlen, crypt, 0 );
                } catch (ShortBufferException | IllegalBlockSizeException | BadPaddingException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return null;
            }

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }
        // replace the plain text by the hex encoded cipher text
        cntack=poscrypt;
        for( int i=0; i<cipherlen; i++)
        {
            byte h,l;

            // The shift binds before the mask, so sign bits from a negative byte are cleared;
            // forDigit gives lowercase, e.g. 0xA7 becomes 'a' and '7'.
            h= (byte)Character.forDigit((crypt[i] >> 4 & 0xf), 16);
            l= (byte)Character.forDigit(crypt[i] & 0xf, 16);
            ack[cntack++]=h;
            ack[cntack++]=l;
        }



        // CR ends the frame directly after the 64 hex digits, matching the 78 count.
        ack[cntack++]='\r';


        // The CRC is taken over the final bytes, after encryption, so it covers the hex text
        // actually sent.
        int crc = Calc_CrcSIA( ack, posQuote, cntack - posQuote - 1);

        if( posQuote == 7) {
            ack[1] = (byte) (crc >> 8);
            ack[2] = (byte) (crc & 0x00FF);
        }
        else
        {
            String crcs;
            crcs = tool.BigEndianHexaString(crc,2);
            ack[1] =(byte)(crcs.charAt(0));
            ack[2] =(byte)(crcs.charAt(1));
            ack[3] =(byte)(crcs.charAt(2));
            ack[4] =(byte)(crcs.charAt(3));
        }
        byte [] ackformated = new byte[cntack];
        for( int i=0; i<cntack; i++)
            ackformated[i]=ack[i];
        String s2=new String(ackformated, StandardCharsets.UTF_8);
        System.out.println("SIA TEXT ACK" + s2);

        return(ackformated);
    }

}
