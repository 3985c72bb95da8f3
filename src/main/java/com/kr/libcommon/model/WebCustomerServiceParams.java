/*
 * Flattens customer-service parameters into ints and strings so they fit an Intent extra. Unlike
 * CustomerServiceParams, it keeps serverId, roleId and roleName directly instead of a RoleInfo, so
 * parcelling needs only plain writeInt and writeString calls. writeToParcel and the Parcel
 * constructor walk all eight fields in one fixed order: two ints, then six strings.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of the customer-service page (INTENT_WEB_CUSTOM extra): who asks (isLogin 1 or 0,
 * the account cuid, the role) and from where (from 0 to 3, as CustomerServiceParams), the page
 * language and the game's extra info. CustomerServiceDialog hands them to the page as query
 * parameters; they are sent to the main process as Gson JSON when the page shows.
 */
public class WebCustomerServiceParams implements Parcelable {
    /**
     * An int flag rather than a boolean, parcelled with writeInt; values other than 1 or 0 pass
     * through unchecked.
     */
    private int isLogin;
    private int from;
    private String cuid;
    private String serverId;
    private String roleId;
    private String roleName;
    private String language;
    private String extendsInfo;

    public WebCustomerServiceParams() {
    }

    /**
     * Reads must match writeToParcel exactly: isLogin, from, then cuid, serverId, roleId,
     * roleName, language and extendsInfo. Swapping two string reads would silently put one value
     * in the other field, because both are strings.
     */
    protected WebCustomerServiceParams(Parcel in) {
        isLogin = in.readInt();
        from = in.readInt();
        cuid = in.readString();
        serverId = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        language = in.readString();
        extendsInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isLogin);
        dest.writeInt(from);
        // Parcel.writeString accepts null and readString gives it back as null, so unset strings
        // survive the round trip.
        dest.writeString(cuid);
        dest.writeString(serverId);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(language);
        dest.writeString(extendsInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR to rebuild the object when the extra is read; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<WebCustomerServiceParams> CREATOR = new Creator<WebCustomerServiceParams>() {
        @Override
        public WebCustomerServiceParams createFromParcel(Parcel in) {
            return new WebCustomerServiceParams(in);
        }

        @Override
        public WebCustomerServiceParams[] newArray(int size) {
            return new WebCustomerServiceParams[size];
        }
    };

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

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getExtendsInfo() {
        return extendsInfo;
    }

    public void setExtendsInfo(String extendsInfo) {
        this.extendsInfo = extendsInfo;
    }
}
