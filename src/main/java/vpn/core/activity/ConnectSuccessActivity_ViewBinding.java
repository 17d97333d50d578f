/*
 * Wires views from the activity's layout into ConnectSuccessActivity's public fields and hooks the
 * rate button to onClickRate; unbind reverses both. Each lookup is required, so a missing or
 * wrongly typed view fails during construction rather than later. The rate button is kept in its
 * own field so unbind can detach its listener.
 */
package vpn.core.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.proxy.vpninfinite.R;

import vpn.core.view.CustomTextView;

public class ConnectSuccessActivity_ViewBinding implements Unbinder {
  private ConnectSuccessActivity target;

  private View rateButton;

  @UiThread
  public ConnectSuccessActivity_ViewBinding(ConnectSuccessActivity target) {
    // Roots the lookup at the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectSuccessActivity_ViewBinding(final ConnectSuccessActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.tv_server_name, "field 'tvServerName'", CustomTextView.class);
    target.viewRate = Utils.findRequiredViewAsType(source, R.id.view_rate, "field 'viewRate'", LinearLayout.class);
    target.viewAds = Utils.findRequiredViewAsType(source, R.id.view_ads, "field 'viewAds'", ViewGroup.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.recycleQuickApp = Utils.findRequiredViewAsType(source, R.id.recycle_quick_app, "field 'recycleQuickApp'", RecyclerView.class);
    target.ivFlagServer = Utils.findRequiredViewAsType(source, R.id.iv_flag_server, "field 'ivFlagServer'", ImageView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_rate, "method 'onClickRate'");
    rateButton = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls onClickRate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRate();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectSuccessActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvServerName = null;
    target.viewRate = null;
    target.viewAds = null;
    target.progressBar = null;
    target.recycleQuickApp = null;
    target.ivFlagServer = null;
    target.ratingBar = null;

    // Removing the listener drops its reference to the activity through the captured target.
    rateButton.setOnClickListener(null);
    rateButton = null;
  }
}
