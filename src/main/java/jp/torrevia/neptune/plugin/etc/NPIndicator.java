/*
 * Shows and hides a full-size overlay holding a small centred spinner. AddIndicator and
 * RemoveIndicator post indicatorStart and indicatorStop to the UI thread, because both add or
 * remove views. The static layout and pb fields link a start to its stop, and a new start first
 * removes the previous overlay. The overlay is focusable, takes focus, and can be shifted
 * vertically by a scale factor.
 */
package jp.torrevia.neptune.plugin.etc;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * NPIndicator
 * 
 * 
 */
public class NPIndicator {

    /**
     * Only the most recent layout and progress bar are held. Each indicatorStart first stops the
     * indicator already shown, then replaces both references.
     */
    private static FrameLayout layout;
    private static ProgressBar pb;

    // 絶対位置指定用パラメータ
    private static int mX;
    private static int mY;
    private static int mWidth;
    private static int mHeight;

    /**
     * インジケーターを追加
     *
     * 出す位置を動かす場合、全画面サイズからscaleをかける。
     *
     * 0を指定すると、通常と同様。
     * @param a
     * @param scale:float
     */
    public static void AddIndicator(final Activity a, final float scale) {
        a.runOnUiThread(new Runnable() {
            public void run() {
                indicatorStart(a, scale);
            }
        });
    }
    /**
     * インジケーターを削除
     * @param a
     */
    public static void RemoveIndicator(final Activity a)
    {
        a.runOnUiThread(new Runnable() {
            public void run() {
                indicatorStop();
            }
        });
    }

    /**
     * 開始
     *
     */
    public static void indicatorStart(final Activity a, final float scale) {
        if (layout != null) {
            indicatorStop();
        }
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The short side becomes the width and the long side the height in either orientation,
        // e.g. 1080x1920 and 1920x1080 both give originX 1080 and originY 1920.
        int originX = Math.min(dm.widthPixels, dm.heightPixels);
        int originY = Math.max(dm.widthPixels, dm.heightPixels);

        Log.i("Neptune", "originX=" + originX + "originY=" + originY);

        // 全体を覆うLayoutの生成
        layout = new FrameLayout(a);

        // パラメータ設定
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(originX, originY, Gravity.NO_GRAVITY);
        // 0の場合は通常通りなのでずらさない。
        int calcScale = 0;
        if (scale != 0) {
            // Any non-zero scale moves the top margin by half the long side times -scale. With
            // originY 1920, scale 0.5 gives -480 (overlay moved up) and scale -0.5 gives 480
            // (moved down); 0 keeps the margin at 0.
            calcScale = (int) ((originY / 2) * -1 * scale);
        }
        else if (scale < 0 )
        {
            calcScale = (int) ((originY / 2) * scale);
        }
        layoutParams.setMargins(0, calcScale, 0, 0);
        layout.setLayoutParams(layoutParams);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        a.addContentView(layout, layoutParams);
        Log.d("indicator", "indicator layout add");
        pb = new ProgressBar(a, null, android.R.attr.progressBarStyleSmall);
        pb.setMax(100);
        pb.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        layout.addView(pb , progressParams);
        // Gives focus to the overlay, made focusable above, so it takes focus from the views
        // beneath it.
        layout.requestFocus();
    }

    /**
     * 停止
     *
     */
    public static void indicatorStop() {
        // The progress bar and the overlay layout are both removed. Calling this before the first
        // indicatorStart fails, because layout is still null.
        layout.removeView(pb);
        // The parent check lets a second stop, after the overlay is already detached, skip the
        // removal.
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    /**
     * Stores into static fields, so values set through any instance are shared class-wide.
     */
    public void setPosition(int x,int y,int w,int h)
    {
        mX = x;
        mY = y;
        mWidth = w;
        mHeight = h;
    }
}
