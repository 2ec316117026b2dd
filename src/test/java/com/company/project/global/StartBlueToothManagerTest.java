/*
 * Feeds hand-built frames to StartBlueToothManager through a BleDevice and checks what reaches the
 * receive callback, what is written back to the device and what is saved as an SmsMessage. The
 * manager is one shared instance. Before each test it runs initSetting, sets a receive listener
 * that collects into received and connects a fresh device, in that order. Frames come from frame
 * and are mostly sent through send, which puts a 127-byte zero block ahead of each one.
 */
package com.company.project.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.clj.fastble.data.BleDevice;
import com.company.project.model.SmsMessage;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The device link through StartBlueToothManager, after the app's setup, on frames built here. Each
 * frame follows a blank block from the device: the manager clears its buffer on that, and on no
 * frame start it recognises.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBlueToothManagerTest {

    /**
     * The same instance serves every test, so the listeners set here replace those left by earlier
     * tests.
     */
    private final StartBlueToothManager manager = StartBlueToothManager.getInstance();
    private final List<byte[]> received = new ArrayList<>();
    private BleDevice device;

    @Before
    public void connect() {
        ProjectApplication.initSetting();
        // Each frame the manager accepts is appended here, in order.
        manager.setReceiveCallBackListener(received::add);
        device = new BleDevice("BD-1");
        manager.connectDevice(device);
    }

    /**
     * A frame: header byte, type, length, packet count and number, the payload, then the XOR of all
     * the bytes before it.
     */
    static byte[] frame(String type, int count, int number, byte... payload) {
        // A frame is the payload plus seven bytes, six before it and the checksum after it; a
        // 2-byte payload gives a 9-byte frame whose length byte is 9.
        byte[] frame = new byte[payload.length + 7];
        frame[0] = 0x24;
        frame[1] = (byte) type.charAt(0);
        frame[2] = (byte) type.charAt(1);
        // The length byte counts the whole frame, checksum included, and is cut to one byte, so a
        // payload over 248 bytes wraps.
        frame[3] = (byte) frame.length;
        frame[4] = (byte) count;
        frame[5] = (byte) number;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        // XOR of every byte from the header through the last payload byte, leaving out the
        // checksum slot itself.
        byte cs = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            cs ^= frame[i];
        }
        frame[frame.length - 1] = cs;
        return frame;
    }

    void send(byte[] frame) {
        // The zero block makes the manager drop whatever it had buffered before the frame arrives.
        device.sendNotification(new byte[127]);
        device.sendNotification(frame);
    }

    @Test
    public void connectToastsThenGoodFramesReachTheCallback() {
        // connectDevice is expected to show two toasts, one when it starts and one when the link
        // is up.
        assertTrue(ShadowToast.showedToast("开始连接设备"));
        assertTrue(ShadowToast.showedToast("连接设备成功,等待握手"));
        byte[] good = frame("AA", 1, 1, (byte) 1, (byte) 2);
        send(good);
        assertEquals(1, received.size());
        assertArrayEquals(good, received.get(0));

        byte[] bad = frame("AA", 1, 1, (byte) 3);
        // Flipping the checksum's low bit is enough to have the frame dropped, so the count stays
        // at one.
        bad[bad.length - 1] ^= 1;
        send(bad);
        assertEquals(1, received.size());
    }

    @Test
    public void framesAreJoinedAcrossNotificationsAndCheckedBeforeUse() {
        // Twenty zero bytes give a 27-byte frame. It is split after byte 10, so the header and
        // length byte arrive in the first notification and the rest in the second.
        byte[] good = frame("AA", 1, 1, new byte[20]);
        device.sendNotification(new byte[127]);
        device.sendNotification(java.util.Arrays.copyOfRange(good, 0, 10));
        // Nothing is delivered while only part of the frame is in.
        assertEquals(0, received.size());
        device.sendNotification(java.util.Arrays.copyOfRange(good, 10, good.length));
        assertArrayEquals(good, received.get(0));

        // A frame whose type ends in '0' and whose length byte says 16 is 18 bytes long.
        byte[] status = frame("A0", 1, 1, new byte[11]);
        // Changing the length byte spoils the checksum that frame wrote, so the checksum is
        // rebuilt over bytes 0 to 16.
        status[3] = 16;
        status[17] = 0;
        for (int i = 0; i < 17; i++) {
            status[17] ^= status[i];
        }
        send(status);
        assertArrayEquals(status, received.get(1));
    }

    @Test
    public void sendBytesWritesToTheConnectedDeviceOnly() {
        manager.sendBytes(new byte[]{1, 2});
        // getWritten records each write the device accepted, in order.
        assertArrayEquals(new byte[]{1, 2}, device.getWritten().get(0));

        device.setRefuseWrites(true);
        manager.sendBytes(new byte[]{3});
        assertEquals(1, device.getWritten().size());
        // A refused write leaves the list at one entry and shows the device's reason as a toast.
        assertEquals("2,write refused by the device", ShadowToast.getTextOfLatestToast());

        device.setRefuseWrites(false);
        device.dropLink();
        // Once the link has dropped, the write is not expected to reach the device at all.
        manager.sendBytes(new byte[]{4});
        assertEquals(1, device.getWritten().size());
    }

    @Test
    public void aDroppedLinkReachesBothDisconnectCallbacks() {
        List<Boolean> flags = new ArrayList<>();
        manager.setBleDisConnectedCallBackListener(flags::add);
        manager.setBleDisConnectedCallBackForChatListener(flags::add);
        device.dropLink();
        // Both listeners are told false, in the order they were set.
        assertEquals(List.of(false, false), flags);
        assertEquals("蓝牙连接已断开", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.mDeviceConnected);

        // testReceive hands bytes straight to the receive callback, with no framing or checksum
        // check, and still does so after a disconnect.
        manager.testReceive(new byte[]{9});
        assertArrayEquals(new byte[]{9}, received.get(0));
    }

    @Test
    public void messageFramesAreSavedInPacketOrderAndAcknowledged() throws Exception {
        byte[] body = "北斗".getBytes(Charset.forName("gb2312"));
        byte[] second = new byte[13];
        System.arraycopy(body, 0, second, 0, body.length);
        // Packet 2 of 2 is sent before packet 1. The single saved message must still take its body
        // from packet 2 and its header from packet 1.
        send(frame("BB", 2, 2, second));
        send(frame("BB", 2, 1, (byte) body.length, (byte) 26, (byte) 3, (byte) 9, (byte) 8, (byte) 7, (byte) 6,
                (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 42));
        List<SmsMessage> saved = SugarRecord.listAll(SmsMessage.class);
        assertEquals(1, saved.size());
        SmsMessage sms = saved.get(0);
        assertEquals("2026-3-9 8:7:6", sms.getDatetime());
        assertEquals("65536", sms.getPhoneNum());
        assertEquals(42, sms.getSmsMessageId());
        assertEquals("北斗", sms.getContent());
        // One write back to the device is expected once the message is saved.
        assertEquals(1, device.getWritten().size());
    }
}
