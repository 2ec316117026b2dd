package com.company.project.global;

/**
 * The thread type of StartBlueToothManager.mConnectedThread. The manager links to its device over
 * Bluetooth LE through BleManager, and nothing in the app starts this thread or calls a member of it.
 */
public class ConnectedThread extends Thread {
}
