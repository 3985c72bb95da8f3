/*
 * Mutable bean describing one role, with a getter and setter per field and no logic of its own.
 * Levels, server ids and the create time are kept as strings, so any numeric or time meaning is
 * left to whoever reads them.
 */
package com.kr.libcommon.model;

/**
 * The game's role, as the game reports it on create, select and level up, and with each order.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * roleLevel and vipLevel are strings, so comparing them needs parsing first: as text "10"
     * sorts before "9".
     */
    private String roleLevel;
    private String vipLevel;
    private String partyName;
    /**
     * Free-form string; no time format or unit is checked here.
     */
    private String roleCreateTime;
    /**
     * Both balances are primitive longs, so an unset balance reads 0 and cannot be told apart from
     * a real zero.
     */
    private long balanceLevelOne;
    private long balanceLevelTwo;
    /**
     * Boxed Integer, unlike the balances: it stays null until set, and unboxing it into an int
     * while null throws NullPointerException.
     */
    private Integer sumPay;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getBalanceLevelOne() {
        return balanceLevelOne;
    }

    public void setBalanceLevelOne(long balanceLevelOne) {
        this.balanceLevelOne = balanceLevelOne;
    }

    public long getBalanceLevelTwo() {
        return balanceLevelTwo;
    }

    public void setBalanceLevelTwo(long balanceLevelTwo) {
        this.balanceLevelTwo = balanceLevelTwo;
    }

    public Integer getSumPay() {
        return sumPay;
    }

    public void setSumPay(Integer sumPay) {
        this.sumPay = sumPay;
    }
}
