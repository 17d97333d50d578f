package vpn.core.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class IapSubActivityTest {
    private static final BillingResult OK =
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    // Plans whose purchase flow has been set up (the billing library reads the plan's type then).
    private final List<String> launched = new ArrayList<>();

    private SkuDetails plan(String id, String price) throws JSONException {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}") {
            @Override
            public String getType() {
                launched.add(getSku());
                return super.getType();
            }
        };
    }

    private static void tap(IapSubActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutStoreShowsErrorAndTapsDoNothing() throws Exception {
        IapSubActivity activity = Robolectric.buildActivity(IapSubActivity.class).setup().get();
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.view_remove_ads);
        tap(activity, R.id.viewYear);
        assertEquals("", activity.tvCost1Month.getText().toString());
        assertFalse(activity.isFinishing());
        tap(activity, R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeredPlansShowPricesAndTapStartsUnpaidPurchase() throws Exception {
        IapSubActivity activity = Robolectric.buildActivity(IapSubActivity.class).setup().get();
        PurchaseManager.getInstance().onSkuDetailsResponse(OK, Arrays.asList(plan("remove_ads", "$1.99"),
                plan("vpninf_sub_6month", "$7.99"), plan("vpn_inf_sub_year", "$11.99")));
        assertEquals("$1.99", activity.tvCost1Month.getText().toString());
        assertEquals("$7.99", activity.tvCost6Month.getText().toString());
        assertEquals("$11.99", activity.tvCostYear.getText().toString());

        tap(activity, R.id.viewSub6Month);
        assertEquals(Collections.singleton("vpninf_sub_6month"), new HashSet<>(launched));
        assertFalse(MainApplication.getInstance().isPremium);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidPurchaseOrPremiumUserIsSentBack() throws Exception {
        IapSubActivity activity = Robolectric.buildActivity(IapSubActivity.class).setup().get();
        PurchaseManager.getInstance().onPurchasesUpdated(OK, Collections.singletonList(new Purchase(
                "{\"productId\":\"remove_ads\",\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":true}", "")));
        assertTrue(MainApplication.getInstance().isPremium);
        assertTrue(MainApplication.getInstance().adsDisabled);
        assertTrue(activity.isFinishing());
        assertTrue(Robolectric.buildActivity(IapSubActivity.class).setup().get().isFinishing());
    }
}
