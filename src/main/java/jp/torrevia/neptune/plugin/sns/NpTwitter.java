/*
 * Shares text, optionally with a PNG image, by launching another app through an Android intent and
 * reports the outcome to a Unity game object by name. tweetWithImage offers only apps whose
 * package names were added through setAppWhiteList, building a chooser of explicit intents, while
 * tweetWithImageImplicit lets the system resolve the intent. Images are passed as content URIs
 * from a FileProvider whose authority is the app's package name plus ".fileprovider". The request
 * code chosen at launch selects the callback in onActivityResult, which the host activity has to
 * forward here. All state lives in one shared instance.
 */
package jp.torrevia.neptune.plugin.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import jp.torrevia.neptune.utils.NpPermissionManager;

/**
 * ツイート用プラグイン。
 */
public class NpTwitter {

    /**
     * ログ出力に使用するタグ
     */
    private static final String TAG = NpTwitter.class.getSimpleName();

    /**
     * 通知の結果を送信するUnityのゲームオブジェクト
     */
    private static final String CALLBACK_GAMEOBJ_NAME = "NpTwitterSingleton";

    /**
     * リクエストコード(文字のみする場合)
     */
    public static final int RC_TWITTER = 10002;

    /**
     * リクエストコード(画像付きのツイートをする場合)
     */
    public static final int RC_TWITTER_IMAGE = 10003;

    /**
     * インスタンス
     */
    private static NpTwitter instance = new NpTwitter();


    /**
     * デバッグログフラグ
     */
    private boolean isDebug = false;

    /**
     * ホワイトリスト
     */
    private HashSet<String> mAppWhiteList = new HashSet<String>();

    /**
     * インスタンスを取得
     * @return インスタンス
     */
    public static NpTwitter getInstance() {
        // The single instance is created when the class loads, so the whitelist and debug flag
        // persist across calls.
        return instance;
    }

    /**
     * デバッグログをDEBUGで出力するか否かの設定。
     * @param f true:ログを出力する
     */
    public void enableDebugLog(boolean f) {
        this.isDebug = f;
    }

    /**
     * ホワイトリストに登録するアプリを指定する。
     * 指定のパッケージだけを表示する
     * @param packagesNames 追加するパッケージ名
     */
    public void setAppWhiteList(String packagesNames) {
        debugLog("ホワイトリスト追加 パッケージ : " + packagesNames);
        // Adds one package per call; the set ignores duplicates, and nothing here ever clears it.
        mAppWhiteList.add(packagesNames);
    }

