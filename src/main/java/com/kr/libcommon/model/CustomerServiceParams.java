/*
 * Plain mutable holder the game fills before opening customer service. Every field starts at its
 * Java default (0, false or null) until its setter runs, and nothing here checks that isLogin or
 * from stay in their stated ranges.
 */
package com.kr.libcommon.model;

/**
 * What the game passes when it opens customer service: isLogin 1 or 0, from 0 to 3, the role and the orientation.
 */
public class CustomerServiceParams {
    private int isLogin;
    private int from;
    private RoleInfo roleInfo;
    private boolean isLandscape;
    /**
     * Free-form string with no format checked here; it stays null unless the game sets it.
     */
    private String extendsInfo;

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setIsLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public String getExtendsInfo() {
        return extendsInfo;
    }

    public void setExtendsInfo(String extendsInfo) {
        this.extendsInfo = extendsInfo;
    }
}
