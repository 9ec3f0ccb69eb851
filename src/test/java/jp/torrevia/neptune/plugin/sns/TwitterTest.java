/*
 * Tests NpTwitter's share flow. A share activity is registered under the whitelisted package, a
 * tweet is started, and the test checks the chooser intent that wraps the share intent and the
 * Unity callback that follows the result. Text and image tweets use different request codes and
 * callbacks. With no matching app installed, the tweet fails before anything starts.
 */
package jp.torrevia.neptune.plugin.sns;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import jp.torrevia.neptune.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = start();
        // Only this package is allowed as a share target, and install() registers its activity
        // under the same package.
        NpTwitter.getInstance().setAppWhiteList("com.share.app");
    }

    private void install(String mimeType) throws Exception {
        ComponentName share = new ComponentName("com.share.app", "com.share.app.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        // An ACTION_SEND filter for the MIME type plus the DEFAULT category lets the package
        // manager resolve implicit share intents to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, mimeType);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void textTweetOpensTheChooserAndReportsCompletion() throws Exception {
        install("text/plain");
        // An empty image path makes this a text tweet, which uses RC_TWITTER and puts the text in
        // EXTRA_TEXT.
        NpTwitter.getInstance().tweetWithImage(activity, "hello", "");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NpTwitter.RC_TWITTER, chooser.requestCode);
        // The chooser wraps the actual share intent, which is targeted at the whitelisted package.
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.share.app", share.getPackage());
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("[NpTwitterSingleton.onTweetComplete()]", unity().toString());
    }

    @Test
    public void imageTweetSharesTheFileThroughTheProvider() throws Exception {
        install("image/png");
        File image = new File(activity.getExternalFilesDir(null), "shot.png");
        // The file must exist before the tweet, so creating it has to succeed.
        assertTrue(image.createNewFile());
        NpTwitter.getInstance().tweetWithImage(activity, "look", image.getPath());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NpTwitter.RC_TWITTER_IMAGE, chooser.requestCode);
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image is shared as a content URI whose authority is the app's package name followed
        // by ".fileprovider".
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/shot.png"));

        // A cancelled result still reports onTweetWithImageComplete.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[NpTwitterSingleton.onTweetWithImageComplete()]", unity().toString());
    }

    @Test
    public void withoutAWhitelistedAppTheTweetFails() {
        NpTwitter.getInstance().tweetWithImage(activity, "hello", "");
        // With no whitelisted share app installed, failure code 302 is reported and no activity is
        // started.
        assertEquals("[NpTwitterSingleton.onTweetWithImageFaild(302)]", unity().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
