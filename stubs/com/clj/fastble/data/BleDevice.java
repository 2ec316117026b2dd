/*
 * Stand-in for FastBle's device (see BleManager), holding the device's side of the link.
 */
package com.clj.fastble.data;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;

import java.util.ArrayList;
import java.util.List;

public class BleDevice {

    private final String name;
    private final List<byte[]> written = new ArrayList<>();
    private BleGattCallback gattCallback;
    private BleNotifyCallback notifyCallback;
    private boolean refuseWrites;

    public BleDevice(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return gattCallback != null;
    }

    public void connect(BleGattCallback callback) {
        gattCallback = callback;
    }

    public void subscribe(BleNotifyCallback callback) {
        notifyCallback = callback;
    }

    public void receive(byte[] data) {
        written.add(data);
    }

    /**
     * The device's side: sends data to the subscriber of its notifications, if connected.
     */
    public void sendNotification(byte[] data) {
        if (isConnected() && notifyCallback != null) {
            notifyCallback.onCharacteristicChanged(data);
        }
    }

    /**
     * What was written to the device, in order.
     */
    public List<byte[]> getWritten() {
        return written;
    }

    public boolean refusesWrites() {
        return refuseWrites;
    }

    public void setRefuseWrites(boolean refuseWrites) {
        this.refuseWrites = refuseWrites;
    }

    /**
     * The device drops the link: the phone is told, not by its own doing.
     */
    public void dropLink() {
        BleGattCallback callback = gattCallback;
        gattCallback = null;
        notifyCallback = null;
        if (callback != null) {
            callback.onDisConnected(false, this, null, 0);
        }
    }
}
