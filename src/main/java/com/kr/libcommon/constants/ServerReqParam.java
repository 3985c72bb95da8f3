/*
 * Holds fixed string constants, each a request parameter key, shared through an interface with no
 * methods.
 */
package com.kr.libcommon.constants;

public interface ServerReqParam {
    String UID = "uid";
    String PKG = "pkg";
    String USER_ID = "userId";
    String USER_ID_TYPE = "userIdType";
    String KURO_DATA_DEVICE_ID = "kuroDataDeviceId";
    String JY_DID = "jyDid";
    String GEE_TOKEN = "geeToken";
}
