/*
 * Stand-in for FastBle's hex helper (see BleManager).
 */
package com.clj.fastble.utils;

public class HexUtil {

    /**
     * Two lower-case hex digits per byte, with no separator.
     */
    public static String formatHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
