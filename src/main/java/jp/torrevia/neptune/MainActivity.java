/*
 * Hosts the Unity player and links Android lifecycle events to plugin singletons and Unity
 * objects. On creation it loads the "appmanager" preferences and sets window flags from manifest
 * metadata. It also starts a background advertising ID lookup, reads whether the game-services
 * helper is enabled, and stores push and URL-scheme launch data from the intent; onNewIntent
 * repeats the last two for later intents. onPause and onResume record an "appForeground" flag in
 * those preferences. Activity results go to the Twitter, billing and game-services plugins, and
 * Unity messages target object names set from outside.
 */
package jp.torrevia.neptune;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.torrevia.neptune.plugin.billing.NPInAppBilling;
import jp.torrevia.neptune.plugin.gcm.NpPushData;
import jp.torrevia.neptune.plugin.gcm.NpPushUtil;
import jp.torrevia.neptune.plugin.googlegames.NpGoogleGames;
import jp.torrevia.neptune.plugin.sns.NpTwitter;
import jp.torrevia.neptune.plugin.urlscheme.NpUrlSchemeData;
import jp.torrevia.neptune.utils.NpPermissionManager;

import net.arnx.jsonic.JSON;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "MainActivity";

	/**
	 * Static, so the value stored by the background task is shared across instances; it stays null
	 * until onPostExecute runs, which getGuid turns into "".
	 */
	private static String adId;
	/**
	 * Empty means no Unity object is registered, and onLowMemory then sends nothing.
	 */
	private String mLowMemoryCBObjName = "";
	/**
	 * Set only by gamePlayServiceCheck from manifest metadata; every call into the game-services
	 * helper is gated on it.
	 */
	private boolean isGamePlayService = false;
	/**
	 * Assigned in onCreate; onPause and onResume use it without a null check, so they rely on
	 * onCreate having run first.
	 */
	private SharedPreferences mPrefs = null;
	public String mOnMessageObjName = "";

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array, from an interrupted request, is reported as 0.
		if (!verifyPermissions(grantResults)) {
			// Result 0 means denied: one non-granted entry fails the whole request.
			NpPermissionManager.unitySendMessage(requestCode, 0, "OnRequestPermissionsResult");
		} else {
			NpPermissionManager.unitySendMessage(requestCode, 1, "OnRequestPermissionsResult");
		}
	}

	/**
	 * True only when the array is non-empty and every entry is PERMISSION_GRANTED; {GRANTED,
	 * DENIED} returns false at the second element.
	 */
	private boolean verifyPermissions(int... grantResults) {
		if (grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Must come before onPause or onResume can run, since both write "appForeground" through
		// mPrefs.
		this.mPrefs = NpPushUtil.getSharedPreferences(getApplicationContext(), "appmanager");

		//ステータスバー設定
		this.statusBarSetting();
		// Returns at once and the ID arrives later on the main thread, so getGuid called just
		// after startup may still return "".
		this.getAdvertisingId(this);
		//ゲームプレイサービス設定
		this.gamePlayServiceCheck();

		//push通知起動のデータ取得
		this.pushLunchAction(this.getIntent());

		//urlscheme起動のデータ取得
		this.urlSchemeAction(this.getIntent());
    }

	@Override
	protected void onPause() {
		super.onPause();
		//MEMO:レジューム、ストップ状態の検知用にSharedPreferncesに入れる
		SharedPreferences.Editor editor = this.mPrefs.edit();
		// apply writes in the background; readers of "appForeground" see false while the activity
		// is paused.
		editor.putBoolean("appForeground", false);
		editor.apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//MEMO:レジューム、ストップ状態の検知用にSharedPreferncesに入れる
		SharedPreferences.Editor editor = this.mPrefs.edit();
		editor.putBoolean("appForeground", true);
		editor.apply();
	}

	@Override
    protected void onStart(){
        super.onStart();
        // The helper can be null even when the flag is set, hence the nested check.
        if(this.isGamePlayService) {
            // GameHelper に Activity を渡す
            if (NpGoogleGames.getInstance().getmGameHelper() != null) {
                NpGoogleGames.getInstance().getmGameHelper().onStart(this);
            }
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        if(this.isGamePlayService) {
            if (NpGoogleGames.getInstance().getmGameHelper() != null) {
                NpGoogleGames.getInstance().getmGameHelper().onStop();
            }
        }
    }

	//起動済みのアプリがURLスキームにより起動された場合ここが呼ばれる
	@Override
	public void onNewIntent(Intent intent) {
		// getIntent() is not replaced here, so the new intent is passed directly to both parsers,
		// overwriting data stored from the launch intent.
		super.onNewIntent(intent);
		//onCreateより後に実行されるので
		//このタイミングでも呼んでやる
		//*onCreate時のIntentを確認済か取得する術があるなら不要
		this.pushLunchAction(intent);
		//urlscheme起動のデータ取得
		this.urlSchemeAction(intent);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every plugin receives every result; which request codes each acts on is decided inside
        // the plugin.
        super.onActivityResult(requestCode, resultCode, data);
		//twitter
		NpTwitter.getInstance().onActivityResult(requestCode, resultCode, data);
		//in app billing
		NPInAppBilling.onActivityResult(requestCode, resultCode, data);
        //GooglePlayGames
        if(this.isGamePlayService){
            // Both the helper and the NpGoogleGames singleton get the result, and only when the
            // flag is on and the helper exists.
            if (NpGoogleGames.getInstance().getmGameHelper() != null) {
                NpGoogleGames.getInstance().getmGameHelper().onActivityResult(requestCode, resultCode, data);
                NpGoogleGames.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

	@Override
	public void onLowMemory() {
		if (TextUtils.isEmpty(this.mLowMemoryCBObjName)) {
			return;
		}
		// The message carries an empty string argument and calls "OnLowMemory" on the registered
		// object.
		UnityPlayer.UnitySendMessage(this.mLowMemoryCBObjName, "OnLowMemory", "");
	}

	public void setLowMemoryCallback(String objName) {
		this.mLowMemoryCBObjName = objName;
	}

    /**
     * @brief   C#側からメッセージを受け取るオブジェクトを設定する。
     * @param[in]   オブジェクト名
     */
    public void setOnMessageObjName(String objName) {
        this.mOnMessageObjName = objName;
    }

    /**
     * @brief   メッセージを送信するオブジェクトを取得する。
     */
    public String getOnMessageObjName() {
        return this.mOnMessageObjName;
    }

	// Push通知の起動ので起動分岐
	private void pushLunchAction(Intent intent) {
		Bundle bundle = intent.getExtras();

        //お知らせ起動
        if(bundle !=null && bundle.containsKey("p1")) {
            // Cleared first so fields from an earlier push do not carry into this one.
            NpPushData.getInstance().clear();
            NpPushData.getInstance().setPushAction(true);

            //パラメータの取得用
            Map<String, String> details = new HashMap<>();
            // The message text comes from the "key2" extra; missing extras become "", so the JSON
            // always holds the keys message, p1 and p2.
            details.put("message", bundle.getString("key2", ""));
            details.put("p1", bundle.getString("p1", ""));
            details.put("p2", bundle.getString("p2", ""));
            NpPushData.getInstance().setParamJson(JSON.encode(details));
        }
	}

	public String getGuid() {
		if (MainActivity.adId != null) {
			return MainActivity.adId;
		}

		return "";
	}
	/**
	 * 広告IDを取得する。
	 * @param context
	 */
	public void getAdvertisingId(final Context context) {
		// AdvertisingIdClient must not be called on the main thread, so the lookup runs in
		// doInBackground and onPostExecute stores it back on the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... voids) {
				String advertisingId = "";
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					// On any caught failure advertisingId stays "", so adId becomes "" rather than
					// null.
					advertisingId = adInfo.getId();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				}

				return advertisingId;
			}

			@Override
			protected void onPostExecute(String advertisingId) {
				MainActivity.adId = advertisingId;
			}
		}.execute(new Void[]{null, null, null});
	}

	//URLSchemeの起動かを調べる
	private void urlSchemeAction(Intent intent){
		// Cleared on every call, so a non-VIEW intent also resets earlier URL-scheme data, unlike
		// the push data.
		NpUrlSchemeData.getInstance().clear();

		// A VIEW intent with null data still sets the action flag, while scheme, host, path and
		// query stay as cleared.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        	NpUrlSchemeData.getInstance().setUrlSchemeAction(true);

			Uri uri = intent.getData();
			if(uri != null){
				NpUrlSchemeData.getInstance().setScheme(uri.getScheme());
    			NpUrlSchemeData.getInstance().setHost(uri.getHost());
    			NpUrlSchemeData.getInstance().setPath(uri.getPath());

				Map<String, String> details = new HashMap<>();
				// Names come back decoded, and getQueryParameter returns the first value for a
				// name, so "a=1&a=2" stores {"a":"1"}.
				Set<String> setKeys = this.getQueryParameterNames(uri);
				for (String key : setKeys)
				{
					String value = uri.getQueryParameter(key);
					details.put(key, value);
				}
				String queryJson = JSON.encode(details);
				NpUrlSchemeData.getInstance().setQueryParamJson(queryJson);
			}
		}
	}

	/**
	 * Splits the encoded query on '&' and takes the text before the first '=' in each part as the
	 * name; "a=1&b&c=3" yields a, b, c in order, and repeated names collapse in the LinkedHashSet.
	 */
	private Set<String> getQueryParameterNames(Uri uri) {
		if (uri.isOpaque()) {
			// Opaque URIs such as mailto:x have no query to parse; the exception reaches the
			// caller.
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		}

		String query = uri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}

		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;

			int separator = query.indexOf('=', start);
			// If the next '=' lies past this part's end, or there is none, the whole part is the
			// name; for "b&c=3" from start 0, '=' is at 3 beyond end 1, so the name is "b".
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			names.add(Uri.decode(name));
			// Skips the '&'; a trailing '&' makes start equal the length and ends the loop, so
			// "a=1&" yields only a, while an empty query still adds one empty name.
			start = end + 1;
		} while (start < query.length());
		return Collections.unmodifiableSet(names);
	}

	private void statusBarSetting(){
		//MEMO:ステータスバー設定
		try{
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// When the key is absent the window flags are left unchanged.
			if(ai != null && ai.metaData.containsKey("statusBarHidden")) {
				boolean statusBarHidden = ai.metaData.getBoolean("statusBarHidden");
				if(statusBarHidden) {
					// True hides the status bar; false lets content draw under a translucent
					// status bar.
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
				}
			}
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void gamePlayServiceCheck(){
		//MEMO:ゲームプレイサービス設定
		try{
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// An absent key disables game services; an exception leaves the field at its default
			// false.
			if(ai != null && ai.metaData.containsKey("useGamePlayService")) {
				this.isGamePlayService = ai.metaData.getBoolean("useGamePlayService");
			} else {
                this.isGamePlayService = false;
			}
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
