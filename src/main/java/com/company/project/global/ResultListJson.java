package com.company.project.global;

import java.util.List;

/**
 * A server answer whose data is a list: {"code": .., "message": .., "data": [..]}. code 0 is success.
 */
public class ResultListJson<T> {
    private int code;
    private String message;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
