package jp.torrevia.neptune.task.response;

/**
 * The result of a retry post.
 */
public class InAppBillingRetryResponse extends NPHttpResponse {
}
