/*
 * Wraps one shared ALMLClient with bind-state tracking, text labels for result codes and receipt
 * signature checks. The constructor parses the embedded RSA public key and creates the client.
 * Callers then set a Context, bind through exeBind and later release the binding with exeUnbind,
 * and the bound flag keeps either step from running twice. checkSignatureReceipt uses the key
 * parsed at construction, so if parsing failed, every check runs with a null key. getResultMsg is
 * a standalone lookup that turns client result codes into labels.
 */
package com.lanretix.aumarkethelper.unitywrapper;

import android.content.Context;
import android.util.Log;

import com.lanretix.market.alml.lib.ALMLClient;
import com.lanretix.market.alml.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 
 * ALMLに関して、共通で用いる体裁で管理するクラス
 *
 */
public class ALMLManager {
	/**
	 * Created when the class loads, so every caller of getInstance shares this one object, its
	 * client and its bind state.
	 */
	private static ALMLManager ins = new ALMLManager();
	private Context mContext;
	private ALMLClient mALMLClient;
	/**
	 * True only after a bind call returned 0, and until exeUnbind runs; exeBind and exeUnbind read
	 * it to avoid a double bind or unbind.
	 */
	private boolean mIsBinded;
	/**
	 * Base64 text of an X.509-encoded RSA public key, parsed once by the constructor into
	 * mPublicKey.
	 */
	final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6FcD8iYEipkzcF5vmfEgAVl1q73Mvut5VEthaOYZL5kBXwQWl7KfbyKZYkojNR55owtVlNOtjXDhWQHEBjhUqoUpB67agz/MEyYkUu9jt4EY+U416BbffKcSJnpCgyBSmdsXZDG3KV+GrDB5GH9nbam7bJWMoBXhGvgjYyqikuiXX+PU2yS/HGCMOL+h9aGulnLDksajXp8MoUrAZ1Cs1gnOG1gKu0EzKl7NhQpGLqxXvFV1yh+Zy61M+Y7g47pVE4Ps4/v/VQNKiMqPfO3IgJFIbh9FmVQO1Vqn7c6ae2K6dKhoYaGltFTdWW1/f8a9HLFt9I4Q/lRF6bB/Lsy1awIDAQAB";
	/**
	 * Null when createPublicKey could not parse the key.
	 */
	private PublicKey mPublicKey;
	
	// constructor
	private ALMLManager(){
		// The key is parsed first so it is ready for checkSignatureReceipt; a parse failure does
		// not stop construction, it only leaves mPublicKey null.
		createPublicKey(PUBLIC_KEY);
		mALMLClient = new ALMLClient();
		mIsBinded = false;
	}
	
	/**
	 * シングルトンインスタンス
	 * 
	 * @return
	 */
	public static ALMLManager getInstance(){
		// シングルトンインスタンス生成
		if (ins == null) {
			// Only reached when no instance exists yet; the second null check inside the lock
			// keeps two threads from each creating one.
			synchronized(ALMLManager.class) {
				if (ins == null) {
					ins = new ALMLManager();
				}
			}
		}
        return ins;
    }

	/**
	 * ALMLClientインスタンス
	 * @return
	 */
	public ALMLClient getALMLClient(){
		return mALMLClient;
	}
    
    /**
     * Contextを設定する
     * @param activity
     */
    public void setContext( Context activity ){
    	// exeBind hands this Context to the client, so it must be set before binding.
    	mContext = activity;
    }
    
    /**
     * bind処理を行う
     * @return
     */
    public int exeBind(){
		// ALML Client Indent：bind処理
		// すでにbindされている場合は、いったん解除する
		if( mIsBinded ){
			// Releasing the current connection first makes a repeated exeBind rebind instead of
			// stacking a second bind.
			exeUnbind();
		}
		
		// bind処理を行う
		int result = mALMLClient.bind(mContext);
		//通知例外メッセージ
		String msg = "";
		// Maps the bind code to a log text, and only 0 marks the manager bound; for example a
		// result of -2 logs "ALML_PERMISSION_ERROR(-2)", leaves mIsBinded false and returns -2.
		switch (result){
			case -99:	// ALML_APPLICATION_ERROR
				msg = "ALML_APPLICATION_ERROR(" + result + ")";
				break;
			case -2:	// ALML_PERMISSION_ERROR
				msg = "ALML_PERMISSION_ERROR(" + result + ")";
				break;
			case -1:	// ALML_MARKET_APP_NOTHING
				msg = "ALML_MARKET_APP_NOTHING(" + result + ")";
				break;
			case 0:		// 成功
				mIsBinded = true;
				break;
			default:
				// 通常あり得ないケース
				msg = "unknown result(" + result + ")";
				break;
		}
		// エラー発生時は表示のみ行う
		if( msg.length() > 0 ){
			// An empty msg means success, so nothing is logged; in every case the code is returned
			// unchanged.
			Log.v("", msg);
		}
		return result;
    }
    
    /**
     * unbind処理を行う
     */
    public void exeUnbind(){
		// Has no effect when not bound, so repeated calls or a call before any bind do nothing.
		if( mIsBinded ){
			// unbindしてフラグをオフに
			mALMLClient.unbind();
			mIsBinded = false;
		}
    }
    
