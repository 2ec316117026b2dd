/*
 * A Sugar ORM record for one message. datetime is kept as a String, and smsMessageId is a field of
 * its own, separate from the row id that Sugar assigns on save.
 */
package com.company.project.model;

import com.orm.SugarRecord;

/**
 * A BeiDou message the device received. state is set by SQL once the device confirms a sent message.
 */
public class SmsMessage extends SugarRecord {
    private String datetime;
    private String phoneNum;
    private int smsMessageId;
    private int messageType;
    private String content;
    /**
     * There is no setter, so an object built here keeps 0 until its row is changed in the database
     * and loaded again.
     */
    private int state;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getSmsMessageId() {
        return smsMessageId;
    }

    public void setSmsMessageId(int smsMessageId) {
        this.smsMessageId = smsMessageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
