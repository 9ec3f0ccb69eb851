/*
 * Repeats a billing request to a server as a form-encoded POST off the UI thread and hands the
 * result to a listener. Unlike the purchase post, it carries no purchase object and fills only the
 * HTTP code, venus_status and raw reply into an InAppBillingRetryResponse. The caller supplies the
 * URL, body, Authorization value and device identifiers through the constructor, and execution
 * then runs doInBackground followed by onPostExecute.
 */
package jp.torrevia.neptune.task;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.torrevia.neptune.plugin.etc.NPDevice;
import jp.torrevia.neptune.task.response.InAppBillingRetryResponse;
import jp.torrevia.neptune.task.response.NPHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * InAppBillingRetry処理
 */
public class InAppBillingRetryTask extends NPTaskBase {
    private static String TAG = "InAppBillingRetryTask";

    private Activity mActivity;
    private String mParams;
    private String mUrl;

    /**
     * Sent unchanged as the Authorization header, so the caller must pass the complete header
     * value.
     */
    private String mHeader;
    private String mUuid;
    private String mGuid;
    private String mDeviceModel;

    private NPResponseInterface mResponseInterface;

    /**
     * コンストラクタ
     * @param activity  Activity
     * @param url       POST URL
     * @param params    POST パラメーター
     * @param header    ベーシック認証のヘッダー情報
     * @param uuid      UUID
     * @param guid      GUID
     * @param deviceModel      deviceModel
     * @param listener  コールバック用のリスナー
     */
    public InAppBillingRetryTask(Activity activity, String url, String params,
                                 String header, String uuid, String guid, String deviceModel, NPResponseInterface listener){
        mActivity = activity;

        mUrl = url;
        mParams = params;

        mHeader = header;
        mUuid = uuid;
        mGuid = guid;
        mDeviceModel = deviceModel;

        mResponseInterface = listener;
    }

    @Override
    protected NPHttpResponse doInBackground(Void... params) {
        String outStr = null;
        URL url = null;

        try {
            url = new URL(mUrl);

        } catch (MalformedURLException e) {
            // A bad URL becomes an unchecked exception instead of an error callback.
            throw new IllegalArgumentException("invalid url: " + mUrl);
        }
        // The body length fixed below comes from this array, so the streaming size and the written
        // bytes always match.
        byte[] outByte = mParams.getBytes();

        HttpURLConnection conn = null;
        InAppBillingRetryResponse nncPlugResponse = new InAppBillingRetryResponse();
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(outByte.length);
            conn.setRequestMethod("POST");
            // Request Header
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // All headers have to be set before getOutputStream, which opens the connection.
            conn.setRequestProperty("Authorization", mHeader);
            // VenusCore
            conn.setRequestProperty("X-AppVer", NPDevice.getVersion(mActivity.getApplicationContext()));
            conn.setRequestProperty("country-code", NPDevice.getLocaleLanguageAndCountry());
            conn.setRequestProperty("x-uuid", mUuid);
            conn.setRequestProperty("x-guid", mGuid);
            conn.setRequestProperty("X-OSType", String.valueOf(2));
            conn.setRequestProperty("X-OSVer", NPDevice.getDeviceOSVersion());
            conn.setRequestProperty("X-Device", mDeviceModel);

            OutputStream outStream = conn.getOutputStream();
            outStream.write(outByte);
            outStream.close();

            BufferedReader in =
                    new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Only the first line is read, so a JSON reply spread over several lines fails to
            // parse.
            outStr = in.readLine();

            JSONObject jobj = new JSONObject(outStr);
            // This is reached only after the JSON parse succeeds; failed parses and I/O errors,
            // including error statuses raised by getInputStream, leave the code and status unset.
            nncPlugResponse.setHttpCode(conn.getResponseCode());
            nncPlugResponse.setVenusStatus(jobj.getInt("venus_status"));
            nncPlugResponse.setResponseDetail(outStr);

        } catch (JSONException e) {
            // Marks a reply that is not JSON or has no venus_status; an IOException sets no flag
            // and only prints the trace.
            nncPlugResponse.setJsonErr(true);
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

        // For example, a 200 reply with venus_status 1 calls successResponse, while a 200 with
        // status 0 or a failed request calls errorResponse.
        if (response.getHttpCode() == 200 && response.getVenusStatus() == 1) {
            // 成功
            mResponseInterface.successResponse(response);
        } else {
            // 失敗
            mResponseInterface.errorResponse(response);
        }
    }
}
