/*
 * Binds CheckIpActivity's ten view fields to views under a root, checking each one for presence
 * and type, and clears them all in unbind. No click listeners are set here; the toolbar's
 * navigation click is wired by the activity itself.
 */
package vpn.core.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.proxy.vpninfinite.R;

public class CheckIpActivity_ViewBinding implements Unbinder {
    private CheckIpActivity target;

    @UiThread
    public CheckIpActivity_ViewBinding(CheckIpActivity target) {
        // Using the window's decor view as the root means the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void unbind() {
        CheckIpActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulls each field so the activity no longer holds its views.
        target.toolbar = null;
        target.ivCountry = null;
        target.tvIpAdress = null;
        target.tvCountry = null;
        target.tvCity = null;
        target.tvLat = null;
        target.tvLon = null;
        target.tvIsp = null;
        target.tvTitleToolbar = null;
        target.viewProgressBar = null;
    }

    @UiThread
    public CheckIpActivity_ViewBinding(CheckIpActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another class, so a layout
        // mismatch shows up at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The flag image is bound as an AppCompatImageView, matching the field's type.
        target.ivCountry = Utils.findRequiredViewAsType(source, R.id.iv_country, "field 'ivCountry'", AppCompatImageView.class);
        target.tvIpAdress = Utils.findRequiredViewAsType(source, R.id.tv_ip_adress, "field 'tvIpAdress'", TextView.class);
        target.tvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'tvCountry'", TextView.class);
        target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tvCity'", TextView.class);
        target.tvLat = Utils.findRequiredViewAsType(source, R.id.tv_lat, "field 'tvLat'", TextView.class);
        target.tvLon = Utils.findRequiredViewAsType(source, R.id.tv_lon, "field 'tvLon'", TextView.class);
        target.tvIsp = Utils.findRequiredViewAsType(source, R.id.tv_isp, "field 'tvIsp'", TextView.class);
        target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.tv_title_toolbar, "field 'tvTitleToolbar'", TextView.class);
        // The progress overlay is a RelativeLayout, and the activity only toggles its visibility.
        target.viewProgressBar = Utils.findRequiredViewAsType(source, R.id.view_progress_bar, "field 'viewProgressBar'", RelativeLayout.class);
    }
}
