/*
 * Converts between hex strings and byte arrays, two characters per byte with the high nibble
 * first.
 */
package app.rpk;

public abstract class HexCodec {
    public static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] ret = new byte[(len / 2)];
        for (int i = 0; i < len; i += 2) {
            // The length must be even, since an odd length makes charAt(i + 1) throw;
            // Character.digit accepts either case, so "0aFF" gives 0x0A, 0xFF.
            ret[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return ret;
    }

    // A count of -1 converts the whole array.
    public static String bytesToHex(int count, byte[] data) {
        if (count == -1) {
            count = data.length;
        }
        char[] hexChars = new char[(count * 2)];
        for (int i = 0; i < count; i++) {
            // Masking with 255 turns a negative byte into 0–255, so -1 becomes FF instead of a
            // negative index.
            int v = data[i] & 255;
            hexChars[i * 2] = hexDigits[v >>> 4];
            hexChars[(i * 2) + 1] = hexDigits[v & 15];
        }
        return new String(hexChars);
    }
}
