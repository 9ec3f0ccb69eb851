package jp.torrevia.neptune.plugin.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/**
 * This activity only hosts PushDialogFragment, passing on the launching intent's extras. The
 * fragment finishes the activity when the dialog ends.
 */
public class PushDialogActivity extends FragmentActivity {

    private final String DIALOG_FRAGMENT_TAG = "dialogTag";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The extras carry only "key2", which the fragment shows as the message. After a rotation
        // the fragment manager restores the dialog itself.
        if (savedInstanceState == null) {
            PushDialogFragment dialog = new PushDialogFragment();
            dialog.setArguments(extras);
            dialog.show(getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }


    /**
     * スリープから立ち上げた時にロック解除許可と画面点灯要求
     */
    @Override
    public void onAttachedToWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
}
