/*
 * A name/value pair kept as a Sugar ORM row. Both parts are Strings, so the caller must convert
 * any other type.
 */
package com.company.project.model;

import com.orm.SugarRecord;

/**
 * A named setting kept in the database.
 */
public class LocalConfig extends SugarRecord {
    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
