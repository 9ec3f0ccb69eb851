/*
 * Base class for tasks that run one HTTP request off the UI thread and yield an NPHttpResponse;
 * NPResponseInterface is the listener their results go to.
 */
package jp.torrevia.neptune.task;

import android.os.AsyncTask;

import jp.torrevia.neptune.task.response.InAppBillingPostResponse;
import jp.torrevia.neptune.task.response.NPHttpResponse;

public abstract class NPTaskBase extends AsyncTask<Void, Void, NPHttpResponse> {

	/**
	 * コールバックメソッドを定義
	 *
	 */
	public interface NPResponseInterface {
		public void successResponse(NPHttpResponse nncPlugResponse);
		public void errorResponse(NPHttpResponse nncPlugResponse);
	}

	protected void onPostExecute(InAppBillingPostResponse nncPlugResponse) {
	}

}
