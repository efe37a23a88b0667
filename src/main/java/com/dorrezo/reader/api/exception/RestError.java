/*
 * Unchecked exception that carries a numeric error code with its message; getMsg returns the same
 * text as getMessage, and toString shows both.
 */
package com.dorrezo.reader.api.exception;

public class RestError extends RuntimeException {

    private int code;

    public RestError(int code, String msg) {
        super(msg);
        this.code = code;
    }

    @Override
    public String toString() {
        return "RestError{" +
                "code=" + code +
                ", msg='" + getMessage() + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }
}
