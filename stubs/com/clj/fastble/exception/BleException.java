/*
 * Stand-in for FastBle's error (see BleManager).
 */
package com.clj.fastble.exception;

public class BleException extends Exception {

    public static final int ERROR_CODE_WRITE = 2;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
