/*
 * Bridges a Unity game to Google Play Games services through one shared instance, reporting every
 * outcome back by sending a named message to the Unity object held in CALLBACK_GAMEOBJ_NAME.
 * signedIn must run first: it stores the activity and creates the GameHelper, and every other
 * operation checks isSignedIn and otherwise reports code "124" or returns. Saved-game load and
 * save open a snapshot in an AsyncTask, pass the open result through processSnapshotOpenResult to
 * settle conflicts, then read or commit and close it. Errors are carried from the background work
 * to onPostExecute in mNpErrcode, and achievement calls map status codes to string codes inside
 * result callbacks.
 */
package jp.torrevia.neptune.plugin.googlegames;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import jp.torrevia.neptune.helper.game.GameHelper;

public class NpGoogleGames {
	// setting
	private boolean isDebug = false;
	/**
	 * Upper bound on resolveConflict calls per open in processSnapshotOpenResult, defaulting to 5.
	 * The constant it reads is declared below, but it is a compile-time constant, so its value is
	 * already known when this field is set.
	 */
	private int mResolveRetryMax = MAX_SNAPSHOT_RESOLVE_RETRIES;
	// snapshot
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 5;
    // request code
	private static final int REQUEST_ACHIEVEMENTS = 8000;
	/**
	 * Request code for the snapshot picker started by savedGamesSelect.
	 */
	private static final int RC_SELECT_SNAPSHOT = 9002;

	// game service connection
	private GameHelper mGameHelper;
	/**
	 * Set by signedIn and used afterwards by load and save to post their work to the UI thread.
	 */
	private Activity mActivity;

	// npErrorCode
	private String mNpErrcode = "";

	// callback ObjectName
	private static final String CALLBACK_GAMEOBJ_NAME = "Neptune.GameService.NpGameServiceSingleton";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and all callers
	 * share the same helper and activity.
	 */
	private static NpGoogleGames instance = new NpGoogleGames(); 
	private NpGoogleGames() { }
	public static NpGoogleGames getInstance() {
		return instance;
	}

	private static final String TAG = "NpGoogleGames";

	// GooleGameHelper
	public GameHelper getmGameHelper() {
		return mGameHelper;
	}

	// Debug setting.
	public void enableDebugLog(boolean enabled) {
		isDebug = enabled;
	}
	/**
	 * Not validated; the comment in processSnapshotOpenResult shows how values of 1 or less
	 * behave.
	 */
	public void setResolveRetryMax(int value) {
		debugLog( "resolveRetryMax = " + value );
		mResolveRetryMax = value;
	}
	public int getResolveRetryMax() {
		return mResolveRetryMax;
	}

