// Stand-in for the Google Play Games API: the Play Games service does not run here. Saved games
// are kept in memory and achievements answer success.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public class Games {
    public static final Snapshots Snapshots = new Snapshots();
    public static final Achievements Achievements = new Achievements();
}
