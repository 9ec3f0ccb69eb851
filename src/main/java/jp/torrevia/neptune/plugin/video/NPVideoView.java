package jp.torrevia.neptune.plugin.video;

import android.app.Activity;
import android.content.Context;

public class NPVideoView
{
	public static VideoViewController mVideoViewController = new VideoViewController();

	/**
	 * 動画再生
	 * @param playPath			動画再生先のPath
	 * @param isFinishButton	スキップボタンを表示させるか
	 * @param isSoundEnable		サウンドを有効化させるか
	 * @param isStreaming		ストリーミングを有効にするか
	 * @param mActivity			Activity
	 * @param mContent			Context
	 */
	public static void playVideo(final String playPath, final boolean isFinishButton, final boolean isSoundEnable, final boolean isStreaming, final Activity mActivity, final Context mContent)
	{
		// View work must run on the UI thread. When called from another thread, this returns
		// before playback has been set up.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mVideoViewController.play(playPath, isFinishButton, isSoundEnable, isStreaming, mActivity, mContent);
			}
		});
	}
}
