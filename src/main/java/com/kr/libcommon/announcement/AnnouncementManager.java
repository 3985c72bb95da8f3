package com.kr.libcommon.announcement;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.listener.IOpenPostWebViewListener;
import com.kr.libcommon.listener.IinitializePostWebViewListener;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.newwork.SDKHttpApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The game's announcements and their red points. isInitialed turns true once init has run.
 * <p>
 * init asks the SDK server for the announcements (SDKHttpApi.announcement), sending the ids this
 * device has read; the answer gives the page url and the red ids (announcements not read yet).
 * The game's red-point listener gets {"showRed":bool,"redIds":[...]} with code 0, or the server's
 * code and message. The announcement page (INTENT_TYPE_ANNOUNCEMENT, open type
 * INTENT_TYPE_ANNOUNCEMENT so ClosePostWebView finds it) gets the red ids when it shows
 * (onPageShown) and marks ids read through updateRedIds; each change reaches the red-point
 * listener again. The read ids are kept in SpUtils.
 */
public class AnnouncementManager {
    private static final String TAG = "AnnouncementManager";
    public static final String INTENT_TYPE_ANNOUNCEMENT = "INTENT_TYPE_ANNOUNCEMENT";
    public static final String SP_KEY_READ_IDS = "SP_KEY_ANNOUNCEMENT_READ_IDS";
    private static final AnnouncementManager instance = new AnnouncementManager();

    private volatile boolean initialed;
    private String gameData;
    private IinitializePostWebViewListener redPointListener;
    private String pageUrl;
    private final Set<String> redIds = new LinkedHashSet<>();

    private AnnouncementManager() {
    }

    public static AnnouncementManager getInstance() {
        return instance;
    }

    public boolean isInitialed() {
        return initialed;
    }

    /**
     * @param data     the game's announcement parameters, passed on to the server as gameParams
     * @param listener the game's red-point listener, kept for later red-point changes
     */
    public void init(String data, IinitializePostWebViewListener listener) {
        synchronized (this) {
            initialed = true;
            gameData = data;
            redPointListener = listener;
        }
        fetch();
    }

    /**
     * Opens the announcement page on the game activity; the listener gets 0 once the page is
     * handed off, or -1 with the reason (no announcement data yet, no game activity, a failed
     * start). type is passed to the page as its "type" query parameter.
     */
    public void openWebView(String type, IOpenPostWebViewListener listener) {
        String url;
        synchronized (this) {
            url = pageUrl;
        }
        if (TextUtils.isEmpty(url)) {
            CpLogger.w(TAG, "openWebView: no announcement page, init first");
            answer(listener, -1, "announcements are not initialized");
            return;
        }
        Activity activity = CommonManager.getInstance().getGameActivity();
        if (activity == null) {
            answer(listener, -1, "Activity is null.");
            return;
        }
        String pageUrl = TextUtils.isEmpty(type) ? url : Uri.parse(url).buildUpon().appendQueryParameter("type", type).build().toString();
        final boolean[] failed = {false};
        OpenKrWebViewUtil.openNormalKrWebView(activity, 1, 1, INTENT_TYPE_ANNOUNCEMENT, pageUrl, "", "",
                INTENT_TYPE_ANNOUNCEMENT, false, false, false, throwable -> {
                    failed[0] = true;
                    answer(listener, -1, String.valueOf(throwable.getMessage()));
                    return true;
                });
        if (!failed[0]) {
            answer(listener, 0, "");
        }
    }

    /**
     * A role change: the red points are asked again for the new role.
     */
    public void callbackCpShowRed() {
        synchronized (this) {
            if (redPointListener == null) {
                return;
            }
        }
        fetch();
    }

    /**
     * The announcement page has shown: the red ids it should mark, as a JSON array.
     */
    public synchronized String onPageShown() {
        return new JSONArray(new ArrayList<>(redIds)).toString();
    }

    /**
     * The announcement page could not show; only logged.
     */
    public void onPageShowFailed(int code, String msg) {
        CpLogger.w(TAG, "announcement page failed: " + code + " " + msg);
    }

