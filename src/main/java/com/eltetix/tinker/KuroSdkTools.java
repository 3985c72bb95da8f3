/*
 * Reads the device ID, channel ID and channel name from the KrImp singleton by reflection. Each
 * getter follows the same path: call the static getInstance, then call getDeviceInfo or
 * getChannelInfo on that instance, then call the field getter on the runtime class of the returned
 * object. No state is kept, so every call repeats every lookup.
 */
package com.eltetix.tinker;

import com.kr.libcommon.api.KrImp;

public class KuroSdkTools {

    private final static String CLAZZ_NAME = "com.kr.libcommon.api.KrImp";
    private final static String INSTANCE_METHOD_NAME = "getInstance";

    private final static String DEVICE_INFO_METHOD_NAME = "getDeviceInfo";
    private final static String CHANNEL_INFO_METHOD_NAME = "getChannelInfo";

    private final static String DEVICE_ID_METHOD_NAME = "getDid";
    private final static String CHANNEL_ID_METHOD_NAME = "getChannelId";
    private final static String CHANNEL_NAME_METHOD_NAME = "getChannelName";


    /**
     * Returns null when any step throws, including when the info object is null. A getter that
     * returns null gives the string "null" through String.valueOf.
     */
    public static String GetDeviceID() {
        String did = null;
        try {
            // A null receiver only works if getInstance is static; otherwise invoke throws and the
            // catch returns null.
            Object krImp = KrImp.class.getMethod(INSTANCE_METHOD_NAME).invoke(null);
            Object krDeviceInfo = KrImp.class.getMethod(DEVICE_INFO_METHOD_NAME).invoke(krImp);

            did = String.valueOf(krDeviceInfo.getClass().getMethod(DEVICE_ID_METHOD_NAME).invoke(krDeviceInfo));
        }catch (Exception e){
            KuroSoPatchLog.e("Get Device ID failed: " + e.getMessage());
            e.printStackTrace();
        }

        return did;
    }

    public static String GetChannelID() {
        String channelId = null;
        try {
            Object krImp = KrImp.class.getMethod(INSTANCE_METHOD_NAME).invoke(null);
            Object krChannelInfo = KrImp.class.getMethod(CHANNEL_INFO_METHOD_NAME).invoke(krImp);

            channelId = String.valueOf(krChannelInfo.getClass().getMethod(CHANNEL_ID_METHOD_NAME).invoke(krChannelInfo));
        }catch (Exception e){
            KuroSoPatchLog.e("Get Channel ID failed: " + e.getMessage());
            e.printStackTrace();
        }
        return channelId;
    }

    /**
     * Shares the getChannelInfo step with GetChannelID and differs only in the final getter.
     */
    public static String GetChannelName() {
        String channelName = null;
        try {
            Object krImp = KrImp.class.getMethod(INSTANCE_METHOD_NAME).invoke(null);
            Object krChannelInfo = KrImp.class.getMethod(CHANNEL_INFO_METHOD_NAME).invoke(krImp);

            channelName = String.valueOf(krChannelInfo.getClass().getMethod(CHANNEL_NAME_METHOD_NAME).invoke(krChannelInfo));
        }catch (Exception e){
            KuroSoPatchLog.e("Get Channel Name failed: " + e.getMessage());
            e.printStackTrace();
        }

        return channelName;
    }
}
