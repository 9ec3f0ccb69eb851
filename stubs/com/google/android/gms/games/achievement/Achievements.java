// Stand-in for the Play Games achievements API (see Games): every update answers status 0, and
// the achievements screen is a plain intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Ignores every argument and records nothing, so even a disconnected client or unknown id gets
 * success, unlike Play Games.
 */
public class Achievements {

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(0)));
    }

    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(new Status(0)));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public static class UpdateAchievementResult {
        private final Status mStatus;

        UpdateAchievementResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }
}
