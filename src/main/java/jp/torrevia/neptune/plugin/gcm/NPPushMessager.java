/*
 * Static entry point that forwards plugin calls to one shared PushMessagerController. Each action
 * method wraps its call in runOnUiThread on the given activity, which runs it at once on the UI
 * thread and otherwise queues it. The getters call the controller directly on the caller's thread.
 * So a getter called from another thread right after init or postServerRequest can run before the
 * queued call has started.
 */
package jp.torrevia.neptune.plugin.gcm;

import android.app.Activity;

import jp.torrevia.neptune.constants.NeptuneConstants;

public class NPPushMessager 
{
    /**
     * One controller for the whole process; every method here goes through it, so whatever state
     * it keeps is shared by all callers.
     */
    public static PushMessagerController mPushMessagerController = new PushMessagerController();

    public static void init (final String mServerUrl, final String mSenderId, 
        final String mActivityId, final String mVerCheckParam, final Activity mActivity) 
    {
        mActivity.runOnUiThread(new Runnable () {
            @Override
            public void run() 
            {
                mPushMessagerController.init(mServerUrl, mSenderId, mActivityId, mVerCheckParam, mActivity);
            }
        });
    }

    public static void sendLocalMessage(String msg, int second, Activity mActivity)
    {
        // Passes LOCAL_NOTIFICATION_INTERVAL_NONE as the type, then takes the same UI-thread path
        // as the typed overload.
        sendLocalMessage(NeptuneConstants.LOCAL_NOTIFICATION_INTERVAL_NONE, msg, second, mActivity);
    }

    /**
     * The parameters are final because the anonymous Runnable captures them; the controller gets 0
     * for its fourth argument.
     */
    public static void sendLocalMessageRequestCode(final int requestCode, final int pushReqId, final String msg, final int second, final Activity mActivity)
    {
        mActivity.runOnUiThread(new Runnable () {
            @Override
            public void run()
            {
                mPushMessagerController.sendLocalMessageRequestCode(requestCode, pushReqId, 0, msg, second, mActivity);
            }
        });
    }

    public static void sendLocalMessage(final int type, final String msg, final int second, final Activity mActivity)
    {
        mActivity.runOnUiThread(new Runnable () {
            @Override
            public void run()
            {
                mPushMessagerController.sendLocalMessage(type, msg, second, mActivity);
            }
        });
    }

    public static void signUpPushNotification(Activity activity)
    {
        activity.runOnUiThread(new Runnable () {
            @Override
            public void run()
            {
                mPushMessagerController.signUpPushNotification();
            }
        });
    }

    public static void cancelAllNotification(final Activity activity)
    {
        activity.runOnUiThread(new Runnable () {
            @Override
            public void run()
            {
                mPushMessagerController.cancelAllNotification(activity);
            }
        });
    }

    public static void cancelNotification(final Activity activity, final int requestCode)
    {
        activity.runOnUiThread(new Runnable () {
            @Override
            public void run()
            {
                mPushMessagerController.cancelNotification(requestCode,activity);
            }
        });
    }

    /**
     * Unlike the action methods, this runs on the caller's thread and returns the controller's
     * answer directly.
     */
    public static String getRegisterNotification(final Activity activity)
    {
        return mPushMessagerController.getRegisterNotification(activity);
    }

    public static void postServerRequest(final String header, final Activity activity)
    {
        activity.runOnUiThread(new Runnable () {
            @Override
            public void run()
            {
                mPushMessagerController.postServerRequest(header);
            }
        });
    }

    public static boolean getIsOauthFinished()
    {
        return mPushMessagerController.getIsOauthFinished();
    }

    public static String getOauthInfo()
    {
        return mPushMessagerController.getOauthInfo();
    }

    public static boolean getIsFinishSendServer()
    {
        return mPushMessagerController.getIsFinishSendServer();
    }

    public static boolean getIsSendServerSuccess()
    {
        return mPushMessagerController.getIsSendServerSuccess();
    }

    public static boolean isError()
    {
        return mPushMessagerController.isError();
    }
}
