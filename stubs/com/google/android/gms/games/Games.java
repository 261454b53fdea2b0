// Stand-in for Google Play Games' Games: play-services-games is not served and no Play Games
// server can be had. It acts only for a connected client: it keeps each leaderboard's best score
// and the unlocked achievements in memory, and logs what it records under the tag "Games".
package com.google.android.gms.games;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    private static final String TAG = "Games";

    public static String getCurrentAccountName(GoogleApiClient client) {
        if (client.getContext().checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("getCurrentAccountName needs " + Manifest.permission.GET_ACCOUNTS);
        return client.getAccountName();
    }

    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "signed out " + client.getAccountName());
    }

    public static final class Leaderboards {
        private static final Map<String, Long> best = new HashMap<String, Long>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            String player = client.getAccountName();
            Long old = best.get(leaderboardId);
            if (old == null || score > old) best.put(leaderboardId, score);
            Log.i(TAG, "score " + score + " by " + player + " on " + leaderboardId + ", best " + best.get(leaderboardId));
        }
    }

    public static final class Achievements {
        private static final Set<String> unlocked = new HashSet<String>();

        public static void unlock(GoogleApiClient client, String id) {
            String player = client.getAccountName();
            unlocked.add(id);
            Log.i(TAG, "achievement " + id + " unlocked by " + player + ", " + unlocked.size() + " unlocked");
        }
    }
}
