/*
 * Wraps a two-button AlertDialog that is built once in the constructor. The positive button calls
 * onClickRewarded, the negative one calls onClickPremium, and the dialog closes on either press.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import free.proxy.vpninfinite.R;

/**
 * Offers a non-premium user a rewarded video or the subscription for a VIP server.
 */
public class RewardDialog {
    private final AlertDialog dialog;

    public interface ClickListener {
        void onClickRewarded();

        void onClickPremium();
    }

    /**
     * The listener is used only inside the click handlers, so a null one fails only when a button
     * is pressed.
     */
    public RewardDialog(Activity activity, final ClickListener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.reward_dialog_title)
                .setMessage(R.string.reward_dialog_message)
                .setPositiveButton(R.string.reward_watch_ad, (d, which) -> listener.onClickRewarded())
                .setNegativeButton(R.string.reward_go_premium, (d, which) -> listener.onClickPremium())
                .create();
    }

    public void showDialog() {
        dialog.show();
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }
}
