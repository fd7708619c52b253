/*
 * Decodes percent-encoded text: each %XX pair becomes one byte, other bytes are copied, and the
 * result is read as UTF-8.
 */
package custom.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class URLDecoder {

	/*** url解码* */
	public static String decode(String str) {
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
		for (int i = 0; i < bytes.length; i++) {
			int val = bytes[i];
			// A '%' in the last two bytes is copied as is, and '+' is never turned into a space.
			if (val == '%' && i < bytes.length - 2)
				decoded.write(hex2char(bytes[++i], bytes[++i]));
			else
				decoded.write(val);
		}
		// the decoded bytes are UTF-8, as URLEncoder.encode(value, "UTF-8") wrote them
		return new String(decoded.toByteArray(), Charset.forName("UTF-8"));
	}

	private static char hex2char(int i1, int i2) {
		int b1 = hex2int(i1);
		int b2 = hex2int(i2);
		return (char) ((b1 << 4) | b2);
	}

	/**
	 * For example, 'c' (99) minus 87 gives 12, and 'C' (67) minus 55 also gives 12.
	 */
	private static int hex2int(int i1) {
		int v = i1;
		if (v >= 'a')
			v -= 87;
		else if (v >= 'A')
			v -= 55;
		else
			v -= 48;
		return v;
	}
}
