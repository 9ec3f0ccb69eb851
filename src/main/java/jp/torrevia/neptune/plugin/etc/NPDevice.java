/*
 * Gathers device, storage, package, network and locale facts for a Unity host, mostly as direct
 * reads of Build, Environment, PackageManager, ConnectivityManager and the default Locale. Lookup
 * failures become fallback values instead of exceptions: an empty string for paths, sizes,
 * versions and currency, and 1 for the version code. popup is the stateful part: its two buttons
 * write mCancelKey, which callers poll through getIsCancelKey and can reset with setIsCancelKey.
 */
package jp.torrevia.neptune.plugin.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Locale;

import jp.torrevia.neptune.constants.NeptuneConstants;
import jp.torrevia.neptune.utils.NpPermissionManager;

/**
 * 端末情報系のNP関数をまとめたクラス
 *
 */
public class NPDevice {

	/**
	 * Result of the last popup button press. It holds 0, the int default, until a button is
	 * pressed or setIsCancelKey writes it.
	 */
	private static int mCancelKey;
	
	/**アプリケーションに設定されている権限の取得
	 * @return boolean
	 * */
	public static boolean isDevicePermission(Activity activity)
	{
		return NpPermissionManager.isCheckPermission(1);
	}

	public static boolean isAccountsPermission(Activity activity)
	{
		return NpPermissionManager.isCheckPermission(2);
	}

