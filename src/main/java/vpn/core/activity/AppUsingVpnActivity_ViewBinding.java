/*
 * Binds AppUsingVpnActivity to its layout. It finds the toolbar title, the toolbar, the list and
 * the loading view under a root and stores them in the activity. Taps on the save icon go to
 * onViewClicked through a debounced listener. unbind clears those fields and the listener, and
 * fails if it is called again.
 */
package vpn.core.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.proxy.vpninfinite.R;

import vpn.core.view.CustomTextView;

public class AppUsingVpnActivity_ViewBinding implements Unbinder {
    private AppUsingVpnActivity target;

    private View saveButton;

    @UiThread
    public AppUsingVpnActivity_ViewBinding(AppUsingVpnActivity target) {
        // Using the decor view as the root means setContentView must have run first.
        this(target, target.getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void unbind() {
        AppUsingVpnActivity target = this.target;
        // The first unbind clears target, so any later call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitleToolbar = null;
        target.toolbar = null;
        target.recycleApp = null;
        target.viewLoading = null;

        // Clearing the listener drops the anonymous class's reference to the activity.
        saveButton.setOnClickListener(null);
        saveButton = null;
    }

    @UiThread
    public AppUsingVpnActivity_ViewBinding(final AppUsingVpnActivity target, View source) {
        this.target = target;

        // The title must be a CustomTextView; a view of another type fails the lookup.
        target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.tv_title_toolbar, "field 'tvTitleToolbar'", CustomTextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recycleApp = Utils.findRequiredViewAsType(source, R.id.recycle_app, "field 'recycleApp'", RecyclerView.class);
        target.viewLoading = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'viewLoading'", RelativeLayout.class);

        View view;
        // Throws, naming 'onViewClicked' in the message, if the layout has no save icon.
        view = Utils.findRequiredView(source, R.id.iv_save, "method 'onViewClicked'");
        saveButton = view;
        // Debounced, so a quick double tap saves and finishes only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });

    }
}
