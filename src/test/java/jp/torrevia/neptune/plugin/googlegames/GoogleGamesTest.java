/*
 * Tests the NpGoogleGames singleton's sign-in state and the callbacks it sends to Unity as strings
 * that begin with the GAME prefix: sign-in and sign-out, saved games, achievements, the
 * achievements screen and the activity lifecycle. The singleton keeps its state across tests, so
 * each test starts by signing out.
 */
package jp.torrevia.neptune.plugin.googlegames;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import jp.torrevia.neptune.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {

    private static final String GAME = "Neptune.GameService.NpGameServiceSingleton.";
    private final NpGoogleGames games = NpGoogleGames.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The singleton's sign-in state would otherwise carry over from the previous test.
        games.signOut();
        controller = start(new Intent(Intent.ACTION_MAIN));
        activity = controller.get();
    }

    private void signIn() {
        games.signedIn(activity, 1);
        assertTrue(games.isSignedIn());
    }

    private void awaitUnity(String message) {
        await(() -> unity().contains(GAME + message));
    }

    @Test
    public void signInAndOut() {
        signIn();
        assertEquals("[" + GAME + "onSignInSucceeded()]", unity().toString());
        games.signOut();
        assertFalse(games.isSignedIn());
    }

    @Test
    public void signInFailsWithoutTheManifestSetting() throws Exception {
        // The package's manifest meta-data is changed at runtime. With "useGamePlayService" set to
        // false, sign-in fails.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("useGamePlayService", false);
        games.signedIn(activity, 1);
        assertEquals("[" + GAME + "onSignInFailed()]", unity().toString());
        assertFalse(games.isSignedIn());
    }

    @Test
    public void savedGameIsStoredAndLoaded() {
        signIn();
        games.savedGamesUpdate("slot1", "level=3");
        // Save and load report back asynchronously, so each step waits for its callback before the
        // next one starts.
        awaitUnity("onSaveSucceeded()");
        games.savedGamesLoad("slot1");
        awaitUnity("onLoadSucceeded(level=3)");
        games.savedGamesLoad("slot1");
        // Waits until two load callbacks have arrived and then checks the latest one, so the
        // second load of the same slot must also return level=3.
        await(() -> unity().stream().filter(m -> m.startsWith(GAME + "onLoad")).count() == 2);
        assertEquals(GAME + "onLoadSucceeded(level=3)", unity().get(unity().size() - 1));
        // A slot that was never saved loads successfully with empty data.
        games.savedGamesLoad("unknown");
        awaitUnity("onLoadSucceeded()");
    }

    @Test
    public void savedGamesNeedSignIn() {
        games.savedGamesUpdate("slot1", "x");
        games.savedGamesLoad("slot1");
        // Without sign-in, both calls fail at once with code 124, so no await is needed.
        assertEquals("[" + GAME + "onSaveFailed(124), " + GAME + "onLoadFailed(124)]", unity().toString());
    }

    @Test
    public void achievements() {
        games.unlockAchievements("a");
        games.incrementAchievements("b", 2);
        assertEquals("[" + GAME + "onUnlockFailed(124), " + GAME + "onIncrementFailed(124)]", unity().toString());
        signIn();
        games.unlockAchievements("a");
        games.incrementAchievements("b", 2);
        assertTrue(unity().contains(GAME + "onUnlockSucceeded()"));
        assertTrue(unity().contains(GAME + "onIncrementSucceeded()"));
    }

    @Test
    public void signOutFromTheAchievementsScreen() {
        signIn();
        games.showAchievements(activity);
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // The achievements screen is started for a result with request code 8000.
        assertEquals(8000, shown.requestCode);
        // Returning result code 10001 from that screen signs the player out and sends onSignOut to
        // Unity.
        shadowOf(activity).receiveResult(shown.intent, 10001, null);
        assertTrue(unity().contains(GAME + "onSignOut()"));
        assertFalse(games.isSignedIn());
    }

    @Test
    public void mainActivityHandsStopAndStartToTheHelper() {
        signIn();
        // MainActivity passes stop and restart to the helper, so the player is signed out on stop
        // and signed in again on restart.
        controller.pause().stop();
        assertFalse(games.isSignedIn());
        controller.restart();
        assertTrue(games.isSignedIn());
    }
}
