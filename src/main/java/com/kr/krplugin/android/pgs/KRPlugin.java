/*
 * Bridges JSON commands from the host SDK to the Play Games Services achievements and game-stats
 * clients. call parses {"func", "params"}, dispatches synchronously and returns a serialized
 * KRPluginPGSResponse; callAsync handles only "show" and reports through a Callback. Each handler
 * fetches the game Activity from KrPluginManager before using a client. Event handlers pass their
 * params through buildEvent, which validates with KRGameStatsHelper and then maps the properties
 * onto a PlayerGameEvent builder. Failures caught in call and callAsync are logged and turned into
 * a false response instead of propagating.
 */
package com.kr.krplugin.android.pgs;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.kr.libcommon.tools.CpLogger;
import com.kr.sdk.plugin.IKRPlugin;
import com.kr.sdk.plugin.KrPluginManager;

import java.util.ArrayList;
import java.util.List;

public class KRPlugin implements IKRPlugin {

    private final static String TAG = "com.kr.krplugin.android.pgs.KRPlugin";

    @Override
    public String call(String dataJson) {
        // Logs the raw request before parsing, so malformed input still shows up in the log.
        CpLogger.i(TAG, dataJson);
        KRPluginPGSResponse result = null;
        try {
            // Malformed JSON throws here and is turned into a failure response by the catch below.
            JSONObject json = JSON.parseObject(dataJson);
            if (json.containsKey("func")) {
                // If func is present but null, switching on the null string throws
                // NullPointerException, and the catch reports it as "call error: null".
                String func = json.getString("func");
                int funcType = -1;
                // Names are first mapped to an int code; any unknown name leaves -1 and reaches
                // the default branch.
                switch (func) {
                    case "unlock": funcType = 0; break;
                    case "increment": funcType = 1; break;
                    case "recordEvent": funcType = 2; break;
                    case "recordEvents": funcType = 3; break;
                    case "requestEventsUpload": funcType = 4; break;
                }
                switch (funcType) {
                    case 0: result = execUnlockAchievement(json); break;
                    case 1: result = execIncrementAchievement(json); break;
                    case 2: result = execRecordEvent(json); break;
                    case 3: result = execRecordEvents(json); break;
                    case 4: result = execRequestEventsUpload(); break;
                    default: {
                        String msg = "call error: method not found: " + func;
                        CpLogger.e(TAG, msg);
                        result = new KRPluginPGSResponse(false, msg);
                        break;
                    }
                }
            } else {
                String msg = "call error: dataJson must contains key func";
                CpLogger.e(TAG, msg);
                result = new KRPluginPGSResponse(false, msg);
            }
        } catch (Throwable e) {
            String msg = "call error: " + e.getMessage();
            CpLogger.e(TAG, msg);
            result = new KRPluginPGSResponse(false, msg);
        }
        // Every branch above assigns result, so a response object is always serialized.
        return JSON.toJSONString(result);
    }

    @Override
    public void callAsync(String dataJson, Callback cb) {
        try {
            JSONObject json = JSON.parseObject(dataJson);
            if (json.containsKey("func")) {
                String func = json.getString("func");
                // A null func throws here and is reported through the catch below.
                if (func.equals("show")) {
                    execShowAchievement(json, cb);
                }
                else {
                    String msg = "callAsync error: method not found: " + func;
                    CpLogger.e(TAG, msg);
                    onCallback(cb, false, msg);
                }
            }
            else {
                String msg = "call error: dataJson must contains key func";
                CpLogger.e(TAG, msg);
                onCallback(cb, false, msg);
            }
        }
        catch (Throwable e) {
            String msg = "call error: " + e.getMessage();
            CpLogger.e(TAG, msg);
            onCallback(cb, false, msg);
        }
    }

    /**
     * The unlock call returns nothing, so success means only that the request was handed to the
     * client without throwing, not that the server applied it.
     */
    private KRPluginPGSResponse execUnlockAchievement(JSONObject dataJson) {
        String func = "execUnlockAchievement";
        CpLogger.i(TAG, func);
        KRPluginPGSResponse result = null;

        Activity gameActivity = KrPluginManager.getInstance().getGameActivity();
        if (dataJson.containsKey("params")) {
            // A params key holding null leaves paramsJson null; the next line then throws, and
            // call's catch reports the failure.
            JSONObject paramsJson = dataJson.getJSONObject("params");
            if (paramsJson.containsKey("achievement")) {
                String achievement = paramsJson.getString("achievement");
                if (!TextUtils.isEmpty(achievement)) {
                    try {
                        PlayGames.getAchievementsClient(gameActivity).unlock(achievement);
                        result = new KRPluginPGSResponse(true, "");
                        CpLogger.i(TAG, func + " success!");
                    }
                    catch (Throwable e) {
                        String msg = func + " error: " + e.getMessage();
                        CpLogger.e(TAG, msg);
                        result = new KRPluginPGSResponse(false, msg);
                    }
                }
                else {
                    String msg = func + " error: achievement is empty";
                    CpLogger.e(TAG, msg);
                    result = new KRPluginPGSResponse(false, msg);
                }
            }
            else {
                String msg = func + " error: paramsJson must contains key achievement";
                CpLogger.e(TAG, msg);
                result = new KRPluginPGSResponse(false, msg);
            }
        }
        else {
            String msg = func + " error: dataJson must contains key params";
            CpLogger.e(TAG, msg);
            result = new KRPluginPGSResponse(false, msg);
        }

        return result;
    }

