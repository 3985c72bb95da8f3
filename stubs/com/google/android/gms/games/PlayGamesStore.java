// Part of the stand-in for Play Games v2 (com.google.android.gms.games), which is not served here.
// This is a stand-in, not the library: it is the process-wide state the stand-in clients share, in
// place of the Play Games service. Hosts and tests define the game's achievements here and read
// what the clients did.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Achievements (defined, unlocked, steps), recorded events and upload requests. */
public final class PlayGamesStore {

    private static final Map<String, Integer> TOTAL_STEPS = new LinkedHashMap<>();
    private static final Map<String, Integer> CURRENT_STEPS = new LinkedHashMap<>();
    private static final List<String> UNLOCKED = new ArrayList<>();
    private static final List<PlayerGameEvent> PENDING = new ArrayList<>();
    private static final List<PlayerGameEvent> UPLOADED = new ArrayList<>();
    private static int uploadRequests;

    private PlayGamesStore() {
    }

    /** Defines an achievement of the game: totalSteps 0 for a standard one, above 0 for incremental. */
    public static synchronized void defineAchievement(String id, int totalSteps) {
        TOTAL_STEPS.put(id, Math.max(0, totalSteps));
        CURRENT_STEPS.putIfAbsent(id, 0);
    }

    public static synchronized boolean isDefined(String id) {
        return TOTAL_STEPS.containsKey(id);
    }

    public static synchronized List<String> getAchievementIds() {
        return new ArrayList<>(TOTAL_STEPS.keySet());
    }

    public static synchronized boolean isUnlocked(String id) {
        return UNLOCKED.contains(id);
    }

    public static synchronized int getCurrentSteps(String id) {
        Integer steps = CURRENT_STEPS.get(id);
        return steps == null ? 0 : steps;
    }

    /** Events recorded and not yet uploaded. */
    public static synchronized List<PlayerGameEvent> getPendingEvents() {
        return Collections.unmodifiableList(new ArrayList<>(PENDING));
    }

    /** Events sent by upload requests, oldest first. */
    public static synchronized List<PlayerGameEvent> getUploadedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(UPLOADED));
    }

    public static synchronized int getUploadRequestCount() {
        return uploadRequests;
    }

    /** Forgets everything, definitions included. */
    public static synchronized void reset() {
        TOTAL_STEPS.clear();
        CURRENT_STEPS.clear();
        UNLOCKED.clear();
        PENDING.clear();
        UPLOADED.clear();
        uploadRequests = 0;
    }

    static synchronized boolean unlock(String id) {
        if (!TOTAL_STEPS.containsKey(id)) {
            return false;
        }
        if (!UNLOCKED.contains(id)) {
            UNLOCKED.add(id);
        }
        int total = TOTAL_STEPS.get(id);
        if (total > 0) {
            CURRENT_STEPS.put(id, total);
        }
        return true;
    }

    /** Adds steps to an incremental achievement, unlocking it at its total; false if not incremental. */
    static synchronized boolean increment(String id, int steps) {
        Integer total = TOTAL_STEPS.get(id);
        if (total == null || total == 0 || steps <= 0) {
            return false;
        }
        int now = (int) Math.min(total, (long) getCurrentSteps(id) + steps);
        CURRENT_STEPS.put(id, now);
        if (now >= total && !UNLOCKED.contains(id)) {
            UNLOCKED.add(id);
        }
        return true;
    }

    static synchronized void record(List<PlayerGameEvent> events) {
        PENDING.addAll(events);
    }

    static synchronized int upload() {
        uploadRequests++;
        int count = PENDING.size();
        UPLOADED.addAll(PENDING);
        PENDING.clear();
        return count;
    }
}
