package com.company.project.global;

import static org.junit.Assert.assertEquals;

import com.clj.fastble.data.BleDevice;
import com.company.project.model.SmsMessage;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.Arrays;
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
        for (int p = 0; p < 2; p++) {
            frame[p * 20 + 1] = 'B';
            frame[p * 20 + 2] = 'B';
            frame[p * 20 + 4] = 3;
            frame[p * 20 + 5] = (byte) (p + 1);
        }
        frame[3] = (byte) frame.length;
        byte[] header = {(byte) body.length, 26, 12, 17, 22, 7, 30, 0, 0, 0, 0, 7, 5};
        System.arraycopy(header, 0, frame, 6, header.length);
        System.arraycopy(body, 0, frame, 26, 13);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        device.sendNotification(frame);
        Thread.sleep(500); // the thread has read the first two packets
        device.sendNotification(new byte[127]);
        device.sendNotification(StartBlueToothManagerTest.frame("BB", 3, 3, Arrays.copyOfRange(body, 13, 26)));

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
