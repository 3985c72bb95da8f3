/*
 * Read-only data holder that Gson fills by reflection. With Gson's default naming, each JSON key
 * must match a field name exactly, so renaming a field leaves it null. There are getters only and
 * no setters.
 */
package com.kr.libcommon.model;

import java.util.List;

/**
 * The shipped settings (assets/kr_sdk_config.json), read with Gson: the game, package and channel
 * ids, the third-party app keys, the SDK server's base URL (with optional backups), the file name of
 * the QiYu config and the skin style.
 */
public class ConfingInfo {
    /**
     * Any key absent from the JSON leaves its field null, and each getter then returns null.
     */
    private String kr_game_id;
    private String kr_pkg_id;
    private String kr_channel_id;
    private String kr_channel_name;
    private String kr_channel_op;
    private String kr_product_key;
    private String kr_package_key;
    private String krTwitterAppKey;
    private String krTwitterAppSecret;
    private String krTwitterClientId;
    private String krTikTokAppKey;
    private String krKaKaoNativeAppKey;
    private String krQiYuAppKey;
    /**
     * This is the primary server. The backup list below is kept separately.
     */
    private String kr_sdk_server;
    private String kr_qiyu_config;
    private String kr_skin_style;
    /**
     * This is null when the key is missing and may be empty when present, so check it before
     * iterating.
     */
    private List<String> kr_sdk_server_backup;

    public String getKr_game_id() {
        return kr_game_id;
    }

    public String getKr_pkg_id() {
        return kr_pkg_id;
    }

    public String getKr_channel_id() {
        return kr_channel_id;
    }

    public String getKr_channel_name() {
        return kr_channel_name;
    }

    public String getKr_channel_op() {
        return kr_channel_op;
    }

    public String getKr_product_key() {
        return kr_product_key;
    }

    public String getKr_package_key() {
        return kr_package_key;
    }

    public String getKrTwitterAppKey() {
        return krTwitterAppKey;
    }

    public String getKrTwitterAppSecret() {
        return krTwitterAppSecret;
    }

    public String getKrTwitterClientId() {
        return krTwitterClientId;
    }

    public String getKrTikTokAppKey() {
        return krTikTokAppKey;
    }

    public String getKrKaKaoNativeAppKey() {
        return krKaKaoNativeAppKey;
    }

    public String getKrQiYuAppKey() {
        return krQiYuAppKey;
    }

    public String getKr_sdk_server() {
        return kr_sdk_server;
    }

    public String getKr_qiyu_config() {
        return kr_qiyu_config;
    }

    public String getKr_skin_style() {
        return kr_skin_style;
    }

    /**
     * Returns the list Gson built itself, not a copy, so a caller's changes are seen by every
     * later reader.
     */
    public List<String> getKr_sdk_server_backup() {
        return kr_sdk_server_backup;
    }
}
