package com.kr.libcommon.eventreport;

import android.app.Application;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.CpLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The event cache: one file in the app's files dir holding each cached event's full JSON on its
 * own line, so a replayed event is exactly the one that was stored.
 */
public class EventFileWorker {
    private static final String TAG = "EventFileWorker";
    private static final String FILE_NAME = "kr_event_cache.txt";

    private File cacheFile() {
        Application app = AppGlobals.getApplication();
        return app == null ? null : new File(app.getFilesDir(), FILE_NAME);
    }

    public synchronized void appendEvent(JSONObject event) {
        File file = cacheFile();
        if (file == null || event == null) {
            CpLogger.w(TAG, "appendEvent: no place to cache the event");
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            // org.json escapes line breaks inside strings, so one event stays on one line.
            writer.write(event.toString());
            writer.write('\n');
        } catch (IOException e) {
            CpLogger.e(TAG, "appendEvent failed: " + e);
        }
    }

    public synchronized boolean hasCacheEvent() {
        File file = cacheFile();
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Every cached event in the order it was cached. With drain, the cache is emptied afterwards,
     * so each event is handed out once. Unreadable lines are skipped.
     */
    public synchronized List<JSONObject> getAllEvent(boolean drain) {
        List<JSONObject> events = new ArrayList<>();
        File file = cacheFile();
        if (file == null || !file.isFile()) {
            return events;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    events.add(new JSONObject(line));
                } catch (JSONException e) {
                    CpLogger.w(TAG, "skip unreadable cached event");
                }
            }
        } catch (IOException e) {
            CpLogger.e(TAG, "getAllEvent failed: " + e);
            return events;
        }
        if (drain && !file.delete()) {
            CpLogger.e(TAG, "could not empty the event cache");
        }
        return events;
    }
}
