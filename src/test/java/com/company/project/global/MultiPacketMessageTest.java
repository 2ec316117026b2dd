package com.company.project.global;

import static org.junit.Assert.assertEquals;

import com.clj.fastble.data.BleDevice;
import com.company.project.model.SmsMessage;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.List;

/**
 * A message of three 20-byte packets: the first two in one frame, split by the manager and joined by
 * its thread, the third in a frame of its own. A class of its own: after a saved message the
 * manager's packet list stays filled (the contact lookup that follows the save throws), so one
 * message is read per process.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPacketMessageTest {

    @Test
    public void packetsInOneFrameAreJoinedWithALaterPacketIntoOneMessage() throws Exception {
        ProjectApplication.initSetting();
        BleDevice device = new BleDevice("BD-1");
        StartBlueToothManager.getInstance().connectDevice(device);

        byte[] body = "北斗短信测试你好世界".getBytes(Charset.forName("gb2312"));
        byte[] frame = new byte[40];
        byte[] third = new byte[20];
        for (int p = 0; p < 3; p++) {
            byte[] packet = p < 2 ? frame : third;
            int at = p < 2 ? p * 20 : 0;
            packet[at + 1] = 'B';
            packet[at + 2] = 'B';
            packet[at + 4] = 3;
            packet[at + 5] = (byte) (p + 1);
        }
        frame[3] = (byte) frame.length;
        third[3] = (byte) third.length;
        byte[] header = {(byte) body.length, 26, 12, 17, 22, 7, 30, 0, 0, 0, 0, 7, 5};
        System.arraycopy(header, 0, frame, 6, header.length);
        System.arraycopy(body, 0, frame, 26, 13);
        System.arraycopy(body, 13, third, 6, 7);
        for (byte[] packet : new byte[][]{frame, third}) {
            for (int i = 0; i < packet.length - 1; i++) {
                packet[packet.length - 1] ^= packet[i];
            }
        }
        device.sendNotification(frame);
        Thread.sleep(500); // the thread has read the first two packets
        device.sendNotification(new byte[127]);
        device.sendNotification(third);

        List<SmsMessage> saved = SugarRecord.listAll(SmsMessage.class);
        for (int wait = 0; saved.isEmpty() && wait < 200; wait++) {
            Thread.sleep(50);
            saved = SugarRecord.listAll(SmsMessage.class);
        }
        assertEquals(1, saved.size());
        assertEquals("2026-12-17 22:7:30", saved.get(0).getDatetime());
        assertEquals("7", saved.get(0).getPhoneNum());
        assertEquals(5, saved.get(0).getSmsMessageId());
        assertEquals("北斗短信测试你好世界", saved.get(0).getContent());
    }
}
