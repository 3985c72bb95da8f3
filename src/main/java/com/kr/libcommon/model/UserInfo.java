/*
 * Mutable bean for one account, filled field by field; nothing is validated, so uid, userName,
 * token and loginType stay null until their setters run.
 */
package com.kr.libcommon.model;

/**
 * The logged-in account handed to the game's login listener; firstLogin marks the account's first login.
 */
public class UserInfo {
    private String uid;
    private String userName;
    private String token;
    private String loginType;
    /**
     * Primitive boolean, so an account whose setter was never called reads as not a first login.
     */
    private boolean firstLogin;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