	public static String getExternalFilesDir() {
		String result = "";
		// getExternalFilesDir returns null when shared storage is unavailable, and any exception,
		// for example from a null currentActivity, is swallowed. Both cases give "" rather than a
		// path.
		try {
			final File path = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
			if(path != null) {
				final String _result = path.toString();
				if (!TextUtils.isEmpty(_result)) {
					result = _result;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	* OSバージョン取得
	* 
	* @return バージョン
	*/
	public static String getDeviceOSVersion(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	* デバイス機種取得
	* 
	* @return 機種名
	*/
	public static String getDeviceModel(){
		return Build.MODEL;
	}
	
	/**
	 * 空き領域取得
	 * 
	 * @return 空き領域(Mbyte)
	 */
	public static String getFreeStorageSpace() {
		return getUsableMem( Environment.getDataDirectory() );
	}
	
	/**
	 * 空き領域取得
	 * 
	 * @return 空き領域(Mbyte)
	 */
	public static String getFreeStorageSpaceForSDCard() {
		return getUsableMem( Environment.getExternalStorageDirectory() );
	}

	/**
	 * 空き領域取得
	 * 
	 * @return 空き領域(Mbyte)
	 */
	private static String getUsableMem( File file ) 
	{
		String ret =""; 
	
		try 
		{ 
	        // Two integer divisions truncate bytes to whole mebibytes before the float conversion,
	        // e.g. 5,000,000,000 / 1024 = 4,882,812, then / 1024 = 4,768, giving "4768.0".
	        long size = file.getFreeSpace()/1024/1024;
			// Mbyte単位で容量を返す
	   		ret = String.valueOf( (float)size );
		} catch ( IllegalArgumentException e ) 
		{ 
			Log.d("NPDevice", "can't get size.") ; 
		} 
		return ret;
	}
	
	/**
	 * SDカードフラグ取得
	 * 
	 * @return True = マウントされている　False = 読み込み不能またはマウントされていない
	 */
	public static boolean getIsSDCardEnable() {
		
		// Only MEDIA_MOUNTED counts; a read-only mount and every other state give false.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * バージョン取得
	 * 
	 * @param context アプリケーションコンテキスト
	 * 
	 * @return バージョン(例“1.00.00”)
	 */
	public static String getVersion(final Context context) 
	{
		String name="";
		
		PackageManager pakageManager = context.getPackageManager();
		try {
			// If the package lookup fails the result stays "", and versionName itself may be null
			// when the manifest sets none.
			PackageInfo packageInfo = pakageManager.getPackageInfo(context.getPackageName(), 0);
			name = packageInfo.versionName;
        } catch (NameNotFoundException e) {
        	Log.d("NPDevice", "can't get version.");
        }
		return name;
	}
	
	/**
	 * ビルドバージョン取得
	 * 
	 * @param context アプリケーションコンテキスト
	 * 
	 * @return バージョンコード（ビルドナンバーの数値）
	 */
	public static int getVersionCode(final Context context) 
	{
		// Returned in place of the real versionCode when the package lookup fails.
		int code = 1;
		
		PackageManager pakageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = pakageManager.getPackageInfo(context.getPackageName(), 0);
			code = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
        	Log.d("NPDevice", "can't get version.");
        }
		return code;
	}
	
	/**
	 * プラットフォームの取得
	 * @return
	 */
	public static String getPlatform()
	{
		// ブランド、メーカー、機種、ビルドIDを連結して返す
		return Build.BRAND + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.ID;
	}
	
	/**
	 * プロダクト名の取得
	 * @return プロダクト名
	 */
	public static String getProduct()
	{
		return Build.PRODUCT;
	}
	
	/**
	 * デバイス名の取得
	 * @return デバイス名
	 */
	public static String getDevice()
	{
		return Build.DEVICE;
	}
	
	
	/**
	 * The ordinal of each constant is the value getConnectStatus returns (NONE 0, MOBILE 1, WIFI
	 * 2), so reordering or inserting constants changes that result.
	 */
	enum CONNECT_LIST
	{
		NONE,
    MOBILE,
    WIFI
	};
	/**
	 * 通信状態の取得
	 * 
	 * @param context コンテキスト
	 * 
	 * @return 0=アクセス不可 1=モバイル 2=wifi
	 */
	public static int getConnectStatus(final Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// モバイル回線の無い端末では null が返る
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing network type is treated as UNKNOWN, which counts as not connected below.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.UNKNOWN;
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.UNKNOWN;
		// Wi-Fi wins when both are up. Mobile and wifi both CONNECTED gives 2, mobile CONNECTED
		// with wifi DISCONNECTED gives 1, and anything else gives 0.
		int connecState = CONNECT_LIST.NONE.ordinal();
		// 利用不可能の場合
		if (mobile != NetworkInfo.State.CONNECTED
			&& wifi != NetworkInfo.State.CONNECTED)
		{
			connecState = CONNECT_LIST.NONE.ordinal();
		}
		else
		{
			// WIFIを優先
			if ( wifi == NetworkInfo.State.CONNECTED ) 
			{
				connecState = CONNECT_LIST.WIFI.ordinal();
			} else if ( mobile == NetworkInfo.State.CONNECTED ) {
				connecState = CONNECT_LIST.MOBILE.ordinal();
			}
		}
		return connecState;
	}
	
	
	public static void popup(final Activity activity, final String title, final String message)
	{
		// The dialog is built and shown on the UI thread and the method returns at once, so the
		// button choice is read later through getIsCancelKey.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				//Setting Dialog Title
				alertDialog.setTitle(title);
				//Setting Dialog Message
				alertDialog.setMessage(message);
				//On pressing ok, applications will finish
				alertDialog.setPositiveButton("OK",	new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// OK records RESULT_OK and then finishes the passed activity, so the host
						// activity closes after this press.
						mCancelKey = NeptuneConstants.RESULT_OK;
						activity.finish();
					}
				});
				//On pressing cancel button
				alertDialog.setNegativeButton("Cancel",	new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancel records RESULT_ERROR and only dismisses the dialog; the activity
						// stays open.
						mCancelKey = NeptuneConstants.RESULT_ERROR;
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
		});
	}
	
	
	public static int getIsCancelKey()
	{
		return mCancelKey;
	}

    public static void setIsCancelKey(int key)
    {
        mCancelKey = key;
    }
	
	
	public static String getCurrencyCode(Activity activity)
	{
		// Currency.getInstance throws IllegalArgumentException when the locale has no supported
		// country, for example a language-only locale. The code is then "", as the country code is.
		try {
			return java.util.Currency.getInstance(activity.getResources().getConfiguration().locale).getCurrencyCode();
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
	
	
	public static String getCountryCode()
	{
		// Country of the default locale, which is "" for a language-only locale.
		return java.util.Locale.getDefault().getCountry();
	}

	public static String getLanguageCode()
	{
		return java.util.Locale.getDefault().getLanguage();
	}
	
	/**
	 * Locale.toString joins language and country with an underscore, e.g. "ja_JP", and gives just
	 * "en" when the locale has no country.
	 */
	public static String getLocaleLanguageAndCountry()
	{
		// 言語と国をまとめて返す
		return Locale.getDefault().toString();
	}
	
}
