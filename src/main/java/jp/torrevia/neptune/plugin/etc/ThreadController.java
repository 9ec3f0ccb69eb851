package jp.torrevia.neptune.plugin.etc;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.torrevia.neptune.task.NPTaskBase;
import jp.torrevia.neptune.task.ZipDownloadTask;
import jp.torrevia.neptune.task.response.NPHttpResponse;

import net.arnx.jsonic.JSON;

public class ThreadController {
	
	class JsonData{
		
		private String[] urlArray;

		public String[] getUrlArray() {
			return urlArray;
		}

		public void setUrlArray(String[] urlArray) {
			this.urlArray = urlArray;
		}
	}
	
	private static final String TAG = ThreadController.class.getSimpleName();
	
	// ダウンロードのバックグラウンドタスク開始.
	public static void asyncDownload(String json, final Activity activity) {
		
		// The JSON needs a urlArray field; without it the loop below fails on null. An empty array
		// starts no downloads.
		JsonData jsonData = JSON.decode(json, JsonData.class);
		String[] urlArray = jsonData.getUrlArray();

		for (String url : urlArray) {
			Log.d(TAG, "url : " + url);
			// Each URL gets its own task and callback. Every success sends the same fixed message
			// with no URL in it, and every error sends "error" to the same receiver, so Unity
			// learns how many downloads succeeded and when all have ended.
			ZipDownloadTask zdt = new ZipDownloadTask(activity.getApplicationContext());
			zdt.setResultCallBackListener(new NPTaskBase.NPResponseInterface() {
				
				@Override
				public void successResponse(NPHttpResponse result) {
					Log.d(TAG, "successResponse");
					UnityPlayer.UnitySendMessage("NpThreadReciever", "_reciever", "hogehoge" );
				}

				@Override
				public void errorResponse(NPHttpResponse result) {
					Log.d(TAG, "errorResponse");
					UnityPlayer.UnitySendMessage("NpThreadReciever", "_reciever", "error" );
				}
			});
			zdt.execute(url);
		}
	}
}
