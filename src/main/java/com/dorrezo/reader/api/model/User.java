/*
 * Mutable holder of the logged-in user's fields, each with a plain getter and setter and no logic.
 * userId is an int here but a string in LoginResponse, so copying one into the other needs
 * parsing.
 */
package com.dorrezo.reader.api.model;

/**
 * The logged-in user as the login and account requests give it.
 */
public class User {

    /**
     * Defaults to 0 until set, which cannot be told apart from a real id of 0.
     */
    private int userId;
    private String token;
    private String userName;
    private String nickName;
    private String avatarUrl;
    /**
     * Balance and subBalance are kept as strings as received, so any arithmetic on them needs
     * parsing first; they may be null when never set.
     */
    private String balance;
    private String subBalance;
    /** 1 for an account known only by this device (not registered). */
    private int deviceOnly;
    private String mobileNum;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSubBalance() {
        return subBalance;
    }

    public void setSubBalance(String subBalance) {
        this.subBalance = subBalance;
    }

    public int getDeviceOnly() {
        return deviceOnly;
    }

    public void setDeviceOnly(int deviceOnly) {
        this.deviceOnly = deviceOnly;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }
}
