/*
 * Checks SmsAnalysisUtils.getSmsMessageByBytes on packet lists built in memory: the first packet
 * carries the header and the later ones the body, each starting at byte 6 of a 20-byte packet.
 */
package com.company.project.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.company.project.model.SmsMessage;

import org.junit.Test;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SmsAnalysisUtilsTest {

    /**
     * Leaves the six leading bytes zero. Content over 14 bytes does not fit, and arraycopy throws.
     */
    private static byte[] packet(byte... content) {
        byte[] packet = new byte[20];
        System.arraycopy(content, 0, packet, 6, content.length);
        return packet;
    }

    @Test
    public void joinsTheHeaderAndTheBodyOfLaterPackets() throws Exception {
        // Ten characters at two bytes each in gb2312 make 20 bytes, sent as 13 in the second
        // packet and 7 in the third.
        byte[] body = "北斗卫星导航系统短信".getBytes(Charset.forName("gb2312"));
        List<byte[]> packets = new ArrayList<>();
        packets.add(packet((byte) 14, (byte) 26, (byte) 3, (byte) 9, (byte) 8, (byte) 7, (byte) 6,
                (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 200));
        packets.add(packet(java.util.Arrays.copyOfRange(body, 0, 13)));
        packets.add(packet(java.util.Arrays.copyOfRange(body, 13, 20)));

        SmsMessage sms = SmsAnalysisUtils.getSmsMessageByBytes(packets);
        assertEquals("2026-3-9 8:7:6", sms.getDatetime());
        // Content bytes 8 to 11, which are 0,0,1,0, are expected to read as 256, and byte 12 as
        // the id 200.
        assertEquals("256", sms.getPhoneNum());
        assertEquals(200, sms.getSmsMessageId());
        // The body stops at the length the header gives: 14 of the 20 bytes sent.
        assertEquals("北斗卫星导航系", sms.getContent());
    }

    @Test
    public void noPacketsGiveAnEmptyBodyAndNoTime() throws Exception {
        // An empty list has no header packet, so the content comes back empty and no time is set.
        SmsMessage sms = SmsAnalysisUtils.getSmsMessageByBytes(new ArrayList<>());
        assertEquals("", sms.getContent());
        assertNull(sms.getDatetime());
    }
}
