/*
 * Wraps one non-cancellable message dialog that forwards every dismissal to a callback.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import free.proxy.vpninfinite.R;

/**
 * Shown while a rewarded video is requested; dismissing it reports to the callback.
 */
public class LoadingRewardDialog {
    private final AlertDialog dialog;

    public interface DismissCallback {
        void onDismiss();
    }

    public LoadingRewardDialog(Activity activity, final DismissCallback callback) {
        // Built once in the constructor, so show and dismiss always act on the same dialog.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.reward_loading)
                .setCancelable(false)
                .create();
        // Fires on every dismissal, including ones triggered by dismissDialog; the callback must
        // not be null.
        dialog.setOnDismissListener(d -> callback.onDismiss());
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        // The guard makes repeated calls harmless when the dialog is already closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }
}
