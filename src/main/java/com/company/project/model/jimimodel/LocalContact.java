/*
 * A Sugar ORM record with getters only. Its fields are filled when Sugar loads a row, and a new
 * object returns null for each of them.
 */
package com.company.project.model.jimimodel;

import com.orm.SugarRecord;

/**
 * A contact, by mobile number and BeiDou number.
 */
public class LocalContact extends SugarRecord {
    private String name;
    private String mobile;
    private String beiDouHao;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBeiDouHao() {
        return beiDouHao;
    }
}
