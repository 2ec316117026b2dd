/*
 * A plain in-memory holder, not a SugarRecord, so nothing in it is written to the database.
 */
package com.company.project.model;

/**
 * The connected device's status: signal, satellites and battery.
 */
public class BlueToothDeviceInfo {
    private String deviceName;
    private int GSM;
    /**
     * The setter keeps the caller's array itself, so later changes to that array show through
     * here.
     */
    private int[] weixingNumArray;
    private int shengYuDianLiang;

    public String getDeviceName() {
        return deviceName;
    }

    public void setGSM(int GSM) {
        this.GSM = GSM;
    }

    public void setWeixingNumArray(int[] weixingNumArray) {
        this.weixingNumArray = weixingNumArray;
    }

    public void setShengYuDianLiang(int shengYuDianLiang) {
        this.shengYuDianLiang = shengYuDianLiang;
    }
}
