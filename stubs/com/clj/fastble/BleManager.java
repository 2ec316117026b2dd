/*
 * Stand-in for FastBle (com.clj.fastble), which the registry does not serve, with no Bluetooth LE
 * device behind it: only the members StartBlueToothManager calls. The device's side is BleDevice:
 * a caller connects a BleDevice, makes it send notifications, reads what was written to it and
 * drops its link. Callbacks run on the caller's thread.
 */
package com.clj.fastble;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public class BleManager {

    private static final BleManager instance = new BleManager();

    public static BleManager getInstance() {
        return instance;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && bleDevice.isConnected();
    }

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        callback.onStartConnect();
        bleDevice.connect(callback);
        callback.onConnectSuccess(bleDevice, null, 0);
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        bleDevice.subscribe(callback);
        callback.onNotifySuccess();
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        if (bleDevice.refusesWrites()) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_WRITE, "write refused by the device"));
            return;
        }
        bleDevice.receive(data);
        callback.onWriteSuccess(1, 1, data);
    }
}
