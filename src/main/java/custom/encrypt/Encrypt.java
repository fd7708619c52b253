/*
 * Turns a JSON string into printable ASCII text and back, using layers of additive character
 * shifts. encodeJSON escapes the input through bufferWithString and shifts it forward and then
 * backward with a fresh digit key from getRandomKey. It then prepends that key and an 8-hex-digit
 * length header, and shifts everything backward with the caller's key and forward with the public
 * key. decodeJSON removes the layers in reverse order, reads the header to split off the random
 * key, and undoes that key's two passes. Both sides need the same public key and caller key.
 */
package custom.encrypt;

import java.security.SecureRandom;

public class Encrypt
{
    private String _publicKey = null;
    /**
     * Digit count of each random key made per call. It is also written into the 8-hex-digit
     * header, so it must be at least 1 whenever the JSON is non-empty.
     */
    private int _randomKeyLength = 32;

    public Encrypt(String publicKey, int randomKeyLength)
    {
        _publicKey = publicKey;
        _randomKeyLength = randomKeyLength;
    }

    /**
     * The output length is 8 + randomKeyLength + the escaped JSON length. Each pass adds (keyChar
     * - 32) to a character, wraps by 94 past 126, and cycles through its key. Pass directions
     * alternate, so decodeJSON must walk each layer the same way. Keys must be non-empty, because
     * charAt(0) on an empty key throws once the buffer has content.
     */
    public String encodeJSON(String json, String key)
    {
        String randomKey = getRandomKey(_randomKeyLength);

        String strPK = Encrypt.bufferWithString(_publicKey);

        String secondKey = Encrypt.bufferWithString(key);

        StringBuilder buffer = new StringBuilder( Encrypt.bufferWithString(json) );

        int i;
        int rk_i = 0;
        int m;

        // obfuscate data

        for(i = 0; i < buffer.length(); ++i)
        {
            char p = buffer.charAt(i);
            char rk = randomKey.charAt(rk_i++);

            if (rk_i >= randomKey.length()) rk_i = 0;

            // Random key characters are digits, so the shift is 16..25. For example, 'A' (65) with
            // '5' (53) gives 86 'V', while 'z' (122) with '9' gives 147, which wraps to 53 '5'.
            m = ((int)p) + ((int)rk - 32);

            if (m > 126)
            {
                m -= 94;
            }

            buffer.setCharAt(i, (char)m);
        }

        rk_i = 0;
        // The key index restarts and the pass runs from the end, so the last character gets the
        // first key digit.
        for(i = (buffer.length() - 1); i >= 0 ; --i)
        {
            char p = buffer.charAt(i);
            char rk = randomKey.charAt(rk_i++);

            if (rk_i >= randomKey.length()) rk_i = 0;

            m = ((int)p) + ((int)rk - 32);

            if (m > 126)
            {
                m -= 94;
            }

            buffer.setCharAt(i, (char)m);
        }

        buffer.insert(0, randomKey);

        // Inserting at the front from the lowest nibble up leaves the most significant digit
        // first. A length of 32 (0x20) yields "00000020", and digits above 9 use 'A'..'F' (10 + 55
        // = 65).
        for(i = 0; i < 32; i += 4)
        {
            int digit = (_randomKeyLength >> i) & 0xF;

            buffer.insert(0, (char)(digit > 9 ? (digit + 55) : (digit + 48)) );
        }

        rk_i = 0;
        // Header, random key and data are shifted by the caller key starting from the last
        // character, then by the public key starting from the first.
        for(i = (buffer.length() - 1); i >= 0 ; --i)
        {
            char p = buffer.charAt(i);
            char rk = secondKey.charAt(rk_i++);

            if (rk_i >= secondKey.length()) rk_i = 0;

            m = ((int)p) + ((int)rk - 32);

            if (m > 126)
            {
                m -= 94;
            }

            buffer.setCharAt(i, (char)m);
        }

        rk_i = 0;
        for(i = 0; i < buffer.length() ; ++i)
        {
            char p = buffer.charAt(i);
            char rk = strPK.charAt(rk_i++);

            if (rk_i >= strPK.length()) rk_i = 0;

            m = ((int)p) + ((int)rk - 32);

            if (m > 126)
            {
                m -= 94;
            }

            buffer.setCharAt(i, (char)m);
        }

        return buffer.toString();
    }

