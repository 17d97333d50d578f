/*
 * Shows prices for three subscription plans and starts a purchase when a plan's view is tapped.
 * onCreate binds the views and registers a purchase listener on the PurchaseManager from
 * getInstance that closes the screen once a purchase completes. It then requests SKU details, and
 * the asynchronous response fills the three SkuDetails fields and writes each price into its text
 * view. Click handlers do nothing until their SKU has arrived. onDestroy clears the listener, and
 * onResume closes the screen whenever the application already reports premium status.
 */
package vpn.core.iap.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.util.List;

import unnamed.PurchaseManager;

import vpn.core.view.CustomTextView;

public class IapSubActivity extends AppCompatActivity {

    @BindView(R.id.tv_cost_month)
    public CustomTextView tvCost1Month;
    @BindView(R.id.tv_cost_6month)
    public CustomTextView tvCost6Month;
    @BindView(R.id.tv_cost_year)
    public CustomTextView tvCostYear;

    @BindView(R.id.viewSub6Month)
    public ViewGroup viewSub6Month;

    /**
     * Each SKU field stays null until the query response names that product, and the click
     * handlers treat null as "not loaded yet".
     */
    private SkuDetails sixMonthSku;
    private SkuDetails monthSku;
    private SkuDetails yearSku;
    private PurchaseManager billingClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap_sub);
        ButterKnife.bind(this);
        billingClient = PurchaseManager.getInstance();
        billingClient.setPurchaseListener(new PurchaseManager.PurchaseListener() {
            @Override
            public void onPurchased() {
                try {
                    // The finish call is wrapped in try so that a failure while finishing from the
                    // purchase callback is only logged.
                    IapSubActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadSkuDetails();
    }

    private void handleSkuDetails(List<SkuDetails> skus) {
        // A null or empty list shows a generic error toast and leaves all prices blank. The
        // response listener passes the list through whatever the BillingResult code is.
        if (skus == null || skus.isEmpty()) {
            Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Products are matched by exact ID, so any SKU whose ID matches none of the three is
        // skipped. A repeated ID overwrites the earlier entry and redraws that price.
        for (SkuDetails s : skus) {
            if (s.getSku().equals("remove_ads")) {
                monthSku = s;
                showMonthCost();
            } else if (s.getSku().equals("vpninf_sub_6month")) {
                sixMonthSku = s;
                showSixMonthCost();
            } else if (s.getSku().equals("vpn_inf_sub_year")) {
                yearSku = s;
                showYearCost();
            }
        }
    }

    private void loadSkuDetails() {
        billingClient.querySkuDetails(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                // The BillingResult is not inspected; only the list decides between showing prices
                // and showing the error toast.
                IapSubActivity.this.handleSkuDetails(list);
            }
        });
    }

    private void showMonthCost() {
        if (monthSku == null) {
            return;
        }
        String price = monthSku.getPrice();
        // This null check covers the case where unbinding has already cleared the text view field
        // before the response arrives.
        if (tvCost1Month != null) {
            tvCost1Month.setText(price);
        }
    }

    private void showSixMonthCost() {
        String price = sixMonthSku.getPrice();
        if (tvCost6Month != null) {
            tvCost6Month.setText(price);
        }
    }

    private void showYearCost() {
        String price = yearSku.getPrice();
        if (tvCostYear != null) {
            tvCostYear.setText(price);
        }
    }

    @OnClick(R.id.iv_back)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.view_remove_ads)
    public void onClickMonth() {
        if (monthSku == null) {
            return;
        }
        billingClient.launchPurchase(this, monthSku);
    }

    @OnClick(R.id.viewSub6Month)
    public void onClick6Month() {
        if (sixMonthSku == null) {
            return;
        }
        billingClient.launchPurchase(this, sixMonthSku);
    }

    @OnClick(R.id.viewYear)
    public void onClickYear() {
        if (yearSku == null) {
            return;
        }
        billingClient.launchPurchase(this, yearSku);
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            // PurchaseManager comes from getInstance, so without this line it would keep a
            // listener that calls finish on this destroyed activity.
            billingClient.setPurchaseListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the purchase flow or from another screen
        // closes this one once premium is set.
        if (MainApplication.getInstance().isPremium) {
            finish();
        }
    }
}
