/*
 * Connects IapSubActivity's annotated fields and click handlers to views in its layout. The
 * constructor looks up each required view by ID and assigns the four view fields. It attaches
 * debouncing click listeners that forward to onClick6Month, onClickBack, onClickMonth and
 * onClickYear. The clicked views are kept in private fields so that unbind can detach them. unbind
 * may run only once: it drops the target reference, nulls the activity's fields and removes each
 * listener.
 */
package vpn.core.iap.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.proxy.vpninfinite.R;

import vpn.core.view.CustomTextView;

public class IapSubActivity_ViewBinding implements Unbinder {
    private IapSubActivity target;

    @UiThread
    public IapSubActivity_ViewBinding(IapSubActivity target) {
        // Uses the activity window's decor view as the root for all view lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IapSubActivity_ViewBinding(final IapSubActivity target, View source) {
        this.target = target;
        target.tvCost1Month = Utils.findRequiredViewAsType(source, R.id.tv_cost_month, "field 'tvCost1Month'", CustomTextView.class);
        target.tvCost6Month = Utils.findRequiredViewAsType(source, R.id.tv_cost_6month, "field 'tvCost6Month'", CustomTextView.class);
        target.tvCostYear = Utils.findRequiredViewAsType(source, R.id.tv_cost_year, "field 'tvCostYear'", CustomTextView.class);
        // The six-month view is both a bound field and a click target, so one lookup feeds both
        // the cast and the listener.
        View view = Utils.findRequiredView(source, R.id.viewSub6Month, "field 'viewSub6Month' and method 'onClick6Month'");
        target.viewSub6Month = Utils.castView(view, R.id.viewSub6Month, "field 'viewSub6Month'", ViewGroup.class);
        sixMonthView = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so a double tap does not start two
        // purchase flows.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick6Month();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.view_remove_ads, "method 'onClickMonth'");
        monthView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMonth();
            }
        });
        view = Utils.findRequiredView(source, R.id.viewYear, "method 'onClickYear'");
        yearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickYear();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        IapSubActivity target = this.target;
        // A second call throws here because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCost1Month = null;
        target.tvCost6Month = null;
        target.tvCostYear = null;
        target.viewSub6Month = null;

        sixMonthView.setOnClickListener(null);
        sixMonthView = null;
        backView.setOnClickListener(null);
        backView = null;
        monthView.setOnClickListener(null);
        monthView = null;
        yearView.setOnClickListener(null);
        yearView = null;
    }

    /**
     * These views are kept only so that unbind can remove the listeners attached in the
     * constructor.
     */
    private View sixMonthView;
    private View backView;
    private View monthView;
    private View yearView;
}
