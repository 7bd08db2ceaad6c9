/*
 * Converts between text and percent-escaped UTF-8. toUtf8String turns each non-ASCII character
 * into one %XX per UTF-8 byte. unescape reads '+' as a space and %XX as a byte, then joins
 * multi-byte UTF-8 sequences back into characters. The two methods share no state, and a '+' or
 * '%' given to toUtf8String passes through unchanged, so unescape reads it as a space or an
 * escape.
 */
package com.zallerex.ipBroadcast.util;

import java.util.Locale;

public class URLtoUTF8 {
    private static final String TAG = "URLtoUTF8";

    /**
     * Hex is uppercase, e.g. 'é' (U+00E9) has UTF-8 bytes C3 A9 and becomes "%C3%A9".
     */
    public static String toUtf8String(String s) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<s.length();i++){
            char c = s.charAt(i);
            // ASCII chars 0 to 127 are appended unescaped, so reserved ASCII is left as it is.
            if(c >= 0 && c <= 127){
                sb.append(c);
            }else{
                // If getBytes throws, b stays empty and the char is dropped. A surrogate pair is
                // encoded as the one character it stands for.
                byte[] b = new byte[0];
                int n = Character.charCount(s.codePointAt(i));
                try {
                    b = s.substring(i, i + n).getBytes("utf-8");
                } catch (Exception e) {
                    Utils.Log(TAG, e.toString());
                }
                for(int j=0;j<b.length;j++){
                    int k = b[j];
                    // Java bytes are signed, so bytes at or above 0x80 read as negative, and
                    // adding 256 turns e.g. -61 back into 195, printed as C3. Each UTF-8 byte of a
                    // non-ASCII character is at least 0x80, so each escape gets two hex digits.
                    if(k<0) k = k+256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase(Locale.getDefault()));
                }
                // For a surrogate pair n is 2, so this skips the low surrogate, since the loop's
                // own i++ moves only one char.
                i += n - 1;
            }
        }
        return sb.toString();
    }


    public static String unescape(String src) {
        StringBuffer tmp = new StringBuffer();
        // lutf8 counts the continuation bytes still due and utf8 holds the bits gathered so far.
        // Starting at -1, a continuation byte with no lead before it pushes the count further
        // below zero, so it is never appended.
        int lutf8 = -1;
        int utf8 = 0;
        for (int i = 0; i < src.length(); i++ ) {
            int  t = src.charAt(i);
            switch (t) {
                case '+' :
                    t = ' ';
                    break;
                case '%' :
                    // A '%' without two chars after it is kept as it is.
                    if (i + 2 >= src.length()) {
                        break;
                    }
                    int i1 = src.charAt(i + 1);
                    if (Character.isDigit((char) i1)) {
                        i1 = i1 - '0';
                    } else {
                        // Letters a to f, in either case, map to 10 to 15, and the mask then keeps
                        // four bits whatever the char was.
                        i1 = Character.toLowerCase((char) i1) + 10 - 'a';
                    }
                    i1 = i1 & 0xF;
                    int i2 = src.charAt(i + 2);
                    if (Character.isDigit((char) i2)) {
                        i2 = i2 - '0';
                    } else {
                        i2 = Character.toLowerCase((char) i2) + 10 - 'a';
                    }
                    i2 = i2 & 0xF;
                    // e.g. "%C3" gives (12 << 4) | 3 = 0xC3, and the two hex chars are skipped.
                    t = (i1 << 4) | i2;
                    i += 2;
                    break;
                default :
                    break;
            }

            // A continuation byte 10xxxxxx adds six bits. For "%C3%A9", C3 sets utf8 = 0x03 and
            // lutf8 = 1, then A9 gives (0x03 << 6) | 0x29 = 0xE9, appended as 'é'.
            if ((t & 0xC0) == 0x80) {
                utf8 = utf8 << 6;
                utf8 = utf8 | (t & 0x3F);
                lutf8--;
                if (lutf8 == 0) {
                    // A code point above U+FFFF is appended as its surrogate pair.
                    tmp.append(Character.isValidCodePoint(utf8) ? new String(Character.toChars(utf8)) : String.valueOf((char) utf8));
                }
            } else if ((t & 0x80) == 0x00) {
                tmp.append((char) t);
            } else if ((t & 0xE0) == 0xC0) {
                // A lead byte keeps its payload bits and sets how many continuation bytes follow:
                // one for 110xxxxx, two for 1110xxxx, three for 11110xxx.
                utf8 = t & 0x1F;
                lutf8 = 1;

            } else if ((t & 0xF0) == 0xE0) {
                utf8 = t & 0x0F;
                lutf8 = 2;

            } else if ((t & 0xF8) == 0xF0) {
                utf8 = t & 0x07;
                lutf8 = 3;

            } else if ((t & 0xFC) == 0xF8) {
                utf8 = t & 0x03;
                lutf8 = 4;

            } else {
                // Values not matched above, such as bytes 0xFC to 0xFF, are taken as six-byte
                // leads.
                utf8 = t & 0x01;
                lutf8 = 5;

            }
        }
        return tmp.toString();
    }
}
