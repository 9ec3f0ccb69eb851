/*
 * Shared constants for the app: string keys for preferences and extras, request codes for activity
 * results, numeric status codes for location, purchase, restore, server and tweet outcomes, and
 * fixed dialog text and download settings. Nothing here runs; other code passes these values or
 * compares against them. Changing a value therefore changes what both the sending and the checking
 * side must agree on.
 */
package jp.torrevia.neptune.constants;

/**
 * Holds only static final fields, so members are read as NeptuneConstants.X. The primitive and
 * String fields are compile-time constants that Java inlines into the classes using them, so a
 * changed value takes effect only after those classes are recompiled.
 */
public class NeptuneConstants {

	/**
	 * The literal is the key itself, so every writer and reader of this flag must use this
	 * constant rather than retyping the string.
	 */
	public static final String APP_FOREGROUND_KEY = "appForeground";
    /** 通知ID */
    public static final int NOTIFICATION_ID = 1;

    /** ダイアログキャンセル */
    public static final int RESULT_ERROR = 2;

    /** ダイアログOK */
    public static final int RESULT_OK = 1;

    /**
     * Extra keys share the EX_ prefix; their literals don't follow the constant names, so code on
     * both ends must use the constants.
     */
    public static final String EX_APP_PUSH_LUNCH = "appPushLunch";
    public static final String EX_PUSH_REQID_KEY = "reqId";
    /**
     * The literal "key2" doesn't match the constant name, so searching for "msg" won't find where
     * it is used.
     */
    public static final String EX_PUSH_MSG_KEY = "key2";
    public static final String EX_PUSH_PARAM1_KEY = "p1";
    public static final String EX_PUSH_PARAM2_KEY = "p2";
    public static final String EX_PUSH_PARAM3_KEY = "p3";
    public static final String EX_PUSH_PARAM4_KEY = "p4";

    /** プッシュ管理 キー */
    public static final String PUSH_MANAGER_NAME = "pushmanager";

    /** Google Play サービス用リクエストコード */
    public static final int RC_GOOLE_PLAY_SERVICE = 9002;

    /** アプリ情報管理 キー */
    public static final String APP_MANAGER_SP_NAME = "appmanager";

    /**
     * 位置情報取得結果
     */
    public final static int LOCATION_RETRIEVE_SUCCESS = 200;
    /**
     * Pairs with LOCATION_RETRIEVE_SUCCESS (200); any other value is neither of the two defined
     * results.
     */
    public final static int LOCATION_RETRIEVE_FAILED = 401;

    /**
     * プッシュダイアログ
     */
    /** OK */
    public static final String PUSH_DIALOG_OK = "開く";

    /** キャンセル */
    public static final String PUSH_DIALOG_CANCEL = "閉じる";

    /**
     * データベース系
     */
    /** データベースパスワード */
    public static final String SQLITE_PASSWORD = "YOUR_SQLITE_PASSWORD";
    /** データタイプ 数値 */
    public static final int FIELD_TYPE_INTEGER = 1;
    /** データタイプ 数値(小数点あり) */
    public static final int FIELD_TYPE_FLOAT = 2;
    /** データタイプ 文字列 */
    public static final int FIELD_TYPE_STRING = 3;
    /** データタイプ NULL */
    public static final int FIELD_TYPE_NULL = 0;
    /** データタイプ bytes 配列 */
    public static final int FIELD_TYPE_BLOB = 4;
    /** 配列分割記号 */
    public static final String SQLITE_SELECT_ARGS_SEPERATOR = ",";
    /** SELECT レスポンス形式 */
    public static final String SQLITE_RESPONSE_TYPE_JSON = "json";
    /**
     * Alternative to SQLITE_RESPONSE_TYPE_JSON; a caller chooses the SELECT response format by
     * passing one of these two strings.
     */
    public static final String SQLITE_RESPONSE_TYPE_XML = "xml";

    /**
     * 非同期系
     */
    /** Google PLay 用リクエストコード */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 30001;

    /**
     * その他
     */

    public static final String INSTALLED_APP_TWITTER = "com.twitter.android";

    /**
     * HTTP成功
     */
    public static final int HTTP_CODE_OK = 200;

    /**
     * 課金処理系
     */

    /** 未購入 */
    public static final int PURCHASE_STATE_NO_ITEM = 201;
    /** 購入成功 */
    public static final int PURCHASE_STATE_ANDROID_PURCHASE_SUCCESS = 100;
    /** 購入不可端末 */
    public static final int PURCHASE_STATE_NOT_ALLOWED = 400;
    /** Google Play 処理失敗 */
    public static final int PURCHASE_STATE_GOOGLE_PLAY_FAILED = 406;
    /** 未完了のトランザクションあり */
    public static final int PURCHASE_STATE_NOT_FINISHED_TRANSACTION = 405;
    /** ユーザキャンセル */
    public static final int PURCHASE_STATE_CANCEL = 402;
    /** アイテム所持済み */
    public static final int PURCHASE_STATE_ITEM_ALREADY_OWNED = 407;

