package jp.torrevia.neptune.task.response;

/**
 * The result of one HTTP request made by a task: HTTP code, the server's venus_status, the
 * response body and whether the body failed to parse as JSON.
 */
public class NPHttpResponse {

	private int mHttpCode = 0;
	private int mVenusStatus = 0;
	private String mResponseDetail = "";
	private boolean mIsJsonErr = false;

	public int getHttpCode() {
		return mHttpCode;
	}

	public void setHttpCode(int httpCode) {
		mHttpCode = httpCode;
	}

	public int getVenusStatus() {
		return mVenusStatus;
	}

	public void setVenusStatus(int venusStatus) {
		mVenusStatus = venusStatus;
	}

	public String getResponseDetail() {
		return mResponseDetail;
	}

	public void setResponseDetail(String responseDetail) {
		mResponseDetail = responseDetail;
	}

	public boolean isJsonErr() {
		return mIsJsonErr;
	}

	public void setJsonErr(boolean isJsonErr) {
		mIsJsonErr = isJsonErr;
	}
}
