/*
 * A Sugar ORM record: saving it writes each field as a column of its table, so renaming a field
 * changes the stored schema.
 */
package com.company.project.model;

import com.orm.SugarRecord;
import java.util.Date;

/**
 * The latest message of a conversation, with its unread count.
 */
public class BestNewMessage extends SugarRecord {
    private String surname;
    private Date datetime;
    /**
     * Starts at 0 on a new object, and nothing here increments it, so callers set the whole count
     * with setNoReadCount.
     */
    private int noReadCount;
    private String phoneNum;
    private String content;

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
