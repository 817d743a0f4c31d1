// Stand-in for Play Games Services (play-services-games is not served here): scores and
// achievements sent through a signed-in GameHelper client are kept on that client to be read back.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import unnamed.GameHelper;

public final class Games {

    private Games() {
    }

    static GameHelper.GamesClient connected(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return (GameHelper.GamesClient) apiClient;
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            connected(apiClient).scores.computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
        }
    }

    public static final class Achievements {
        public static void unlock(GoogleApiClient apiClient, String id) {
            connected(apiClient).achievements.add(id);
        }
    }
}
