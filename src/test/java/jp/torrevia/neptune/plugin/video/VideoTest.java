/*
 * Tests NPVideoView.playVideo against the activity's content view: a missing file, local playback
 * that the skip button ends, and streaming with no network. Each outcome is reported to Unity as
 * receiver(true) or receiver(false).
 */
package jp.torrevia.neptune.plugin.video;

import static jp.torrevia.neptune.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import jp.torrevia.neptune.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void missingFileReportsFalse() {
        MainActivity activity = start();
        // The path does not exist, so false is reported.
        NPVideoView.playVideo("/no/such/movie.mp4", true, false, false, activity, activity);
        assertEquals("[_movieReceiver.receiver(false)]", unity().toString());
    }

    @Test
    public void skipButtonStopsAndRemovesTheVideo() throws Exception {
        MainActivity activity = start();
        File movie = new File(activity.getCacheDir(), "movie.mp4");
        // An empty file in the cache directory is enough for playback to add a VideoView and a
        // skip ImageButton.
        assertTrue(movie.createNewFile());
        View content = activity.findViewById(android.R.id.content);
        NPVideoView.playVideo(movie.getPath(), true, false, false, activity, activity);
        assertNotNull(find(content, VideoView.class));
        ImageButton skip = find(content, ImageButton.class);
        // Clicking skip reports true and removes both the video view and the button.
        skip.performClick();
        assertEquals("[_movieReceiver.receiver(true)]", unity().toString());
        assertNull(find(content, VideoView.class));
        assertNull(find(content, ImageButton.class));
    }

    @Test
    public void streamingWithoutNetworkReportsFalse() {
        MainActivity activity = start();
        // A null active network means no connection, so the streaming call reports false without
        // adding a VideoView.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NPVideoView.playVideo("http://site.test/movie.mp4", false, false, true, activity, activity);
        assertEquals("[_movieReceiver.receiver(false)]", unity().toString());
        assertNull(find(activity.findViewById(android.R.id.content), VideoView.class));
    }
}
