/*
 * Shows the wake-up dialog for a push, with the app name and icon as title and the key2 argument
 * as message. "開く" starts MainActivity, while "閉じる" and cancelling only close; each of the three
 * exits finishes the host activity.
 */
package jp.torrevia.neptune.plugin.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.torrevia.neptune.MainActivity;

public class PushDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        Bundle extras = getArguments();

        Context context = activity.getApplicationContext();
        String packageName = context.getPackageName();
        String appName = context.getString(context.getResources().getIdentifier("app_name", "string", packageName));
        // An absent key2 gives an empty message.
        String key2 = extras.getString("key2", "");
        int iconId = context.getResources().getIdentifier("app_icon", "drawable", packageName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(appName);
        builder.setIcon(iconId);
        builder.setMessage(key2);

        builder.setPositiveButton("開く", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent notifyIntent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                // NEW_TASK is required because the start goes through the application context;
                // CLEAR_TOP drops activities above an existing MainActivity.
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().getApplicationContext().startActivity(notifyIntent);

                // Closes the dialog first, then ends the host activity as well.
                dismiss();
                getActivity().finish();
            }
        });
        builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host activity is finished as well, as with 開く.
                getActivity().finish();
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.cancel();
        // Back or a touch outside cancels the dialog; the host activity is finished here too.
        getActivity().finish();
        super.onCancel(dialog);
    }
}
