/*
 * Connects AboutActivity to its layout. The constructor looks up the three bound views and the two
 * link views under the given root, stores them in the activity's fields, and wires both links to
 * the activity's onClick through debounced listeners. unbind reverses all of this and may run only
 * once.
 */
package vpn.core.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.proxy.vpninfinite.R;


public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    private View tvPolicy;
    private View tvTos;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target) {
        // Uses the window's decor view as the root, so the activity's content must already be set
        // before binding.
        this(target, target.getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitleToolbar = null;
        target.toolbar = null;
        target.tvVersion = null;

        // Removing the listeners drops the anonymous classes' references back to the activity.
        tvPolicy.setOnClickListener(null);
        tvPolicy = null;
        tvTos.setOnClickListener(null);
        tvTos = null;
    }

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.tv_title_toolbar, "field 'tvTitleToolbar'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        View view;
        // Throws, naming the method 'onClick', if the layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.tv_policy, "method 'onClick'");
        tvPolicy = view;
        // The debouncing listener ignores a second click that arrives before the first has been
        // handled, so a double tap opens one page.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_tos, "method 'onClick'");
        tvTos = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }
}