    /**
     * 公開鍵を作成する
     * @param publicKeyString
     */
	public void createPublicKey( String publicKeyString ){
		// Decodes the Base64 text to DER bytes, then builds an RSA key from the X.509 spec; an
		// unknown algorithm or a malformed key sets mPublicKey to null instead of throwing.
		byte[] keyBytes = Base64.decode(publicKeyString, 2);
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");  
			mPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
		} catch (NoSuchAlgorithmException e) {
			mPublicKey = null;
		} catch (InvalidKeySpecException e) {
			mPublicKey = null;
		}
	}
	
	/**
	 * エラーコードから文字列を取得する
	 * @param resultCode
	 * @return
	 */
	public String getResultMsg( int resultCode ){
		String msg;
		// These codes are not the bind codes, since -1 and -2 mean something else here than in
		// exeBind; any code not listed, including 0, gives "unknown result(code)", while for
		// example -21 gives "ALML_ALREADY_BOUGHT(-21)".
		switch (resultCode){
		// エラーコード別に分岐させる
		case -1:		// 接続エラー
			msg = "ALML_CONNECT_ERROR("+resultCode+")";
			break;
		case -2:		// サーバーエラー/通信エラー
			msg = "ALML_SERVER_ERROR("+resultCode+")";
			break;
		case -3:	// サーバーメンテナンス中エラー
			msg = "ALML_SERVER_MAINTENANCE("+resultCode+")";
			break;
		case -4:			// 認証エラー
			msg = "ALML_AUTH_ERROR("+resultCode+")";
			break;
		case -5:			// auマーケットアプリが自己アップデート中
			msg = "ALML_UPDATING("+resultCode+")";
			break;
		case -6:		// auマーケットアプリのバージョンアップが必要
			msg = "ALML_NEED_VERSION_UP("+resultCode+")";
			break;
		case -98:// auマーケットアプリとの切断エラー
			msg = "ALML_MARKET_APP_DISCONNECT("+resultCode+")";
			break;
		case -8:			// 入力値エラー/未設定エラー
			msg = "ALML_INPUT_ERROR("+resultCode+")";
			break;
		case -20:		// ダウンロードキャンセル
			msg = "ALML_ITEM_BUY_CANCEL("+resultCode+")";
			break;
		case -21:		// 所持品に含まれるため、ダウンロード不可
			msg = "ALML_ALREADY_BOUGHT("+resultCode+")";
			break;
		case -22:		// Usecaseとしてダウンロード不可
			msg = "ALML_ITEM_USE_CANCEL("+resultCode+")";
			break;
		case -23:		// アップデートキャンセル
			msg = "ALML_ITEM_NOT_UPDATE("+resultCode+")";
			break;
		case -24:	// 所持品に含まれないため、消耗不可
			msg = "ALML_ITEM_NOT_REGISTERED("+resultCode+")";
			break;
		case -25:	// アイテムステータスが有効ではないため、アップデート/消耗不可
			msg = "ALML_ITEM_STATUS_INVALID("+resultCode+")";
			break;
		case -26:	// 属性DLに対応していないため、アップデート不可
			msg = "ALML_ITEM_UPDATE_EXCLUDED("+resultCode+")";
			break;
		case -27:// メニュー設定できないため、D &コンテンツ削除不可
			msg = "ALML_ITEM_SETTING_EXCLUDED("+resultCode+")";
			break;
		case -28:	// コンテンツ数が一致しないため、D &コンテンツ削除不可
			msg = "ALML_ITEM_MISMATCH_COUNT("+resultCode+")";
			break;
		case -99:		// アプリ側例外エラー
			msg = "ALML_APPLICATION_ERROR("+resultCode+")";
			break;
		default:
			msg = "unknown result("+resultCode+")";
		}
		return msg;
	}
	
	/**
	 * レシートの署名を検証する
	 * @param receipt
	 * @return
	 * @throws Exception
	 */
	public boolean checkSignatureReceipt( String receipt, String signatureStr ) throws Exception {
		// Base64変換をもとに戻す
		byte[] decodeBytes = Base64.decode(signatureStr, 2);

		// 復号に必要な変数を準備する
		Cipher cipher = null;
		// Each catch below rethrows unchanged, so every crypto failure reaches the caller; the
		// callbacks in AuMarketHelper turn it into result -99.
		byte[] encrypted = null;
		try {
			// 暗号処理オブジェクトを取得する
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e) {
			throw e;
		} catch (NoSuchPaddingException e) {
			throw e;
		}
		
		try {
			// Cipherオブジェクトを復号モードとして初期化する
			cipher.init(Cipher.DECRYPT_MODE, mPublicKey);
		} catch (InvalidKeyException e) {
			throw e;
		}
		
		try {
			// 署名を復号する
			encrypted = cipher.doFinal(decodeBytes);
		} catch (IllegalBlockSizeException e) {
			throw e;
		} catch (BadPaddingException e) {
			throw e;
		}
		
		// A valid signature decrypts, after PKCS#1 padding is removed, to the hex MD5 text of the
		// receipt; the bytes become a String in the platform default charset.
		String signature = new String(encrypted);
		
		MessageDigest md = null;
		try {
			// ダイジェストを生成する
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw e;
		}
		// receipt.getBytes also uses the default charset, so both sides of the comparison are
		// built the same way.
		md.update(receipt.getBytes());
		
		byte[] output = md.digest();

		StringBuffer stringBuffer = new StringBuffer();
		// Each of the 16 digest bytes becomes two lowercase hex digits, and values below 0x10 get
		// a leading zero, so 0x0A gives "0a" and 0xFF gives "ff", 32 characters in all.
		for (int i = 0; i < output.length; i++) {
			if((output[i] & 0xFF) < 0x10){
				stringBuffer.append("0" + Integer.toHexString(output[i] & 0xFF));
			}else{
				stringBuffer.append(Integer.toHexString(output[i] & 0xFF));
			}
		}
		// Exact, case-sensitive comparison: any difference returns false rather than throwing.
		return stringBuffer.toString().equals(signature);
	}
}
