/*
 * Posts form-encoded data to a server off the UI thread and passes the result to a listener.
 * Unlike the billing tasks, it takes the app version from the caller, sends no device headers, and
 * treats an empty reply as success. doInBackground builds an NPHttpResponse from the first reply
 * line, and onPostExecute routes it by HTTP code and venus_status.
 */
package jp.torrevia.neptune.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.torrevia.neptune.constants.NeptuneConstants;
import jp.torrevia.neptune.task.response.NPHttpResponse;
import jp.torrevia.neptune.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST結果が 200 => 更新完了
 */
public class PushServerPostTask extends NPTaskBase{
	private static String TAG = "PushServerPostTask";

	private NPResponseInterface mResponseInterface;
	private String mParams;
	private String mUrl;
	private String mHeader;
	private String mAppVer;

	public PushServerPostTask(String url, String params, String header, String appVer, NPResponseInterface listener){
		mParams = params;
		mUrl = url;
		mHeader = header;
		mAppVer = appVer;
		mResponseInterface = listener;
	}

	@Override
	protected NPHttpResponse doInBackground(Void... params) {
		URL url = null;

		try {
			url = new URL(mUrl);

		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + mUrl);
		}
		byte[] outByte = mParams.getBytes();

		HttpURLConnection conn = null;
		NPHttpResponse nncPlugResponse = new NPHttpResponse();
		try {
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(outByte.length);
			conn.setRequestMethod("POST");
			// Request Header
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Authorization", mHeader);
			// The version is passed in by the caller rather than read from the device.
			conn.setRequestProperty("X-AppVer", mAppVer);

			OutputStream outStream = conn.getOutputStream();
			outStream.write(outByte);
			outStream.close();

			// 結果取得
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

			String outStr = in.readLine();
			// An empty first line counts as success by forcing venus_status to 1, so with a 200
			// code it reaches successResponse.
			if (StringUtils.isEmpty(outStr)) {
				// 空のレスポンスは成功扱い
				nncPlugResponse.setHttpCode(conn.getResponseCode());
				nncPlugResponse.setVenusStatus(1);
			} else {
				JSONObject jobj = new JSONObject(outStr);
				if (jobj.getInt("venus_status") == 2) {
					// If venus_status is 2 but there is no message key, getString throws
					// JSONException and the code and status below are never set.
					Log.i(TAG, jobj.getString("message"));
				}

				nncPlugResponse.setHttpCode(conn.getResponseCode());
				nncPlugResponse.setVenusStatus(jobj.getInt("venus_status"));
				nncPlugResponse.setResponseDetail(outStr);
			}


		} catch (JSONException e) {
			// No JSON error flag exists on this response, so a bad reply differs from a network
			// failure only in the printed trace.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return nncPlugResponse;
	}

	@Override
	protected void onPostExecute(NPHttpResponse response) {
		Log.i(TAG, "onPostExecute");

		// Both checks must hold; a 200 reply whose venus_status is 2 is reported through
		// errorResponse.
		if (response.getHttpCode() == NeptuneConstants.HTTP_CODE_OK && response.getVenusStatus() == 1) {
			// 成功
			mResponseInterface.successResponse(response);
		} else {
			// 失敗
			mResponseInterface.errorResponse(response);
		}
	}
}
