package com.company.project.utils;

import com.clj.fastble.utils.HexUtil;

import java.nio.charset.StandardCharsets;

public class ByteHexStrUtils {

    /**
     * Two hex digits per byte: 00 00 00 01 00 gives "0000000100".
     */
    public static String bytesToHexString(byte[] bytes) {
        return HexUtil.formatHexString(bytes);
    }

    /**
     * One character per byte: 0x42 0x42 gives "BB".
     */
    public static String getStringForBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
