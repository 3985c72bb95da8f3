package com.kr.libcommon.model;

/**
 * The package and channel ids from the shipped settings. The getters are public: KuroSdkTools reads them by reflection.
 */
public class ChannelInfo {
    private String pkgId;
    private String channelId;
    private String channelName;
    private String channelOp;

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelOp() {
        return channelOp;
    }

    public void setChannelOp(String channelOp) {
        this.channelOp = channelOp;
    }
}
