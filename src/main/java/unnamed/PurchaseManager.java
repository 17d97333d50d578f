/*
 * Wraps the Play billing client as a singleton: it connects at creation, restores subscriptions
 * once the connection is ready, starts purchase flows, and turns paid purchases into premium state
 * on the application and in ConfigManager. handlePurchases is the common path for both fresh
 * purchases and restores.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.free.allconnect.ConfigManager;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Subscriptions through the Play billing library. Without a store every answer is unpaid; only a
 * purchase the store (or a test's own call) reports makes the user premium.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    private static PurchaseManager instance;
    private final BillingClient billingClient;
    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    private PurchaseListener purchaseListener;

    public interface PurchaseListener {
        void onPurchased();
    }

    private PurchaseManager() {
        // Needs MainApplication to be created first, since the client is built on its instance.
        billingClient = BillingClient.newBuilder(MainApplication.getInstance())
                .setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Restores silently on a successful setup so premium state is rebuilt on each
                    // start without a toast.
                    restorePurchases(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Synchronized so concurrent first calls do not open two billing connections.
     */
    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void setAdsEnabled(boolean enabled) {
        // Stored inverted: enabling ads clears adsDisabled.
        MainApplication.getInstance().adsDisabled = !enabled;
    }

    public void querySkuDetails(SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                .setSkusList(Arrays.asList("remove_ads", "vpninf_sub_6month", "vpn_inf_sub_year")).build();
        // Results go straight to the caller's listener; this class keeps no copy.
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void launchPurchase(Activity activity, SkuDetails sku) {
        // The outcome arrives later through onPurchasesUpdated, not as a return value here.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        // The listener fires only for an OK result that held at least one paid purchase; cancelled
        // or failed flows stay silent.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && handlePurchases(purchases)
                && purchaseListener != null) {
            purchaseListener.onPurchased();
        }
    }

    // Marks the user premium when any purchase is paid; answers whether one was.
    private boolean handlePurchases(List<Purchase> purchases) {
        boolean paid = false;
        // The library may deliver null for an empty result, which counts as not paid.
        if (purchases == null) return false;
        for (Purchase p : purchases) {
            // Pending purchases are skipped, so a list with one pending and one completed item
            // still counts as paid.
            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            paid = true;
            if (!p.isAcknowledged()) {
                // Unacknowledged purchases are acknowledged here, and the result of that call is
                // ignored.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken()).build(), r -> { });
            }
        }
        // Only ever sets premium; an empty or unpaid list leaves earlier flags untouched.
        if (paid) {
            MainApplication.getInstance().isPremium = true;
            ConfigManager.getInstance().saveVipFlag(true);
            setAdsEnabled(false);
        }
        return paid;
    }

    public void restorePurchases(boolean showResult) {
        // Queries subscriptions the store already records, and handlePurchases then applies them
        // exactly as a new purchase would.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
            boolean paid = handlePurchases(purchases);
            // The library answers on its own thread; the toast needs the main one.
            if (showResult) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MainApplication.getInstance(),
                        paid ? R.string.restore_purchase_done : R.string.restore_purchase_none, Toast.LENGTH_SHORT).show());
            }
        });
    }

    public void openSubscriptionManager(Activity activity) {
        // Opens the store's subscription page for this package, where the user can cancel or
        // change plans.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName())));
    }
}
