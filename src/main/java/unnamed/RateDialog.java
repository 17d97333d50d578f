/*
 * Star-rating dialog whose submit button sorts the chosen rating into three outcomes. No stars
 * keeps the dialog open with a prompt. A rating above 4.5 opens the app's store page and calls
 * setRated(true). Any other rating shows a thank-you and calls setFeedbackSent(true).
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.Toast;

import free.proxy.vpninfinite.R;

/**
 * Star prompt from the drawer: five stars opens the store, fewer count as feedback, none asks for
 * a star.
 */
public class RateDialog extends Dialog {

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        RatingBar ratingBar = findViewById(R.id.rating_bar_rate);
        findViewById(R.id.tv_rate_submit).setOnClickListener(v -> {
            // Returns before dismiss, so the dialog stays up until a star is chosen.
            if (ratingBar.getRating() == 0) {
                Toast.makeText(getContext(), R.string.rate_slect_star, Toast.LENGTH_SHORT).show();
                return;
            }
            // The test is strictly greater, so 5 passes while 4.5 falls to the feedback branch.
            if (ratingBar.getRating() > 4.5) {
                ShareUtils.rateApp(getContext());
                ConnectionNotifier.getInstance(getContext()).setRated(true);
            } else {
                Toast.makeText(getContext(), R.string.thank_feedback, Toast.LENGTH_SHORT).show();
                ConnectionNotifier.getInstance(getContext()).setFeedbackSent(true);
            }
            dismiss();
        });
    }
}
