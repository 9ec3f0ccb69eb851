// Stand-in for the sign-in helper of Google Play Games: the sign-in service does not run here and
// is not rebuilt. It signs in a local player when asked, and again at onStart once signed in, and
// reports through the listener; signOut and onStop disconnect.
package jp.torrevia.neptune.helper.game;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed(String errorcode);

        void onSignInSucceeded();
    }

    private final GoogleApiClient mApiClient = new GoogleApiClient();
    private GameHelperListener mListener;
    private boolean mConnectOnStart = false;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setShowErrorDialogs(boolean show) {
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public void beginUserInitiatedSignIn() {
        mConnectOnStart = true;
        connect();
    }

    public boolean isSignedIn() {
        return mApiClient.isConnected();
    }

    public void signOut() {
        mConnectOnStart = false;
        mApiClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    public void onStart(Activity activity) {
        if (mConnectOnStart && !mApiClient.isConnected()) connect();
    }

    public void onStop() {
        mApiClient.disconnect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    private void connect() {
        mApiClient.connect();
        if (mListener != null) mListener.onSignInSucceeded();
    }
}
