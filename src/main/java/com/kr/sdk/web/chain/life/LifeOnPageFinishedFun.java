package com.kr.sdk.web.chain.life;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the main process's answer to the announcement page's FUN_WEB_SHOW_SUCCESS: the ids of the
 * announcements still showing a red point, as a JSON array (["1001","1002"]) or an object holding
 * it under "redIds".
 */
public class LifeOnPageFinishedFun {

    /**
     * The red ids of the answer. A null, blank or unreadable answer gives an empty array, never
     * null; empty and null entries are left out, numbers are given as their text.
     */
    public static String[] parseResult(String result) {
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
            return new String[0];
        }
        String text = result.trim();
        try {
            JSONArray array;
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else if (text.startsWith("{")) {
                array = new JSONObject(text).optJSONArray("redIds");
            } else {
                array = null;
            }
            if (array == null) {
                return new String[0];
            }
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object value = array.opt(i);
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                String id = String.valueOf(value);
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
            return ids.toArray(new String[0]);
        } catch (JSONException e) {
            return new String[0];
        }
    }
}
