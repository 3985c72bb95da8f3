// Stand-in for the Play Games v2 client that records player game events (com.google.android.gms.games),
// which is not served here. This is a stand-in, not the library: it works on PlayGamesStore.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records events for a later upload. */
public class GameStatsClient {

    private final Activity activity;

    GameStatsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Void> recordEvent(PlayerGameEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("event must not be null");
        }
        PlayGamesStore.record(Collections.singletonList(event));
        return Tasks.forResult(null);
    }

    /** Records all the events or, when one is null, none. */
    public Task<Void> recordEvents(List<PlayerGameEvent> events) {
        if (events == null || events.contains(null)) {
            throw new IllegalArgumentException("events must not be null");
        }
        PlayGamesStore.record(new ArrayList<>(events));
        return Tasks.forResult(null);
    }

    /** Uploads the recorded events; the task gives how many were sent. */
    public Task<Integer> requestEventsUpload() {
        return Tasks.forResult(PlayGamesStore.upload());
    }
}
