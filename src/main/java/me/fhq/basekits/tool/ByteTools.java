/*
 * Formats bytes as uppercase two-digit hex joined by single spaces; null gives an empty string.
 */
package me.fhq.basekits.tool;

public class ByteTools {

    /**
     * Hex dump of the bytes, e.g. "02 1A FF".
     */
    public static String toString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A negative byte prints as unsigned: -1 gives FF.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
