// Stand-in for Play Games v2's AchievementsClient (com.google.android.gms.games), which is not
// served here. This is a stand-in, not the library: it works on PlayGamesStore.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/** Unlocks and increments the game's achievements and gives the achievements screen. */
public class AchievementsClient {

    /** The action of the intent that shows the achievements (the stand-in's own). */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.standin.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_ACHIEVEMENT_IDS = "achievement_ids";
    public static final String EXTRA_UNLOCKED = "unlocked";

    private static final String TAG = "PlayGames";

    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    /** Unlocks an achievement, without waiting; an id the game does not define is only logged. */
    public void unlock(String id) {
        if (!PlayGamesStore.unlock(id)) {
            Log.w(TAG, "unlock: unknown achievement " + id);
        }
    }

    /** Adds steps to an incremental achievement, without waiting; a bad id or step is only logged. */
    public void increment(String id, int numSteps) {
        if (!PlayGamesStore.increment(id, numSteps)) {
            Log.w(TAG, "increment: unknown or not incremental achievement " + id + ", steps " + numSteps);
        }
    }

    /**
     * The intent showing the achievements, with their ids and unlocked states as extras. Fails with
     * an ApiException (DEVELOPER_ERROR) when the game defines no achievements.
     */
    public Task<Intent> getAchievementsIntent() {
        List<String> ids = PlayGamesStore.getAchievementIds();
        if (ids.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR,
                    "The game defines no achievements")));
        }
        boolean[] unlocked = new boolean[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            unlocked[i] = PlayGamesStore.isUnlocked(ids.get(i));
        }
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putExtra(EXTRA_ACHIEVEMENT_IDS, ids.toArray(new String[0]));
        intent.putExtra(EXTRA_UNLOCKED, unlocked);
        return Tasks.forResult(intent);
    }
}
