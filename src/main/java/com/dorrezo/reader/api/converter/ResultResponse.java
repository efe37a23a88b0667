package com.dorrezo.reader.api.converter;

/**
 * The envelope every JSON reply of the server has: {code, msg, data}. Code 0 means success.
 */
public class ResultResponse {
    protected int code;
    protected String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
