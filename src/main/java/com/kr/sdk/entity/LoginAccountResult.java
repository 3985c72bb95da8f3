package com.kr.sdk.entity;

/**
 * The SDK server's answer to an account login: the account (puid, cuid, name), the access token
 * of this login, how the account signed in, and whether this was the account's first login.
 */
public class LoginAccountResult {
    /**
     * A device (guest) account: the server gives one to each device.
     */
    public static final int LOGIN_TYPE_DEVICE = 3;

    private Integer code;
    private String msg;
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {
        /**
         * The platform user id (puid).
         */
        private int id;
        /**
         * The account id handed to the game as its uid.
         */
        private String cuid;
        private String username;
        private String token;
        private int loginType;
        private boolean firstLogin;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCuid() {
            return cuid;
        }

        public void setCuid(String cuid) {
            this.cuid = cuid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public boolean isFirstLogin() {
            return firstLogin;
        }

        public void setFirstLogin(boolean firstLogin) {
            this.firstLogin = firstLogin;
        }
    }
}
