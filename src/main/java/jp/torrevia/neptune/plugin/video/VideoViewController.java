/*
 * Plays one video at a time full screen over an activity for a Unity host and reports how playback
 * ended. play builds a black, clickable frame that holds a VideoView sized to the display, can add
 * a skip button in the lower right, and starts playback once the player is prepared. Playback ends
 * through stop, which is reached from the skip button, from completion, or from a failed start
 * (missing local file or no network). stop detaches the views, sends the result to the
 * _movieReceiver object and releases the player. The view field doubles as the busy flag, so a new
 * play is taken only after stop has cleared it.
 */
package jp.torrevia.neptune.plugin.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import jp.torrevia.neptune.utils.NPResource;

public class VideoViewController
{
	/**
	 * Log tag for the network check messages.
	 */
	private static String TAG							= "VideoViewController";
	private Activity mActivity							= null;
	private FrameLayout mVideoViewParent				= null;
	private VideoView mVideoView						= null;
	private String mFilePath							= null;
	private boolean mIsTouchFinish						= false;
	private boolean mIsSoundEnable                      = false;
	private Context mContext							= null;
	private ImageButton mSkipBtn                        = null;
	private FrameLayout btnFrame                        = null;
	/**
	 * Set false at each start and true once stop has released a created view.
	 */
	private boolean mIsFinishMovie						= false;

	public interface VideoViewEndListener
	{
		public void videoViewEnd();
	}

	/**
	 * 動画再生
	 * @param playPath			動画再生先のPath
	 * @param isFinishButton	スキップボタンを表示させるか
	 * @param isSoundEnable		サウンドを有効化させるか
	 * @param isStreaming		ストリーミングを有効にするか
	 * @param mActivity			Activity
	 * @param mContent			Context
	 */
	public void play(final String playPath, final boolean isFinishButton, final boolean isSoundEnable, final boolean isStreaming, final Activity mActivity, final Context mContent)
	{
		// Already video run: the running playback keeps its state.
		if( mVideoView != null ) return;

		// Stored before the file check because stop, reached on failure, calls removeView, which
		// needs the activity.
		this.mActivity = mActivity;
		this.mFilePath = playPath;
		this.mIsTouchFinish = isFinishButton;
		this.mIsSoundEnable = isSoundEnable;
		this.mContext = mContent;
		mIsFinishMovie = false;

		// ローカル動画の場合に実体が存在しないなら動画を再生しないようにする
		// Local file do not exist
		if( !isStreaming ) {
			if( ! new File( mFilePath ).exists() ) {
				// Reports false to Unity; no view exists yet, so stop returns before touching the
				// player.
				stop(false);
				return;
			}
		}

		// Input black
		mVideoViewParent = new FrameLayout(mActivity.getApplicationContext());
		mVideoViewParent.setBackgroundColor(Color.BLACK);
		// A clickable view consumes touches, so taps on the video area do not reach the views
		// underneath.
		mVideoViewParent.setClickable(true);

		// 動画表示設定
		// Analysis video
		mVideoView = new VideoView(mActivity.getApplicationContext());
		mVideoView.setClickable(true);
		// Draws the video surface above the window's other content.
		mVideoView.setZOrderOnTop(true);

		// パラメータ
		// Parameter
		DisplayMetrics metrix	= new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrix);
		int displayWidth		= metrix.widthPixels;
		int displayHeight		= metrix.heightPixels;
		int btnWidth			= 0;
		int btnHeight			= 0;
		int playViewHeight		= 0;
		int margin				= 10;
		int bottomMargin		= 0;

		// 動画スキップ設定
		// Setting spot
		Bitmap bitmapSkip = null;
		if( mIsTouchFinish )
		{
			bitmapSkip = BitmapFactory.decodeResource(mActivity.getResources(), NPResource.getResourceId("skip", "drawable"));
			btnWidth = bitmapSkip.getWidth();
			btnHeight = bitmapSkip.getHeight();
			// Example with a 1080x1920 display, a 200x80 skip bitmap and a margin of 10: the video
			// gets 1920-80-10 = 1830 pixels of height and a bottom margin of 90, leaving a strip
			// for the button.
			playViewHeight = displayHeight - btnHeight - margin;
			// バーに被らないようにする
			// Does not cover bar
			bottomMargin = btnHeight + margin;
		}
		else
		{
			playViewHeight = displayHeight;
		}

		// 動画再生パラメータ
		// Play movie
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(displayWidth, playViewHeight);
		lParam.gravity = Gravity.CENTER_HORIZONTAL;
		lParam.setMargins(0, 0, 0, bottomMargin);

