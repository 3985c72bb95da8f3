package com.kr.libcommon.model;

/**
 * This device's ids: did is the SDK's device id, jyDid the second id reported with it.
 */
public class DeviceInfo {
    private String did;
    private String jyDid;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getJyDid() {
        return jyDid;
    }

    public void setJyDid(String jyDid) {
        this.jyDid = jyDid;
    }
}