    private KRPluginPGSResponse execIncrementAchievement(JSONObject dataJson) {
        String func = "execIncrementAchievement";
        CpLogger.i(TAG, func);
        KRPluginPGSResponse result = null;

        Activity gameActivity = KrPluginManager.getInstance().getGameActivity();
        if (dataJson.containsKey("params")) {
            JSONObject paramsJson = dataJson.getJSONObject("params");
            if (paramsJson.containsKey("achievement") && paramsJson.containsKey("step")) {
                String achievement = paramsJson.getString("achievement");
                if (!TextUtils.isEmpty(achievement)) {
                    // Because containsKey was checked, a present but null step reads as 0 here.
                    int step = paramsJson.getIntValue("step");
                    try {
                        // Like unlock, success means only that the increment was submitted without
                        // an exception.
                        PlayGames.getAchievementsClient(gameActivity).increment(achievement, step);
                        result = new KRPluginPGSResponse(true, "");
                        CpLogger.i(TAG, func + " success!");
                    } catch (Throwable e) {
                        String msg = func + " error: " + e.getMessage();
                        CpLogger.e(TAG, msg);
                        result = new KRPluginPGSResponse(false, msg);
                    }
                }
                else {
                    String msg = func + " error: achievement is empty";
                    CpLogger.e(TAG, msg);
                    result = new KRPluginPGSResponse(false, msg);
                }
            }
            else {
                String msg = func + " error: paramsJson must contains key achievement, step";
                CpLogger.e(TAG, msg);
                result = new KRPluginPGSResponse(false, msg);
            }
        }
        else {
            String msg = func + " error: dataJson must contains key params";
            CpLogger.e(TAG, msg);
            result = new KRPluginPGSResponse(false, msg);
        }

        return result;
    }

    // ================= recordEvent =================
    private KRPluginPGSResponse execRecordEvent(JSONObject dataJson) {
        String func = "execRecordEvent";
        CpLogger.i(TAG, func);
        Activity gameActivity = KrPluginManager.getInstance().getGameActivity();
        if (!dataJson.containsKey("params")) {
            String msg = func + " error: dataJson must contains key params";
            CpLogger.e(TAG, msg);
            return new KRPluginPGSResponse(false, msg);
        }
        // A null params value makes buildEvent throw inside the try, giving "execRecordEvent
        // error: null".
        JSONObject paramsJson = dataJson.getJSONObject("params");
        try {
            // Validation errors arrive as IllegalArgumentException, so the response reads, for
            // example, "execRecordEvent error: eventName is empty".
            PlayerGameEvent event = buildEvent(paramsJson);
            PlayGames.getGameStatsClient(gameActivity).recordEvent(event);
            CpLogger.i(TAG, func + " success!");
            return new KRPluginPGSResponse(true, "");
        } catch (Throwable e) {
            String msg = func + " error: " + e.getMessage();
            CpLogger.e(TAG, msg);
            return new KRPluginPGSResponse(false, msg);
        }
    }

    // ================= recordEvents（批量）=================
    private KRPluginPGSResponse execRecordEvents(JSONObject dataJson) {
        String func = "execRecordEvents";
        CpLogger.i(TAG, func);
        Activity gameActivity = KrPluginManager.getInstance().getGameActivity();
        if (!dataJson.containsKey("params")) {
            String msg = func + " error: dataJson must contains key params";
            CpLogger.e(TAG, msg);
            return new KRPluginPGSResponse(false, msg);
        }
        JSONObject paramsJson = dataJson.getJSONObject("params");
        if (!paramsJson.containsKey("events")) {
            String msg = func + " error: paramsJson must contains key events";
            CpLogger.e(TAG, msg);
            return new KRPluginPGSResponse(false, msg);
        }
        // A null params value throws at the containsKey check above and is reported by call's
        // catch.
        JSONArray arr = paramsJson.getJSONArray("events");
        if (arr == null || arr.isEmpty()) {
            String msg = func + " error: events is empty";
            CpLogger.e(TAG, msg);
            return new KRPluginPGSResponse(false, msg);
        }
        try {
            List<PlayerGameEvent> list = new ArrayList<>();
            // All events are built before any is recorded, so one invalid element fails the whole
            // batch and none are submitted; a null element throws inside buildEvent.
            for (int i = 0; i < arr.size(); i++) {
                list.add(buildEvent(arr.getJSONObject(i)));
            }
            // The count in the log is the number of events handed over, not a confirmed upload.
            PlayGames.getGameStatsClient(gameActivity).recordEvents(list);
            CpLogger.i(TAG, func + " success! count=" + list.size());
            return new KRPluginPGSResponse(true, "");
        } catch (Throwable e) {
            String msg = func + " error: " + e.getMessage();
            CpLogger.e(TAG, msg);
            return new KRPluginPGSResponse(false, msg);
        }
    }

