package com.dorrezo.reader.api.response;

public class CheckMobileNumResponse {
    /** 1 when the mobile number is registered, 0 when not. */
    private int registered;

    public int getRegistered() {
        return registered;
    }
}