    /**
     * The page marked these ids read (a JSON array, or ids joined by ","). They stop being red,
     * are remembered as read, and the red-point listener gets the new state. Returns the red ids
     * left, as a JSON array.
     */
    public String updateRedIds(String ids) {
        List<String> read = parseIds(ids);
        String state;
        synchronized (this) {
            Set<String> readIds = readIds();
            readIds.addAll(read);
            SpUtils.putString(SP_KEY_READ_IDS, TextUtils.join(",", readIds));
            redIds.removeAll(read);
            state = redPointData();
        }
        CpLogger.i(TAG, "announcements read: " + read);
        reportRed(0, state);
        return onPageShown();
    }

    private void fetch() {
        HashMap<String, Object> params = new HashMap<>();
        synchronized (this) {
            params.put("gameParams", gameData == null ? "" : gameData);
            params.put("readIds", TextUtils.join(",", readIds()));
        }
        params.put("language", MultiLanguageUtil.getInstance().getLanguage());
        String token = CommonManager.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("access_token", token);
        }
        RoleInfo role = CommonManager.getInstance().getRoleInfo();
        if (role != null) {
            params.put("serverId", role.getServerId() == null ? "" : role.getServerId());
            params.put("roleId", role.getRoleId() == null ? "" : role.getRoleId());
        }
        SDKHttpApi.announcement(params, new SDKHttpApi.CallBack<String>() {
            @Override
            public void onSuccess(String body) {
                onAnswer(body);
            }

            @Override
            public void onError(String msg) {
                CpLogger.w(TAG, "announcement request failed: " + msg);
                reportRed(-1, msg);
            }
        });
    }

    private void onAnswer(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body == null ? "" : body);
        } catch (JSONException e) {
            reportRed(-1, "unreadable announcement answer");
            return;
        }
        int code = json.optInt("code", -1);
        JSONObject data = json.optJSONObject("data");
        if (code != 0 || data == null) {
            reportRed(code == 0 ? -1 : code, code == 0 ? "no announcement data" : json.optString("msg"));
            return;
        }
        String state;
        synchronized (this) {
            pageUrl = data.optString("url");
            redIds.clear();
            redIds.addAll(parseIds(String.valueOf(data.optJSONArray("redIds"))));
            redIds.removeAll(readIds());
            state = redPointData();
        }
        reportRed(0, state);
    }

    private void reportRed(int code, String data) {
        IinitializePostWebViewListener listener;
        synchronized (this) {
            listener = redPointListener;
        }
        if (listener != null) {
            listener.onPostWebViewData(code, data);
        }
    }

    private static void answer(IOpenPostWebViewListener listener, int code, String data) {
        if (listener != null) {
            listener.onPostWebViewData(code, data);
        }
    }

    private String redPointData() {
        JSONObject json = new JSONObject();
        try {
            json.put("showRed", !redIds.isEmpty());
            json.put("redIds", new JSONArray(new ArrayList<>(redIds)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static Set<String> readIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : SpUtils.getString(SP_KEY_READ_IDS, "").split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * Ids from a JSON array (["1","2"] or [1,2]) or from text joined by ","; null gives none.
     */
    static List<String> parseIds(String ids) {
        List<String> list = new ArrayList<>();
        if (ids == null || "null".equals(ids.trim())) {
            return list;
        }
        String text = ids.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    Object value = array.opt(i);
                    if (value != null && value != JSONObject.NULL && !TextUtils.isEmpty(String.valueOf(value))) {
                        list.add(String.valueOf(value));
                    }
                }
            } catch (JSONException e) {
                CpLogger.w(TAG, "unreadable ids: " + ids);
            }
            return list;
        }
        for (String id : text.split(",")) {
            String trimmed = id.trim();
            if (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length() >= 2) {
                trimmed = trimmed.substring(1, trimmed.length() - 1);
            }
            if (!TextUtils.isEmpty(trimmed)) {
                list.add(trimmed);
            }
        }
        return list;
    }
}
