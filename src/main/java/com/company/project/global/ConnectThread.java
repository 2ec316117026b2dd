package com.company.project.global;

/**
 * The thread type of StartBlueToothManager.mConnectThread. The manager links to its device over
 * Bluetooth LE through BleManager, and nothing in the app starts this thread or calls a member of it.
 */
public class ConnectThread extends Thread {
}
