/*
 * Builds a string from ScrambledData.scrambled at offset i. The bytes i to i+6 are a key, and the
 * text starts at i+7. Each text byte is XORed with the next key byte, and the key wraps back to i
 * after i+6. Decoding stops at the first byte whose XOR result is zero.
 */
package com.cyveria.game;

public class StringDecoder
{
    /**
     * Reads a 7-byte key at the given offset followed by zero-terminated
     * text that is XORed with the repeating key.
     */
    public static String decode(int i)
    {
        StringBuilder stringbuilder = new StringBuilder();
        int j = i + 7;
        int k = i;
        for(int l = j; ; )
        {
            byte abyte0[] = ScrambledData.scrambled;
            int i1 = l + 1;
            byte byte0 = abyte0[l];
            byte abyte1[] = ScrambledData.scrambled;
            int j1 = k + 1;
            byte byte1 = abyte1[k];
            byte byte2 = (byte)(byte0 ^ byte1);
            if(byte2 != 0)
            {
                char c = (char)byte2;
                stringbuilder.append(c);
                int i2 = j1;
                // The key index cycles through the seven bytes starting at i.
                if(j1 >= j)
                {
                    i2 = i;
                }
                k = i2;
                l = i1;
            } else
            {
                return stringbuilder.toString();
            }
        }
    }
}
