// Stand-in for Play Games v2's PlayGames (com.google.android.gms.games), which is not served here.
// This is a stand-in, not the library.
package com.google.android.gms.games;

import android.app.Activity;

/** Gives the Play Games clients for an activity. */
public final class PlayGames {

    private PlayGames() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Activity must not be null");
        }
        return new AchievementsClient(activity);
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Activity must not be null");
        }
        return new GameStatsClient(activity);
    }
}