    /** ツイートをする
     *
     * @param activity [In] Unityのアクティビティ
     * @param content [In] Twitterの文字列
     * @param imagePath [In] 画像のパス（imagePathが空の場合は文字のみツイートになる）
     */
    public void tweetWithImage(Activity activity, String content, String imagePath) {

        debugLog("imagePath = " + imagePath);
        // The request code picks which branch of onActivityResult handles the result.
        final int requestCode ;
        String packageName = activity.getApplicationContext().getPackageName();
        // IntentをSEND(TWITTERアプリ)に設定、
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // A null or empty path gives a text-only share under RC_TWITTER; any other path is sent as
        // a PNG file under RC_TWITTER_IMAGE.
        if (TextUtils.isEmpty(imagePath)) {
            //ツイートメッセージ
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            requestCode = NpTwitter.RC_TWITTER;
        } else {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // ファイルを読み込んで、StreamにURIを設定する。
            File mediaFile = new File(imagePath);
            // getUriForFile throws IllegalArgumentException when no provider has this authority or
            // the file lies outside the provider's configured paths.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileprovider", mediaFile));
            requestCode = NpTwitter.RC_TWITTER_IMAGE;
        }

        // ツイッタークライアントアプリの選択画面を作成
        Intent createChooser = createChooserTwitterCliant(activity.getApplicationContext(), intent);
        // Null means either no app handles the intent or none of the apps that do is whitelisted;
        // the game object then gets the failure callback instead of a launch.
        if (createChooser == null) {
            debugLog("ホワイトリストに対応するアプリがインストールされていません。");
            UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, "onTweetWithImageFaild", "302");
            return;
        }
        activity.startActivityForResult(createChooser, requestCode);
    }


    /**
     * インテントを使ってツイートをします。
     * @param activity [In] Unityのアクティビティ
     * @param content [In] Twitterの文字列
     * @param imagePath [In] 画像のパス（imagePathが空の場合は文字のみツイートになる）
     */
    public void tweetWithImageImplicit(Activity activity, String content, String imagePath) {

        debugLog("imagePath = " + imagePath);
        Intent intent;
        final int requestCode ;
        String packageName = activity.getApplicationContext().getPackageName();
        // Without an image, the content itself must parse as a URI, because it is opened with
        // ACTION_VIEW rather than sent as text.
        if (TextUtils.isEmpty(imagePath)) {
            //ツイートメッセージ
            intent = new Intent(Intent.ACTION_VIEW,Uri.parse(content));
            requestCode = NpTwitter.RC_TWITTER;
        } else {

            // IntentをSEND(TWITTERアプリ)に設定、
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // ファイルを読み込んで、StreamにURIを設定する。
            File mediaFile = new File(imagePath);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".fileprovider", mediaFile));
            requestCode = NpTwitter.RC_TWITTER_IMAGE;
        }

        // There is no chooser or whitelist here: the system resolves the intent, and
        // startActivityForResult throws ActivityNotFoundException when no app can handle it.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * ストレージ権限の確認。
     * @param activity [In] Unityのアクティビティ
     * @return true:付与されている
     */
    public static boolean isStoragePermission(final Activity activity ){
        // 1: ストレージの権限
        return NpPermissionManager.isCheckPermission(1);
    }

    /**
     * ツイッタークライアントアプリの選択ダイアログ用のインテントを作成します。
     * @param context [In] コンテキスト
     * @param src [In] 元とするインテント
     * @return 選択ダイアログのインテント。該当するアプリがない場合はnull
     */
    private Intent createChooserTwitterCliant(Context context, Intent src) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit start could reach.
        List<ResolveInfo> intentList = context.getPackageManager().queryIntentActivities(src, PackageManager.MATCH_DEFAULT_ONLY);
        if (intentList.isEmpty()) {
            return null;
        }
        // 表示名順に並べる
        Collections.sort(intentList, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));
        List<Intent> targetedShareIntents = new ArrayList<>();
        // ResolveInfoを検索。ホワイトリストがマッチするものをIntentに登録する。
        for (ResolveInfo info : intentList) {
            // The outer loop follows the label-sorted resolve order, so matches keep that order;
            // e.g. resolved A, B, C with whitelist {C, A} yields explicit intents for A and then
            // C.
            for (String pkg : mAppWhiteList) {
                if (pkg.equals(info.activityInfo.packageName)) {
                    // Copying src keeps the action, type and extras, and setting both package and
                    // class makes the copy target exactly this activity.
                    Intent intent = new Intent(src);
                    intent.setPackage(info.activityInfo.packageName);
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    targetedShareIntents.add(intent);
                }
            }
        }
        // ホワイトリストに一致するアプリが１つもない場合。
        if (targetedShareIntents.isEmpty()) {
            return null;
        }
        // 選択ダイアログのインテントを作成
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "");
        // createChooser took the first match off the list as its main target, so only the
        // remaining matches, possibly none, are added as extra chooser entries.
        chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    /**
     * Unityのゲームオブジェクトに結果を送信する。
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data 結果のインテント
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch sends the same callback with an empty argument whatever the result code, so
        // the game object learns only that the share screen closed; other request codes send
        // nothing.
        if (RC_TWITTER_IMAGE == requestCode) {
            debugLog("responseCode = " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, "onTweetWithImageComplete", "");
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, "onTweetWithImageComplete", "");
            }
            else {
                UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, "onTweetWithImageComplete", "");
            }
        } else if (RC_TWITTER == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, "onTweetComplete", "");
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, "onTweetComplete", "");
            }
            else {
                UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJ_NAME, "onTweetComplete", "");
            }
        }
    }

    /**
     * デバッグログの出力。
     * @param text 出力する文字列
     */
    private void debugLog(String text) {
        // Logs only after enableDebugLog(true), at debug level with a fixed prefix.
        if (isDebug) {
            Log.d(TAG, "#=#=# " + text);
        }
    }
}