		// StatusBarを消す
		// Hidden StatusBar
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mVideoViewParent.addView(mVideoView, lParam);
		// The frame fills the whole content area and covers the Unity view beneath it.
		mActivity.addContentView(mVideoViewParent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// 動画URLの設定(URLの場合はstreamingを有効に)
		// Setting movie
		if( isStreaming )
		{
			Log.i(TAG, "setVideoURI start");
			// ネットワークチェック
			// Network check
			ConnectivityManager conMan	= (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			Log.i(TAG, "conMan :" + conMan );
			NetworkInfo nInfo			= conMan.getActiveNetworkInfo();
			Log.i(TAG, "nInfo :" + nInfo);
			// 通信できないのならば動画の再生を行わない
			// Do not play movie becouse no connect server.
			if( (nInfo == null) || ( !nInfo.isConnected() ) )
			{
				Log.i(TAG, "network Failed");
				// Views are already attached at this point, so stop removes them, reports false
				// and releases the unstarted player.
				stop(false);
				return;
			}
			Log.i(TAG, "network Success");
			mVideoView.setVideoURI(Uri.parse(mFilePath));
		}
		else
		{
			mVideoView.setVideoPath(mFilePath);
		}

		// 画面タッチで動画終了
		// タッチボタン
		// Display skip button
		if( mIsTouchFinish )
		{
			if( mContext == null ) return;
			mSkipBtn = new ImageButton(mContext);
			mSkipBtn.setImageBitmap( bitmapSkip );
			// Clearing the default button background leaves only the bitmap visible.
			mSkipBtn.setBackgroundDrawable(null);
			mSkipBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// 動画再生を終了させる
					// Finish movie.
					stop(true);
				}
			});

			// ボタン配置
			// button pos layout
			btnFrame = new FrameLayout(mActivity.getApplicationContext());
			FrameLayout.LayoutParams btnParam = new FrameLayout.LayoutParams(btnWidth, btnHeight);
			// With the numbers above, the button sits 870 pixels from the left and 1830 from the
			// top, which is 10 pixels inside the lower right corner.
			btnParam.setMargins(displayWidth - margin - btnWidth, displayHeight - margin - btnHeight, margin, margin);
			btnParam.gravity = Gravity.NO_GRAVITY;

			// 表示
			// Display skip button
			btnFrame.addView(mSkipBtn);
			// Added as its own content view after the video frame, so it is drawn over it.
			mActivity.addContentView(btnFrame, btnParam);
		}

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			// 動画完全に再生終わったら通ります。
			// Finish on playing movie
			public void onCompletion(MediaPlayer mp)
			{
				// 動画を停止させる
				// Finish movie
				stop(true);
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				// stop may already have run before preparation finished; in that case the player
				// is not started.
				if( mVideoView == null ) return;
				// 音声無効化
				// Disable sound
				if( !mIsSoundEnable ) mp.setVolume(0f, 0f);
				// 動画再生
				// Play movie
				try
				{
					// Playback starts from the beginning; a failure here is ignored, and the views
					// stay until stop runs.
					mVideoView.seekTo(0);
					mVideoView.start();
				}
				catch(Exception e) {}
			}
		});
		return;
	}

	/**
	 * 動画再生を停止させる
	 * @param status	ユーザーの意図
	 */
	public void stop(boolean status)
	{
		// 再生する動画のViewを取り外す
		// Remove movie view.
		removeView();
		// 実行状況がユーザーの意図で殺されたか確認
		// Check how finish movie
		UnityPlayer.UnitySendMessage("_movieReceiver", "receiver", String.valueOf(status));

		// When no player was created, Unity is still notified but the movie is not marked
		// finished.
		if( mVideoView == null ) return;
		try
		{
			// 動画停止
			// Finish movie
			mVideoView.stopPlayback();
		}
		catch(Exception e) {}
		finally
		{
			// 動画Viewをnullに
			// Finish movie-view
			mVideoView = null;
		}
		// Reached only after a player existed and has been released; status true means skip or
		// completion, false means the video could not start.
		mIsFinishMovie = true;
	}

	/**
	 * スリープさせる
	 */
	public synchronized void sleep(long dwMillis)
	{
		try
		{
			// Waits on this object's monitor, which is why the method is synchronized; an
			// interruption ends the wait early without an error.
			wait(dwMillis);
		}
		catch(InterruptedException e)
		{
		}
	}

	/**
	 * View系のすべての削除
	 */
	public void removeView()
	{
		// The activity's root content frame holds both the video frame and the button frame added
		// by play.
		FrameLayout layout = mActivity.findViewById(android.R.id.content);
		layout.removeView(mVideoViewParent);
		mVideoViewParent = null;
		// Dropping the activity and context means a later play must supply them again.
		mActivity = null;
		mContext = null;
		// The button frame exists only when play was asked for a skip button.
		if( mIsTouchFinish )
		{
			// Imageの削除
			// Delete Image
			layout.removeView(btnFrame);
			mSkipBtn = null;
			btnFrame = null;
		}
	}
}
