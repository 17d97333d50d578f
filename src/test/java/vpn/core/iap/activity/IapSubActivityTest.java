/*
 * Robolectric tests that drive IapSubActivity and the PurchaseManager singleton together. With the
 * default billing client no store answers, so the screen only shows an error and its plan buttons
 * do nothing. The other tests put a TestStore into PurchaseManager's private billingClient field,
 * or call its listener directly. This lets them check plan prices, purchase starts, premium grants
 * and restore toasts. Because the singleton outlives each test, every test that swaps the client
 * puts the original back in a finally block, so later tests again see no store.
 */
package vpn.core.iap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import com.android.billingclient.api.*;
import com.android.billingclient.api.BillingClient.BillingResponseCode;

import com.free.allconnect.ConfigManager;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class IapSubActivityTest {

    /**
     * Builds a BillingResult carrying only a response code, enough both for TestStore's answers
     * and for direct calls to onPurchasesUpdated.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static SkuDetails plan(String id, String price) throws Exception {
        // Builds a subscription SkuDetails from the smallest JSON the constructor parses: product
        // id, type and display price. The constructor throws JSONException on malformed JSON,
        // hence the throws clause.
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}");
    }

    /**
     * Clicks the view, then drains the main looper, so that anything the click handler posted
     * (toasts, finish, store callbacks) has run before the caller asserts.
     */
    private static void tap(Activity activity, int id) {
        // ButterKnife's debounce flag is static: a test that ends before its re-enable runs leaves it off.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        activity.findViewById(id).performClick();
        // Without idling, work posted to the main thread, such as ButterKnife's own re-enable of
        // the debounce flag, would still be queued when the test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutStoreShowsErrorAndTapsDoNothing() {
        // setup() runs create, start and resume; the next assert shows that, with no store swapped
        // in, this alone leads to the "Error!" toast.
        IapSubActivity activity = Robolectric.buildActivity(IapSubActivity.class).setup().get();
        assertEquals("Error!", ShadowToast.getTextOfLatestToast());
        // With no plans loaded, the purchase buttons change nothing: the price stays empty, the
        // screen stays open and the user is not premium.
        tap(activity, R.id.view_remove_ads);
        tap(activity, R.id.viewYear);
        assertEquals("", activity.tvCost1Month.getText().toString());
        assertFalse(activity.isFinishing() || MainApplication.getInstance().isPremium);
        // Back is the one tap that still works without a store: it finishes the activity.
        tap(activity, R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeredPlansShowPricesAndTapStartsUnpaidPurchase() throws Exception {
        PurchaseManager manager = PurchaseManager.getInstance();
        // The current client is kept so finally can restore it; otherwise the TestStore would stay
        // inside the singleton for the tests that follow.
        BillingClient noStore = ReflectionHelpers.getField(manager, "billingClient");
        // Each plan id maps to one price view: remove_ads to tvCost1Month, the six-month id to
        // tvCost6Month and the year id to tvCostYear, as the asserts below check.
        TestStore store = new TestStore(Arrays.asList(plan("remove_ads", "$1.99"),
                plan("vpninf_sub_6month", "$7.99"), plan("vpn_inf_sub_year", "$11.99")));
        ReflectionHelpers.setField(manager, "billingClient", store);
        try {
            // The library's purchase screen and permission are declared.
            PackageManager pm = getApplication().getPackageManager();
            // getActivityInfo throws NameNotFoundException when the manifest does not declare
            // ProxyBillingActivity, which fails the test.
            pm.getActivityInfo(new ComponentName(getApplication(), ProxyBillingActivity.class), 0);
            assertTrue(Arrays.asList(pm.getPackageInfo(getApplication().getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions).contains("com.android.vending.BILLING"));
            // Built after the swap, so the activity's plan query reaches TestStore, which answers
            // synchronously; the prices are already set when setup() returns.
            IapSubActivity activity = Robolectric.buildActivity(IapSubActivity.class).setup().get();
            assertEquals("$1.99", activity.tvCost1Month.getText().toString());
            assertEquals("$7.99", activity.tvCost6Month.getText().toString());
            assertEquals("$11.99", activity.tvCostYear.getText().toString());

            // TestStore records the SKU and reports USER_CANCELED at once, so a started but unpaid
            // flow must leave the user non-premium and the screen open.
            tap(activity, R.id.viewSub6Month);
            assertEquals(Collections.singletonList("vpninf_sub_6month"), store.launched);
            assertFalse(MainApplication.getInstance().isPremium);
            assertFalse(activity.isFinishing());
        } finally {
            // Restores the client even when an assert fails, keeping the no-store state for the
            // other tests.
            ReflectionHelpers.setField(manager, "billingClient", noStore);
        }
    }

    @Test
    public void paidPurchaseOrPremiumUserIsSentBack() throws Exception {
        IapSubActivity activity = Robolectric.buildActivity(IapSubActivity.class).setup().get();
        // The activity is built first, so it is still open when this purchase reaches
        // PurchaseManager's listener; the asserts check the grant flags and that the open screen
        // closes.
        PurchaseManager.getInstance().onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(
                new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":1,\"acknowledged\":true}", "")));
        assertTrue(MainApplication.getInstance().isPremium);
        assertTrue(MainApplication.getInstance().adsDisabled);
        assertTrue(ConfigManager.getInstance().isVip());
        assertTrue(activity.isFinishing());
        // A screen opened after the user is already premium finishes during setup.
        assertTrue(Robolectric.buildActivity(IapSubActivity.class).setup().get().isFinishing());
    }

    @Test
    public void restoreShowsTheStoresAnswerFromItsThread() throws Exception {
        PurchaseManager manager = PurchaseManager.getInstance();
        BillingClient noStore = ReflectionHelpers.getField(manager, "billingClient");
        // Starts with no owned purchases, so the first restore finds none.
        TestStore store = new TestStore(Collections.emptyList());
        ReflectionHelpers.setField(manager, "billingClient", store);
        try {
            // TestStore answers from its own thread; the main looper is idled before each toast
            // assert so that whatever PurchaseManager posts back to the main thread has run.
            manager.restorePurchases(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(getApplication().getString(R.string.restore_purchase_none), ShadowToast.getTextOfLatestToast());
            // Adding an owned purchase between the two calls makes the second restore report
            // success and grant premium and VIP.
            store.owned.add(new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":1,\"acknowledged\":true}", ""));
            manager.restorePurchases(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(getApplication().getString(R.string.restore_purchase_done), ShadowToast.getTextOfLatestToast());
            assertTrue(MainApplication.getInstance().isPremium && ConfigManager.getInstance().isVip());
        } finally {
            ReflectionHelpers.setField(manager, "billingClient", noStore);
        }
    }

    /** The test's store: answers the plan query, records purchase starts, never takes payment. */
    private static class TestStore extends BillingClient {
        /**
         * Returned for every plan query, whatever SKUs the params ask for.
         */
        final List<SkuDetails> plans;
        /**
         * SKU of each started purchase flow, in call order.
         */
        final List<String> launched = new ArrayList<>();
        /**
         * Purchases returned by queryPurchasesAsync; mutable so a test can add one between
         * restores.
         */
        final List<Purchase> owned = new ArrayList<>();

        TestStore(List<SkuDetails> plans) {
            this.plans = plans;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            // Answers on the caller's thread before returning, so the listener has run when
            // querySkuDetailsAsync returns.
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK), plans);
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Only the first SKU of the flow is recorded.
            launched.add(params.zzj().get(0).getSku()); // zzj: the library's list of the flow's SkuDetails
            // A cancel is reported before OK is returned, so this store never completes a
            // purchase.
            PurchaseManager.getInstance().onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            return result(BillingResponseCode.OK);
        }

        /**
         * Always connected and ready, and startConnection below does nothing, so no connection
         * callback ever arrives.
         */
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public boolean isReady() { return true; }
        @Override public BillingResult isFeatureSupported(String s) { return null; }
        @Override public Purchase.PurchasesResult queryPurchases(String s) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String s, PurchaseHistoryResponseListener l) { }
        @Override
        public void queryPurchasesAsync(String s, PurchasesResponseListener l) {
            // Like the library, answers on a thread of its own.
            Thread answer = new Thread(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
            answer.start();
            try {
                answer.join();
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        @Override public void startConnection(BillingClientStateListener l) { }
    }
}
