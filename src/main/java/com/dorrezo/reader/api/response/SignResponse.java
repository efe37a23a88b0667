/*
 * Data holder with three fields (button text, an int signed value and an info string), each with a
 * plain getter and setter.
 */
package com.dorrezo.reader.api.response;

public class SignResponse {
    private String button;
    private int signed;
    private String info;

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getSigned() {
        return signed;
    }

    public void setSigned(int signed) {
        this.signed = signed;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
