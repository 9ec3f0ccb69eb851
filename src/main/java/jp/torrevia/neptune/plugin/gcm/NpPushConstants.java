/*
 * Channel id and visible channel name used by both notification paths on Android 8.0 and later.
 */
package jp.torrevia.neptune.plugin.gcm;

public class NpPushConstants {

    /**
     * オレオ以上では通知にIDが必要(APIO)
     */
    public static final String CHANNEL_ID = "elest_channel_id";
    public static final String NOTIFICATION_NAME = "プッシュ通知";
}
