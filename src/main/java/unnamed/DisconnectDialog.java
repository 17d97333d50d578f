/*
 * Confirmation dialog before disconnecting; only the positive button reaches the listener.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import free.proxy.vpninfinite.R;

/**
 * Asks before stopping a running connection; confirming calls the listener.
 */
public class DisconnectDialog {
    private final Activity activity;
    private OnDisconnectClickListener listener;

    public interface OnDisconnectClickListener {
        void onClickDisconnect();
    }

    public DisconnectDialog(Activity activity) {
        // The activity is kept to build each dialog, so it must still be alive when showDialog
        // runs.
        this.activity = activity;
    }

    public void setOnDisconnectListener(OnDisconnectClickListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // A new dialog is built on every call, so showing it twice stacks two dialogs.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.disconnect_title)
                .setMessage(R.string.disconnect_message)
                .setNegativeButton(R.string.disconnect_cancel, null)
                .setPositiveButton(R.string.disconnect_title, (dialog, which) -> {
                    // The listener may be set after construction or never; with none set,
                    // confirming only closes the dialog.
                    if (listener != null) {
                        listener.onClickDisconnect();
                    }
                })
                .show();
    }
}