    /**
     * サーバ リクエスト状態
     */
    public static final int REQUEST_STATE_SERVER_NOTIFICATION_FAILED = 441;
    /**
     * Unlike its neighbours in the 44x range, this value is a small integer (3), so it can't be
     * checked against the same range as the request-state codes.
     */
    public static final int VENUS_MAINTENANCE = 3;
    /**
     * Server request states 441, 442 and 443, together with JSON_EXCEPTION (444), form one run of
     * consecutive codes.
     */
    public static final int REQUEST_STATE_SERVER_MAINTENANCE = 442;

    /**
     * 課金 リストア
     */
    public static final int RESTORE_STATE_NONE = 0;
    /**
     * Restore codes reuse values from the purchase codes: 201 matches PURCHASE_STATE_NO_ITEM and
     * 400 matches PURCHASE_STATE_NOT_ALLOWED. A bare integer only has a meaning once the code
     * knows which flow reported it.
     */
    public static final int RESTORE_STATE_NO_ITEM = 201;
    public static final int RESTORE_STATE_SUCCESS = 200;
    public static final int RESTORE_STATE_FAILED = 400;
    /**
     * Shares 406 with PURCHASE_STATE_GOOGLE_PLAY_FAILED, so a restore result must not be passed to
     * purchase-result handling.
     */
    public static final int RESTORE_STATE_JSONPARSE_ERROR = 406;

    /**
     * OSタイプ
     */
    public static final int OS_TYPE_ANDROID = 2;

    /**
     * JSON例外
     */
    public static final int JSON_EXCEPTION = 444;

    /**
     * リクエストエラー
     */
    public static final int REQUEST_STATE_ERROR_OTHER = 443;

    /**
     * 汎用系
     */
    /** BACKキー Exit 確認メッセージ */
    public static final String BACKKEY_MESSAGE = "アプリを終了しますか？";

    /**
     * OBB ダウンロード
     */
    /** OBBファイルファイル名 */
    public static final String OBB_FILENAME = "dummy.obb";
    /** OBBファイルのダウンロードURL */
    public static final String OBB_FILEPATH = "http://files.example/neptune/neptune_contents/obb/sampleObb.main.obb";
    /** OBBダウンロードダイアログ ダウンロード中メッセージ */
    public static final String DIALOG_OBB_DOWNLOADING = "データ取得";
    /** OBBダウンロードダイアログ 表示用ダウンロード中メッセージ */
    public static final String DIALOG_OBB_DOWNLOADING_DISP = "ダウンロード中...";
    /** OBBダウンロードダイアログ エラーメッセージ */
    public static final String DIALOG_OBB_ERROR = "エラーが発生しました";
    /** OBBダウンロードダイアログ 表示用エラーメッセージ */
    public static final String DIALOG_OBB_ERROR_DISP = "リトライします";

    /**
     * 課金 用リクエストコード
     */
    /** 課金 */
    public static final int RC_IN_APP_BILLING = 10001;

    /**
     * 画像選択用リクエストコード
     */
    public static final int RC_SELECT_GALLARY = 20001;

    /**
     * 非アクティブ中受信Push用ローカルプッシュ
     */

    public static final String LOCAL_PUSH_ACTION = "jp.torrevia.neptune.intent.action.LOCALPUSH";

    /** 間隔なし */
    public static final int LOCAL_NOTIFICATION_INTERVAL_NONE = 0;
    /** 0.5時間 */
    public static final int LOCAL_NOTIFICATION_INTERVAL_HALF_HOUR = 1;
    /** 1時間 */
    public static final int LOCAL_NOTIFICATION_INTERVAL_HOUR = 2;
    /** 12時間 */
    public static final int LOCAL_NOTIFICATION_INTERVAL_HALF_DAY = 3;
    /** 24時間 */
    public static final int LOCAL_NOTIFICATION_INTERVAL_DAY = 4;
    /** 1週間 */
    public static final int LOCAL_NOTIFICATION_INTERVAL_WEEK = 5;

    /**
     * TWTTER OAuth
     */
    /** Twitter OAuth Token */
    public static final String PREF_TWITTER_TOKEN = "pref_token";
    /** Twitter Oauth TOKEN Secret */
    public static final String PREF_TWITTER_TOKEN_SECRET = "pref_token_secret";
    /** 課金レコードID */
    public static final String PREF_INAPP_RECORD_ID = "pref_recordId";

    /** SharedPreferences keys */
    public static final String PREF_KEY = "neptune";
    /** ツイート結果 */
    public final static int TWEET_SUCCESS = 200;
    /**
     * 402 is also PURCHASE_STATE_CANCEL and the success value 200 is also HTTP_CODE_OK. Compare
     * tweet results only against TWEET_SUCCESS and TWEET_FAILED.
     */
    public final static int TWEET_FAILED = 402;

    /**
     * twitter request code
     */
    public final static int RC_TWITTER_OAUTH = 30001;

}
