/*
 * Gson fills this from login or account data, with getters only. Unlike User, userId is a string
 * here and newUser is a string flag, while deviceOnly stays an int, so converting to User needs
 * userId parsed.
 */
package com.dorrezo.reader.api.response;

/**
 * The user as login and account return it. newUser is "1" when the login created the user.
 */
public class LoginResponse {
    /**
     * A string flag, so test it with "1".equals rather than comparing numbers.
     */
    private String newUser;
    private String userId;
    private String userName;
    private String nickName;
    private String mobileNum;
    private String avatarUrl;
    private String balance;
    private String subBalance;
    private int deviceOnly;
    private String token;

    public String getNewUser() {
        return newUser;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBalance() {
        return balance;
    }

    public String getSubBalance() {
        return subBalance;
    }

    public int getDeviceOnly() {
        return deviceOnly;
    }

    public String getToken() {
        return token;
    }
}