	// signedIn
	public void signedIn(Activity activity, final int clientsToUse) {
		debugLog("signedIn start.");
		mActivity = activity;

		// mActivity must be assigned before this check, because metadataCheck reads the package
		// manager through it. A missing or false manifest flag ends sign-in with an empty error
		// code.
		if( !metadataCheck() ) {
			Log.e(TAG, "Metadata is not set to AndroidManifest.xml." );
			UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onSignInFailed", "" );
			return;
		}

		// SignedInしていたらreturn
		if( isSignedIn() ) {
			UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onSignInSucceeded", "" );
			return;
		}

		// Each call made while not signed in builds a new GameHelper on the UI thread, replacing
		// any earlier one.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {

				// Create the game helper with the requested clients
				mGameHelper = new GameHelper(mActivity, clientsToUse);

				mGameHelper.enableDebugLog(isDebug);
				// Error dialogs are shown only when debug logging is on.
				mGameHelper.setShowErrorDialogs(isDebug);
				mGameHelper.setup(new GameHelper.GameHelperListener() {
					public void onSignInFailed(String errorcode) {
						UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onSignInFailed", errorcode);
					}
					public void onSignInSucceeded() {
						UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onSignInSucceeded", "");
					}
				});
				// The outcome comes back later through the listener above, not from this method.
				mGameHelper.beginUserInitiatedSignIn();
			}
		} );
	}

	/**
	 * False until signedIn has created a GameHelper.
	 */
	public boolean isSignedIn() {
		return (mGameHelper != null && mGameHelper.isSignedIn());
	}

	/**
	 * No Unity message is sent for a sign-out started here.
	 */
	public void signOut() {
		if( mGameHelper != null ) {
			mGameHelper.signOut();
		}
	}

	public void savedGamesLoad(final String snapshotName ) {
		// SignedInチェック
		if(!isSignedIn()) {
			debugLog("Not SignedIn Err!!");
			UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onLoadFailed","124");
			return;
		}

		mNpErrcode = "";

		// The AsyncTask is created and executed on the UI thread, so doInBackground can block on
		// await() off the main thread while onPostExecute delivers the result back on the UI
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						// The false argument means a snapshot that does not exist is not created.
						Snapshots.OpenSnapshotResult rawSnapshot =
							Games.Snapshots.open(mGameHelper.getApiClient(), snapshotName, false)
							.await(); 

						Snapshots.OpenSnapshotResult reOpenSnapshot = processSnapshotOpenResult(rawSnapshot, 0);

						// Null arrives only when a conflict is still present after the allowed
						// number of resolve attempts.
						if( reOpenSnapshot == null ) {
							mNpErrcode = "117" ;
							return null;
						}

						if ( reOpenSnapshot.getStatus().isSuccess()) {
							try {
								// Read the byte content of the saved game.
								byte[] saveGameData = reOpenSnapshot.getSnapshot().getSnapshotContents().readFully();
								// Decoded with the platform default charset, matching the getBytes
								// call in savedGamesUpdate.
								return new String(saveGameData);
							} catch (IOException e) {
								e.printStackTrace();
								mNpErrcode = "303" ;
								return null;
							} finally {
								// Opened only to read, so it is closed without a commit.
								Games.Snapshots.discardAndClose(mGameHelper.getApiClient(), reOpenSnapshot.getSnapshot());
							}
						}
						else {
							debugLog("savedGamesLoad : Snapshots.open Failed.");
							int status = reOpenSnapshot.getStatus().getStatusCode();	
							// A conflict status never reaches this switch, because
							// processSnapshotOpenResult returns either a non-conflict result or
							// null. For example, status 4001 becomes "114", and an unlisted status
							// such as 7 is passed on unchanged as "7".
							switch (status) {
							case 15:
								mNpErrcode = "116";
								break;
							case 4005:
								mNpErrcode = "115" ;
								break;
							case 4001:
								mNpErrcode = "114" ;
								break;
							case 4002:
								mNpErrcode = "113" ;
								break;
							case 4003:
								mNpErrcode = "112" ;
								break;
							// treated as a successful load of empty data
							case 4000:
								mNpErrcode = "" ;
								// Returning "" instead of null makes onPostExecute send
								// onLoadSucceeded with empty data.
								return "";
							default:
								mNpErrcode = String.valueOf(status);
								break;
							}
							return null;
						}
					}

					@Override
					protected void onPostExecute(String saveGameData) {
						// Only null means failure; an empty string is a successful load.
						if( saveGameData != null ) {
							UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onLoadSucceeded",saveGameData);
						}
						else {
							UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onLoadFailed",mNpErrcode);
						}
					}
				};

				task.execute();
			}
		});
	}

	/**
	 * Opens the platform's snapshot picker titled "Saved Games", allowing add and delete and
	 * showing at most 2 snapshots. Its result reaches the given activity under RC_SELECT_SNAPSHOT.
	 */
	@Deprecated
	public void savedGamesSelect(final Activity activity) {
		// SignedInチェック
		if(!isSignedIn()) {
			UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"","");
			return;
	    }

		final Intent intent = Games.Snapshots.getSelectSnapshotIntent(mGameHelper.getApiClient(),
				"Saved Games", true, true, 2);
		activity.startActivityForResult(intent, RC_SELECT_SNAPSHOT);
	}

	public void savedGamesUpdate(final String snapshotName, final String saveData) {
		// SignedInチェック
		if(!isSignedIn()) {
			debugLog("Not SignedIn Err!!");
			UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onSaveFailed","124");
			return;
		}

		mNpErrcode = "";
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Encoded with the platform default charset, so savedGamesLoad decodes it back to
				// the same string on the same device.
				final byte[] data = saveData.getBytes();
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						// The true argument creates the snapshot if it does not exist yet.
						Snapshots.OpenSnapshotResult rawSnapshot =
								Games.Snapshots.open(mGameHelper.getApiClient(), snapshotName, true)
								.await();

						Snapshots.OpenSnapshotResult reOpenSnapshot = processSnapshotOpenResult(rawSnapshot, 0);

						if( reOpenSnapshot == null ) {
							mNpErrcode = "117" ;
							return false;
						}

						if (reOpenSnapshot.getStatus().isSuccess() ) {
							Snapshot writeSnapshot = reOpenSnapshot.getSnapshot();

							// Set the data payload for the snapshot
							writeSnapshot.getSnapshotContents().writeBytes(data);

							// Commit and close the snapshot.
							SnapshotMetadataChange smc = SnapshotMetadataChange.EMPTY_CHANGE;
							// EMPTY_CHANGE commits the new contents while leaving the snapshot
							// metadata unchanged, and await() blocks this background thread until
							// the commit finishes.
							Snapshots.CommitSnapshotResult result = 
									Games.Snapshots.commitAndClose(mGameHelper.getApiClient(), writeSnapshot, smc)
									.await();
							if (!result.getStatus().isSuccess() ) {
								debugLog("Failed to commit Snapshot.");
								// A failed commit reports the raw status code, with no mapping.
								mNpErrcode = String.valueOf(result.getStatus().getStatusCode());
								return false;
							}
							else {
								return true;
							}
						} else {
							debugLog("Could not open Snapshot for update.");
							int status = reOpenSnapshot.getStatus().getStatusCode();	
							// Same mapping as in savedGamesLoad except that 4000 has no case here,
							// so it is reported as "4000".
							switch (status) {
							case 15:
								mNpErrcode = "116";
								break;
							case 4005:
								mNpErrcode = "115" ;
								break;
							case 4001:
								mNpErrcode = "114" ;
								break;
							case 4002:
								mNpErrcode = "113" ;
								break;
							case 4003:
								mNpErrcode = "112" ;
								break;
							default:
								mNpErrcode = String.valueOf(status);
								break;
							}
							return false;
						}
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// doInBackground returns only true or false, so unboxing here cannot meet
						// null.
						if( result ) {
							UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onSaveSucceeded","");
						}
						else {
							UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onSaveFailed",mNpErrcode);
						}
					}
				};

				task.execute();
			}
		});
	}

	// -----------------------------------------------------------------------------
	// アチーブメント関連
	// -----------------------------------------------------------------------------
	// アチーブメントアンロック
	public void unlockAchievements(final String achievementId ) {
	    // SignedInチェック
	    if(!isSignedIn()) {
			debugLog("Not SignedIn Err!!");
	    	UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onUnlockFailed","124");
			return;
	    }

	    debugLog("unlockAchievements : achievementId = " + achievementId);
	    // Unlike load and save, this uses a result callback instead of a background thread, so the
	    // method returns at once.
	    Games.Achievements.unlockImmediate(mGameHelper.getApiClient(), achievementId)
	    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result) {
                	debugLog("unlockAchievements StatusCode = " + result.getStatus().getStatusCode() );
                	// Statuses 0, 5 and 3003 all count as success. 3000 maps to "123", 3001 to
                	// "121", and any other status is passed on as its number.
                	switch( result.getStatus().getStatusCode() ) {
                	case 0:
                	case 5:
                	case 3003:
        	    		UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onUnlockSucceeded", "");
        	    		break;
                	case 3000:
            	    	UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onUnlockFailed","123");
                		break;
                	case 3001:
            	    	UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onUnlockFailed","121");
                		break;
                	default:
            	    	UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onUnlockFailed", String.valueOf(result.getStatus().getStatusCode()));
                		break;
                	}
    	    	}
			}
	    );
	}

	// アチーブメントインクリメント
	public void incrementAchievements(final String achievementId , final int incNum ) {
	    // SignedInチェック
	    if(!isSignedIn()) {
			debugLog("Not SignedIn Err!!");
	    	UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onIncrementFailed","124");
			return;
	    }

	    debugLog("incrementAchievements : achievementId = " + achievementId + ", value = " + incNum);
	    // incNum is passed straight to the service; the result is mapped in the callback below.
	    Games.Achievements.incrementImmediate(mGameHelper.getApiClient(), achievementId, incNum)
	    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(Achievements.UpdateAchievementResult result) {
                	debugLog("incrementAchievements StatusCode = " + result.getStatus().getStatusCode() );
                	// The same statuses count as success as for unlock. Here 3002 maps to "122",
                	// 3001 to "121", and any other status is passed on as its number.
                	switch( result.getStatus().getStatusCode() ) {
                	case 0:
                	case 5:
                	case 3003:
                		UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onIncrementSucceeded", "");
                		break;
                	case 3002:
                    	UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onIncrementFailed","122");
                		break;
                	case 3001:
                    	UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME,"onIncrementFailed","121");
                		break;
                	default:
                    	UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onIncrementFailed", String.valueOf(result.getStatus().getStatusCode()));
                		break;
                	}
    	    	}
			}
	    );
	}

	// -----------------------------------------------------------------------------
	// Show各種画面
	// -----------------------------------------------------------------------------
	// アチーブメント閲覧 TODO コールバックを足す
	public void showAchievements(final Activity activity ) {
	    // SignedInチェック
	    if(!isSignedIn()) {
			// Unlike the other operations, this sends no failure message to Unity.
			debugLog("Not SignedIn Err!!");
	    	return;
	    }
	    debugLog("showAchievements");
	    // The result goes to the given activity's onActivityResult, which must forward it to this
	    // class's onActivityResult for the sign-out case to be handled.
	    activity.startActivityForResult(
	    		Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()),
	    		REQUEST_ACHIEVEMENTS);
	}

	/**
	 * Handles only REQUEST_ACHIEVEMENTS; any other request code is ignored.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    switch (requestCode) {
	        case REQUEST_ACHIEVEMENTS:
	        	debugLog("onActivityResult responseCode = " + responseCode );
	        	// ユーザーがサインアウトをするとこのルートに入る
	            if (responseCode == 10001) {
	            	// mGameHelper is non-null here because showAchievements only starts this
	            	// request after isSignedIn succeeded.
	            	mGameHelper.getApiClient().disconnect();
	            	UnityPlayer.UnitySendMessage( CALLBACK_GAMEOBJ_NAME, "onSignOut", "");
	            }
	            break;
	    }
	}

	/**
	 * Returns the manifest's application meta-data boolean "useGamePlayService". It returns false
	 * when the key is absent, when the lookup fails, or when the app has no meta-data at all,
	 * because the resulting exception on the null bundle is caught below.
	 */
	private boolean metadataCheck() {
		boolean isTruth = false;
		try {
			ApplicationInfo act_info = mActivity.getPackageManager().getApplicationInfo(
					mActivity.getPackageName(), PackageManager.GET_META_DATA);
			if( act_info != null){
				Bundle bundle_meta = act_info.metaData;
				if(bundle_meta.containsKey("useGamePlayService")) {
					isTruth = bundle_meta.getBoolean("useGamePlayService") ;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTruth;
	}


	/**
	 * Takes an open result and settles snapshot conflicts by resolving, then calling itself on the
	 * new result, until a non-conflict result is returned or the retry limit is hit. Every resolve
	 * blocks on await(), so it must only be called from background work such as doInBackground.
	 */
	private Snapshots.OpenSnapshotResult processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount){

	    // Counts the resolve about to be made in this call.
	    retryCount++;
	    int status = result.getStatus().getStatusCode();

	    debugLog("Save Result status: " + status);

	    // Anything other than a conflict is handed back to the caller as is.
	    if(status != 4004){
	        return result;
	    }

	    debugLog("GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT");
	    Snapshot snapshot = result.getSnapshot();
	    Snapshot conflictSnapshot = result.getConflictingSnapshot();

	    // Resolve between conflicts by selecting the newest of the conflicting snapshots.
	    Snapshot resolvedSnapshot = snapshot;

	    // The snapshot with the later modification time wins. On equal timestamps the first
	    // snapshot is kept.
	    if(snapshot.getMetadata().getLastModifiedTimestamp() <
	            conflictSnapshot.getMetadata().getLastModifiedTimestamp()){
	        resolvedSnapshot = conflictSnapshot;
	    }

	    // The chosen snapshot is submitted under this conflict's id. The answer can be another
	    // conflict, which the check below either retries or turns into null.
	    Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
	    		mGameHelper.getApiClient(), 
	    		result.getConflictId(), 
	    		resolvedSnapshot)
	    		.await();

	    // retryCount is incremented before this check, so with mResolveRetryMax = 5 a call
	    // starting at 0 issues at most five resolveConflict calls. A result that is no longer a
	    // conflict goes through the recursion, which hands it back; null follows only a fifth
	    // conflict. Any value of 1 or less allows exactly one resolve.
	    if(retryCount < mResolveRetryMax || resolveResult.getStatus().getStatusCode() != 4004){
	        // Recursively attempt again
	    	debugLog( "ConflictRetry : retryCount = " + retryCount );
	        return processSnapshotOpenResult(resolveResult, retryCount);
	    }
	    else{
	        // Failed, log error
	    	debugLog("Could not resolve snapshot conflicts");
	        return null;
	    }
	}

	private void debugLog(String message) {
		if (isDebug) {
			// The prefix makes this class's lines easy to find in logcat under the same tag.
			Log.d(TAG,  "#=#=# " + message);
		}
	}

}
