package com.company.project.utils;

import java.nio.charset.StandardCharsets;

public class ByteHexStrUtils {

    /**
     * Two hex digits per byte: 00 00 00 01 00 gives "0000000100".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * One character per byte: 0x42 0x42 gives "BB".
     */
    public static String getStringForBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
