package jp.torrevia.neptune;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.torrevia.neptune.plugin.gcm.NpPushData;
import jp.torrevia.neptune.plugin.urlscheme.NpUrlSchemeData;

/**
 * The start: launches MainActivity as Android does, with the URI given as -Duri=... as a VIEW
 * launch, prints the Unity log and one line of what the start produced. Run with
 * mvn -B test -Dtest=Launch [-Duri=neptuneapp://host/path?a=1]; a plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        String uri = System.getProperty("uri", "");
        Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        MainActivity activity = TestSupport.start(intent).get();
        TestSupport.await(() -> !activity.getGuid().isEmpty());
        NpUrlSchemeData scheme = NpUrlSchemeData.getInstance();
        System.out.println("MainActivity started: advertisingId=" + activity.getGuid()
                + " urlScheme=" + scheme.isUrlSchemeAction() + " " + scheme.getScheme() + "://"
                + scheme.getHost() + scheme.getPath() + " " + scheme.getQueryParamJson()
                + " push=" + NpPushData.getInstance().isPushAction() + " "
                + NpPushData.getInstance().getParamJson());
    }
}
