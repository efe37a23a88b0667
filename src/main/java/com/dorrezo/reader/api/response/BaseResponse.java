package com.dorrezo.reader.api.response;

import com.dorrezo.reader.api.converter.ResultResponse;

/**
 * The server's envelope with its data. The message is the same "msg" key ResultResponse reads.
 */
public class BaseResponse<T> extends ResultResponse {
    private T data;

    public T getData() {
        return data;
    }

    public String getMessage() {
        return msg;
    }
}