    // ================= requestEventsUpload =================
    private KRPluginPGSResponse execRequestEventsUpload() {
        String func = "execRequestEventsUpload";
        CpLogger.i(TAG, func);
        Activity gameActivity = KrPluginManager.getInstance().getGameActivity();
        try {
            // Takes no parameters; any params in the request are ignored.
            PlayGames.getGameStatsClient(gameActivity).requestEventsUpload();
            CpLogger.i(TAG, func + " success!");
            return new KRPluginPGSResponse(true, "");
        } catch (Throwable e) {
            String msg = func + " error: " + e.getMessage();
            CpLogger.e(TAG, msg);
            return new KRPluginPGSResponse(false, msg);
        }
    }

    /** 由 {eventName, properties} 构造 PlayerGameEvent（入参校验 + 类型映射）。 */
    private PlayerGameEvent buildEvent(JSONObject paramsJson) {
        Object eventName = paramsJson.get("eventName");
        // A missing properties key gives null, which validation allows except for progressUpdate.
        JSONObject properties = paramsJson.getJSONObject("properties");
        String err = KRGameStatsHelper.validateEvent(eventName, properties);
        if (err != null) {
            throw new IllegalArgumentException(err);
        }
        // validateEvent has already confirmed that eventName is a non-blank String, so this cast
        // cannot fail.
        PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder((String) eventName);
        applyProperties(builder, properties);
        return builder.build();
    }

    /** 遍历 properties 按类型添加属性；遇到不支持的类型抛出 IllegalArgumentException。 */
    private void applyProperties(PlayerGameEvent.Builder builder, JSONObject properties) {
        if (properties == null) {
            return;
        }
        for (String key : properties.keySet()) {
            Object value = properties.get(key);
            if (value == null) continue;
            switch (KRGameStatsHelper.classify(value)) {
                // Unboxes the Boolean that classify identified.
                case BOOL: builder.addProperty(key, (boolean) value); break;
                // Covers Byte, Short, Integer, Long and in-range BigInteger; longValue is exact
                // for all of them here.
                case LONG: builder.addProperty(key, ((Number) value).longValue()); break;
                // Covers finite Float, Double and BigDecimal; a BigDecimal may be rounded when
                // converted.
                case DOUBLE: builder.addProperty(key, ((Number) value).doubleValue()); break;
                case STRING: builder.addProperty(key, (String) value); break;
                default: throw new IllegalArgumentException("property '" + key + "' has unsupported type");
            }
        }
    }

    private void execShowAchievement(JSONObject dataJson, Callback cb) {
        String func = "execShowAchievement";
        CpLogger.i(TAG, func);

        Activity gameActivity = KrPluginManager.getInstance().getGameActivity();
        //params
        if (dataJson.containsKey("params")) {
            JSONObject paramsJson = dataJson.getJSONObject("params");
            if (paramsJson.containsKey("achievementUiCode")) {
                // The value becomes the request code for startActivityForResult, so the result of
                // the achievements screen is delivered to the game Activity, not to this plugin.
                int achievementUiCode = paramsJson.getIntValue("achievementUiCode");

                try {
                    Task<Intent> intentTask = PlayGames.getAchievementsClient(gameActivity).getAchievementsIntent();
                    // Listeners added without an executor run on the main thread; the success
                    // callback fires once the UI is launched, not when the user closes it.
                    intentTask.addOnSuccessListener(intent -> {
                        CpLogger.i(TAG, func + " success!");
                        gameActivity.startActivityForResult(intent, achievementUiCode);
                        onCallback(cb, true, "");
                    })
                    .addOnFailureListener(e -> {
                        CpLogger.e(TAG, "PGS getAchievementsIntent failed: " + e);
                        if (e instanceof ApiException) {
                            ApiException ex = (ApiException) e;
                            CpLogger.e(TAG, "PGS getAchievementsIntent failed StatusCode: " + ex.getStatusCode() + " msg: " + ex.getMessage());
                        }
                        onCallback(cb, false, func + " error: " + e.getMessage());
                    });
                }
                catch (Throwable e) {
                    String msg = func + " error: " + e.getMessage();
                    CpLogger.e(TAG, msg);
                    onCallback(cb, false, msg);
                }
            }
            else {
                String msg = func + " error: paramsJson must contains key achievementUiCode";
                CpLogger.e(TAG, msg);
                onCallback(cb, false, msg);
            }
        }
        else {
            String msg = func + " error: dataJson must contains key params";
            CpLogger.e(TAG, msg);
            onCallback(cb, false, msg);
        }
    }



    /**
     * With a null callback the result is built but dropped, so a caller passing null gets no
     * report of success or failure.
     */
    private void onCallback(Callback cb, boolean isOk, String errmsg) {
        KRPluginPGSResponse result = new KRPluginPGSResponse(isOk, errmsg);
        if(cb != null) {
            cb.onResult(JSON.toJSONString(result));
        }
    }
}
