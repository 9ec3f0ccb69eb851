package jp.torrevia.neptune.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.torrevia.neptune.constants.NeptuneConstants;
import jp.torrevia.neptune.task.response.NPHttpResponse;

/**
 * サーバーから非同期にzipファイルをダウンロードするクラス。
 */
public class ZipDownloadTask extends AsyncTask<String, Void, NPHttpResponse> {

    private static String TAG = "ZipDownloadTask";

    // メンバ変数
    private NPTaskBase.NPResponseInterface mResponseInterface;
    private Context mContext;

    /**
     * Contextを引数にコンストラクタ
     *
     * @param context Context
     */
    public ZipDownloadTask(Context context){
        mContext = context;
    }

    /**
     * コールバッククラスをセットするメソッド
     *
     * @param response コールバック用のリスナー
     */
    public void setResultCallBackListener(NPTaskBase.NPResponseInterface response){
        // This must be set before execute, since onPostExecute calls it without a null check for
        // every non-null response.
        mResponseInterface = response;
    }

    /**
     * ZIPダウンロード処理
     *
     * @param url ダウンロード用URL
     */
    @Override
    protected NPHttpResponse doInBackground(String... url) {
        Log.d(TAG, "doInBackground call");

        HttpURLConnection urlCon = null;
        File zipfile = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        // API接続
        try {
            // Only the first argument is used, and any further URLs are ignored.
            URL downLoadUrl = new URL(url[0]);
            urlCon= (HttpURLConnection)downLoadUrl.openConnection();
            urlCon.setRequestMethod("GET");
            urlCon.connect();

            // 保存先の指定
            // The name follows the URL, so the same URL always gives the same file.
            final String filename = url[0].hashCode() + ".zip";
            zipfile = new File(mContext.getExternalFilesDir(null), filename);

            // Opening the stream truncates any existing file with the same name.
            fileOutput = new FileOutputStream(zipfile);

            // ダウンロードの動作
            inputStream = urlCon.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            // read returns -1 at end of stream and may fill less than the buffer, so only
            // bufferLength bytes are written each time.
            while((bufferLength = inputStream.read(buffer)) != -1)
            {
                fileOutput.write(buffer, 0, bufferLength);
            }
            fileOutput.close();
            inputStream.close();

            // Response作成
            NPHttpResponse nphttpResponse = new NPHttpResponse();
            // The code is read only after the whole body is saved. Any IOException, including an
            // error status from getInputStream, deletes the file and returns a response with code
            // 0 instead.
            nphttpResponse.setHttpCode(urlCon.getResponseCode());

            return nphttpResponse;

        } catch (IOException e) {
            e.printStackTrace();
            if (zipfile != null) {
                zipfile.delete();
            }
        } finally {
            try {
                if (fileOutput != null) fileOutput.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
        return new NPHttpResponse();
    }

    @Override
    protected void onPostExecute(NPHttpResponse response) {
        Log.d(TAG, "onPostExecute call");
        // doInBackground answers a failed download with code 0 rather than null, so it reaches
        // errorResponse below.
        if(response == null){
            return;
        }
        // 200でなければエラーとする
        if (response.getHttpCode() == NeptuneConstants.HTTP_CODE_OK) {
            mResponseInterface.successResponse(response);

        } else {
            mResponseInterface.errorResponse(response);
        }
    }
}
