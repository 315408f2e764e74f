/*
 * Rebuilds a 32-bit int from four bytes stored low byte first and reinterprets its bits as a
 * float; main prints the value read from a fixed sample.
 */
package com.example.sgvisioncheck.util;

public class Bytetool {
    public static void main(String[] args) {
        byte[] b = {-65, -32, 0, 0};
        float c = getFloat(b, 3);
        System.out.println(c);
    }

    public static float getFloat(byte b[], int index) {
        return Float.intBitsToFloat(getInt(b, index));
    }

    public static int getInt(byte[] b, int index) {
        // index points at the high byte, so it must be at least 3; with index 3, b[3] supplies
        // bits 24-31 and b[0] bits 0-7, and each mask removes the sign extension Java adds when a
        // negative byte is shifted.
        return (0xff000000 & (b[index + 0] << 24)) |
                (0x00ff0000 & (b[index - 1] << 16)) |
                (0x0000ff00 & (b[index - 2] << 8)) |
                (0x000000ff & b[index - 3]);
    }


}
