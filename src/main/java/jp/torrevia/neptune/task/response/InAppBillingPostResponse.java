package jp.torrevia.neptune.task.response;

import jp.torrevia.neptune.plugin.billing.Purchase;

/**
 * The result of a purchase post, with the purchase it was sent for and what was sent.
 */
public class InAppBillingPostResponse extends NPHttpResponse {

	private Purchase mPurchase;
	private String mRequestParams;
	private String mHeader;

	public Purchase getPurchase() {
		return mPurchase;
	}

	public void setPurchase(Purchase purchase) {
		mPurchase = purchase;
	}

	public void setRequestParams(String requestParams) {
		mRequestParams = requestParams;
	}

	public void setHeader(String header) {
		mHeader = header;
	}
}
