/*
 * Formats received bytes as a hex dump for the log.
 */
package tools;

/**
 * Trace text of a received packet or an ACK.
 */
public class Sniffer {

	/**
	 * One line per 16 bytes: the offset, the bytes in hex, then the printable characters, with a
	 * dot for each control byte.
	 */
	public static String SniffIncoming(byte[] buf, int off, int cnt) {
		StringBuilder res = new StringBuilder();
		for (int line = 0; line < cnt; line += 16) {
			StringBuilder hex = new StringBuilder();
			StringBuilder text = new StringBuilder();
			for (int i = line; i < line + 16 && i < cnt; i++) {
				byte b = buf[off + i];
				// %02X prints a byte unsigned, so -1 shows as FF.
				hex.append(String.format("%02X ", b));
				// Bytes of 0x80 and over are negative as Java bytes and fail the test, so they
				// print as a dot.
				text.append(b >= ' ' && b < 0x7f ? (char) b : '.');
			}
			// The hex column is padded to 48 characters, three per byte, so the text column stays
			// aligned on a short last line; 20 bytes give lines at 0000 and 0010.
			res.append(String.format("%04X: %-48s %s\n", line, hex, text));
		}
		return res.toString();
	}
}
