/*
 * Builds the JSON payloads of analytics events and sends them to ThinkingDataHelper and
 * KuroDataEngine, or stores them in a file cache while EventsReportedUtil forbids server
 * reporting. It also fetches the SDK route document over HTTP. EventsReporte and reportCacheEvent
 * post their work to the same EventHandlerThread, so building, caching and replay all run off the
 * caller's thread. getJsonObject merges the caller's params with fixed device, app, account and
 * role fields. A "user_id" found in any params is kept in the shared user_id field and used in
 * every later payload.
 */
package com.kr.libcommon.tools;

import android.os.Build;
import android.text.TextUtils;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.eventreport.EventFileWorker;
import com.kr.libcommon.eventreport.EventHandlerThread;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.marketing.AppFlyersHelper;
import com.kr.libcommon.model.ChannelInfo;
import com.kr.libcommon.model.EventsReportedResult;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.report.DataTrackerHelper;
import com.kr.libcommon.report.krdata.KuroDataEngine;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;
import com.kr.libnetwork.ApiService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class CommonHttpApi {
    /**
     * Header name sent by sdkRoute, always with the fixed value "1.8.0".
     */
    private String requestHead="Kr-Log-Key";
    /**
     * Empty until setUser_id is called or getJsonObject sees a "user_id" key in params; copied
     * into every payload after that.
     */
    private String user_id="";
    private static CommonHttpApi instance;
    /**
     * File-backed store for events built while server reporting is off; reportCacheEvent reads
     * them back.
     */
    private final EventFileWorker mEventFileWorker=new EventFileWorker();
    /**
     * Single background worker that both the reporting path and the replay path post to.
     */
    private final EventHandlerThread mEventHandlerThread=new EventHandlerThread();

    /**
     * Public and mutable, so callers can point sdkRoute at another address before calling it.
     */
    public String SDK_ROUTE="https://cdn-sdk.example/oversea/index.json";

    /**
     * Result sink for sdkRoute; SdkRouteCallback calls it on whatever thread delivers the network
     * response.
     */
    public interface CallBack<T> {
        void onSuccess(T result);

        void onError(String message);
    }

    public static synchronized CommonHttpApi getInstance() {
        if (instance == null)
            instance = new CommonHttpApi();
        return instance;
    }
    public void setUser_id(String user_id){
        this.user_id=user_id;
    }
    public void EventsReporte(CallBack<EventsReportedResult> callBack, String eventId, String eventName, HashMap params) {
        // The payload is built inside the posted task, so role, network and user fields reflect
        // the state when the task runs, not when this method was called.
        mEventHandlerThread.post(()->{
            JSONObject jsonObject=getJsonObject(params,eventId,eventName);
            // When this is false the complete payload is written to the cache, keeping its
            // original event_time_ms and event_uuid for a later replay.
            if (EventsReportedUtil.getInstance().canReportToServer()){
                ThinkingDataHelper.getInstance().report(eventName,jsonObject);
                KuroDataEngine.getInstance().track(eventName,jsonObject);
            }else{
                mEventFileWorker.appendEvent(jsonObject);
            }
        });
    }

    /**
     * The empty event id and name are skipped by the TextUtils checks, so this gives only the
     * common fields, with no event_id or event_name keys.
     */
    public JSONObject genPublicParams(){
        return getJsonObject(null,"","");
    }
    /**
     * Caller params go in first and the fixed fields after, so a fixed field replaces a same-named
     * param: params {"user_id":"42","os":"x"} set user_id to "42", and "os" ends up as "Android".
     * If any helper throws, filling stops there and the partly filled object is still returned.
     */
    public JSONObject getJsonObject(HashMap params,String eventId,String eventName){
        JSONObject jsonObject=new JSONObject();
        try {
            if (params != null && !params.isEmpty()) {
                // Keys are read as String from a raw map, so a non-String key throws here and is
                // caught below, leaving the object with only the entries already put.
                Set<Map.Entry<String, Object>> entrySet = params.entrySet();
                for (Map.Entry<String, Object> entry : entrySet) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                    if (entry.getKey().equals("user_id")){
                        user_id=String.valueOf(entry.getValue());
                    }
                }
            }
            // Epoch milliseconds, stored as a string.
            jsonObject.put("event_time_ms",System.currentTimeMillis()+"");
            if (!TextUtils.isEmpty(eventId))
                jsonObject.put("event_id",eventId);
            if (!TextUtils.isEmpty(eventName))
                jsonObject.put("event_name",eventName);
            // A fresh random id for each payload, so two reports with identical fields can still
            // be told apart.
            jsonObject.put("event_uuid", UUID.randomUUID().toString());
            jsonObject.put("did", DeviceUtil.getDeviceID());
            jsonObject.put("net_type", CpNetUtil.getInstance().getCurrentNetType());
            jsonObject.put("android_api", Build.VERSION.SDK_INT+"");
            jsonObject.put("device_model", DeviceUtil.getPhoneModel());
            jsonObject.put("device_brand", DeviceUtil.getPhoneBrand());
            jsonObject.put("os", "Android");
            jsonObject.put("os_version", DeviceUtil.getVersionRelease());
            jsonObject.put("dpi", DeviceUtil.getDeviceResolution());
            jsonObject.put("language", MultiLanguageUtil.getInstance().getLanguage());
            jsonObject.put("timezone", TimeUtil.getTimezoneForTracker());
            jsonObject.put("last_phone_open_ts", TimeUtil.getSystemStartupTime());
            jsonObject.put("device_name",Build.MODEL);
            jsonObject.put("cpu_hardware",DeviceUtil.getCpuInfo());
            jsonObject.put("cpu_core", DeviceUtil.getNumberOfCPUCores()+"");
            jsonObject.put("cpu_ghz", DeviceUtil.getCpuGHz());
            jsonObject.put("ram", DeviceUtil.getTotalRam());
            jsonObject.put("rom", DeviceUtil.getTotalRom());
            // Reads the field, which the params loop above may just have updated.
            jsonObject.put("user_id", user_id);
            // With no config, game_id, pkg_id and channel_id all fall back to "0".
            jsonObject.put("game_id",CommonUtils.getConfig() == null ? "0" : CommonUtils.getConfig().getKr_game_id());
            jsonObject.put("game_name", CommonUtils.getAppName());
            jsonObject.put("pkg_id",CommonUtils.getConfig() == null ? "0" : CommonUtils.getConfig().getKr_pkg_id());
            jsonObject.put("pkg_name",CommonUtils.getPkgName());
            jsonObject.put("channel_id",CommonUtils.getConfig() == null ? "0" : CommonUtils.getConfig().getKr_channel_id());
            // With no channel info the channel keys are left out entirely, unlike the role keys
            // below, which are always written.
            ChannelInfo channelInfo = PluginUtils.getInstance().getChannelInfo();
            if (channelInfo != null) {
                jsonObject.put("channel_name", channelInfo.getChannelName());
                jsonObject.put("channel_op", channelInfo.getChannelOp());
            }
            // Empty defaults, so the four role keys are present even before any role is set.
            String roleId="", roleName="", serverId="", serverName="";
            RoleInfo roleInfo = CommonManager.getInstance().getRoleInfo();
            if (roleInfo != null) {
                roleId = roleInfo.getRoleId();
                roleName = roleInfo.getRoleName();
                serverId = roleInfo.getServerId();
                serverName = roleInfo.getServerName();
            }
            jsonObject.put("role_id", roleId);
            jsonObject.put("role_name", roleName);
            jsonObject.put("server_id", serverId);
            jsonObject.put("server_name", serverName);
            jsonObject.put("sdk_version", CommonManager.getInstance().getVERSION_NAME());
            jsonObject.put("game_version", CommonUtils.getAppVersionName());
            jsonObject.put("login_id", CommonUtils.getLoginId());
            jsonObject.put("sdk_type", "2");
            // The adid key is added only when a non-empty id is available.
            String googleAdid = AdvertisingIdClient.getGoogleAdid();
            if (!TextUtils.isEmpty(googleAdid)) {
                jsonObject.put("adid", googleAdid);
            }
            jsonObject.put("af_status",AppFlyersHelper.getAfStatus());
            jsonObject.put("af_data",AppFlyersHelper.getAfData());
            jsonObject.put("jy_did", SpUtils.getString("SP_KEY_GEE_GUARD_DID", ""));
            //签名的md5
            jsonObject.put("md5", SignUtils.getSignMd5Str(AppGlobals.getApplication()));
            jsonObject.put("current_pkgid", ConfigManager.GetInstance().getCurrentPkgId());
            jsonObject.put("puid", CommonManager.getInstance().getPuid());
            jsonObject.put("ss_did", DataTrackerHelper.getSsDid());
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void sdkRoute(CallBack responseCallback) {
        // The result is handed to SdkRouteCallback, which forwards the parsed body or the error
        // message to responseCallback; a null responseCallback is skipped there.
        ApiService.notHostget(SDK_ROUTE)
                .addHeader(requestHead,"1.8.0")
                .execute(new SdkRouteCallback(this,responseCallback));
    }

    private void showTips(String msg) {
        // A null or empty message is replaced by a generic network-error text.
        if (msg != null && !msg.isEmpty()) {
            ToastUitl.showShort(msg);
        } else {
            ToastUitl.showShort("The network is abnormal. Check the network and try again");
        }
    }

    /**
     * 上报缓存的事件
     */
    public void reportCacheEvent(){
        mEventHandlerThread.post(()->{
            // Returns early, before reading the whole cache, when nothing is stored.
            if (!mEventFileWorker.hasCacheEvent()){
                return;
            }

            List<JSONObject> allEvent = mEventFileWorker.getAllEvent(true);
            if (allEvent.size()<=0){
                return;
            }
            for (JSONObject jsonObject:allEvent){
                String event_name = jsonObject.optString("event_name");
                // Each back end gets an event only if it reports itself available at this moment;
                // events it skips are not kept for another try by this loop.
                if (ThinkingDataHelper.getInstance().isAvailable()){
                    ThinkingDataHelper.getInstance().report(event_name,jsonObject);
                }
                if (KuroDataEngine.getInstance().isAvailable()){
                    KuroDataEngine.getInstance().track(event_name,jsonObject);
                }

            }
        });
    }
}