    /**
     * Returns null when the unwrapped text is shorter than the 8-character header or the header
     * length does not fit what follows. Subtraction mirrors encodeJSON, and a result below 32
     * wraps up by 94: '5' (53) minus shift 25 gives 28, plus 94 gives 122 'z'.
     */
    public String decodeJSON(String json, String key)
    {
        String strPK = Encrypt.bufferWithString(_publicKey);

        String secondKey = Encrypt.bufferWithString(key);

        StringBuilder buffer = new StringBuilder( Encrypt.bufferWithString(json) );

        int i, rk_i, len;
        char rk;
        int m;

        rk_i = 0;
        for(i = 0; i < buffer.length(); ++i)
        {
            char p = buffer.charAt(i);
            rk = strPK.charAt(rk_i++);

            if (rk_i >= strPK.length()) rk_i = 0;

            m = ((int)p) - ((int)rk - 32);

            if (m < 32)
            {
                m += 94;
            }

            buffer.setCharAt(i, (char)m);
        }

        rk_i = 0;
        for(i = (buffer.length() - 1); i >= 0; --i)
        {
            char p = buffer.charAt(i);
            rk = secondKey.charAt(rk_i++);

            if (rk_i >= secondKey.length()) rk_i = 0;

            m = ((int)p) - ((int)rk - 32);

            if (m < 32)
            {
                m += 94;
            }

            // The 0x7F mask keeps each result within 7 bits.
            buffer.setCharAt(i, (char)(m & 0x7F));
        }

        if (buffer.length() < 8)
        {
            return null;
        }

        len = 0;
        // Parses the header as 8 uppercase hex digits, most significant first. '0'..'9' map
        // through -48 and 'A'..'F' through a further -7 (65 - 48 - 7 = 10), so "00000020" gives 2
        // << 4 = 32.
        for(i = 0; i < 8; ++i)
        {
            char p = buffer.charAt(i);
            int d = (p - 48);
            if (d >= 10)
            {
                d -= 7;
            }

            len += d << (28 - (i * 4));
        }

        System.out.println(len);

        // Rejects a negative length (top digit 8 or above), a length past the remaining text, and
        // a zero-length key when data follows, since an empty key cannot be cycled.
        if (len < 0 || len > buffer.length() - 8 || (len == 0 && buffer.length() > 8))
        {
            return null;
        }

        // Splits off the random key. What remains is the data, still carrying the two random-key
        // passes.
        StringBuffer rk2Buffer =
                new StringBuffer(buffer.substring(8, 8 + len));

        buffer.delete(0, 8+len);

        rk_i = 0;
        // Undoes encodeJSON's backward pass first, starting at the last character with the first
        // key digit, and then its forward pass.
        for(i = (buffer.length() - 1); i >= 0; --i)
        {
            char p = buffer.charAt(i);
            rk = rk2Buffer.charAt(rk_i++);

            if (rk_i >= rk2Buffer.length())
            {
                rk_i = 0;
            }

            m = ((int)p) - ((int)rk - 32);

            if (m < 32)
            {
                m += 94;
            }

            buffer.setCharAt(i, (char)(m & 0x7F));
        }

        rk_i = 0;
        for(i = 0; i < buffer.length(); ++i)
        {
            char p = buffer.charAt(i);
            rk = rk2Buffer.charAt(rk_i++);

            if (rk_i >= rk2Buffer.length()) rk_i = 0;

            m = ((int)p) - ((int)rk - 32);

            if (m < 32)
            {
                m += 94;
            }

            buffer.setCharAt(i, (char)(m & 0x7F));
        }

        return buffer.toString();
    }


    public static String bufferWithString(String s)
    {
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < s.length(); i++)
        {
            // UTF-16 units, so a character outside the basic plane becomes its two surrogate escapes
            int c = (int)s.charAt(i);
            char ch = s.charAt(i);

            if (c > 0x7F)
            {
                b.append("\\u");
                for(int x = 0; x < 16; x += 4)
                {
                    b.append(Integer.toHexString((c >> (12 - x)) & 0xF).toUpperCase());
                }
            }
            else if (c < 0x20)
            {
                // the cipher keeps only 32..126; in JSON a raw control character is whitespace between tokens
                b.append(' ');
            }
            else
            {
                b.append(ch);
            }
        }


        return b.toString();
    }

    /**
     * Builds length decimal digits, one SecureRandom nextInt(10) per character. A length of 0
     * gives an empty string.
     */
    public static String getRandomKey(int length)
    {
        StringBuilder b = new StringBuilder();
        SecureRandom random = new SecureRandom();

        for(int i = 0; i < length; ++i)
        {
            int rk = random.nextInt(10);

            b.append(rk);
        }

        return b.toString();
    }
}
