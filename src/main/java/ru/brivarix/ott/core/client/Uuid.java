/*
 * Converts between the 36-character dashed text form and a 16-byte array in which the first three
 * groups are stored byte-reversed. parse checks the dash positions, then uses offsets to find each
 * hex pair and byteOrder to place it. toString reads the bytes back in the same reordered sequence
 * and prints uppercase hex.
 */
package ru.brivarix.ott.core.client;

import java.util.Formatter;

public final class Uuid {
    byte[] bytes = new byte[16];

    /**
     * Target byte index for the i-th hex pair: "01020304-0506-0708-..." stores 04 03 02 01, then
     * 06 05, then 08 07, and the last eight bytes in their written order.
     */
    private static int[] byteOrder = new int[] {
            3, 2, 1, 0,
            5, 4,
            7, 6,
            8, 9,
            10, 11, 12, 13, 14, 15,
    };

    // position of each hex pair in the dashed string form
    private static int[] offsets = new int[] {
        0, 2, 4, 6,
        9, 11,
        14, 16,
        19, 21,
        24, 26, 28, 30, 32, 34,
    };

    /**
     * Returns 0 to 15 for a hex digit in either case, and -1 for anything else.
     */
    public static int hexValue(char c) {
        if (c >='0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c + 10 - 'a';
        }
        if (c >= 'A' && c <= 'F') {
            return c + 10 - 'A';
        }
        return -1;
    }

    public static Uuid parse(String ss) {
        Uuid uuid = new Uuid();

        // A null, short or wrongly dashed string returns a fresh Uuid instead of throwing;
        // characters past index 35 are ignored.
        if (ss == null || ss.length() < 36 || ss.charAt(8) != '-' || ss.charAt(13) != '-'
                || ss.charAt(18) != '-' || ss.charAt(23) != '-') {
            return uuid;
        }

        for (int i = 0; i < 16; ++i) {
            int hi = hexValue(ss.charAt(offsets[i]));
            int lo = hexValue(ss.charAt(offsets[i] + 1));
            if (hi < 0 || lo < 0) {
                // Only bad hex digits in an otherwise well-formed layout throw.
                throw new IllegalArgumentException();
            }
            uuid.bytes[byteOrder[i]] = (byte) ((hi << 4) | lo);
        }

        return uuid;
    }

    @Override
    public String toString() {
        Formatter f = new Formatter();
        f.format("%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X",
                bytes[3] &0xFF, bytes[2] &0xFF, bytes[1] &0xFF, bytes[0] &0xFF,
                bytes[5] &0xFF, bytes[4] &0xFF,
                bytes[7] &0xFF, bytes[6] &0xFF,
                bytes[8] &0xFF, bytes[9] &0xFF,
                bytes[10] &0xFF, bytes[11] &0xFF, bytes[12] &0xFF, bytes[13] &0xFF, bytes[14] &0xFF, bytes[15] &0xFF);
        f.flush();
        return f.toString();
    }
}
