/*
 * Hosts the main VPN screen. A toolbar icon toggles the navigation drawer, and the drawer items
 * open settings, sharing, purchase, rating and info screens. A VIP button opens the subscription
 * screen, and an FAQ shortcut opens help. The activity keeps the previous connection state in
 * lastConnectState, so the IP check can see what the service last reported. onCreate wires the
 * toolbar, the drawer listener, ads by premium status and the rate dialog, and registers with
 * EventBus until onDestroy. onDestroy also disconnects the service when the current server is
 * locked. A back press closes the drawer or rate dialog first; otherwise it takes a second press
 * within two seconds to exit.
 */
package com.free.vpn.screens.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.log.Logger;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.base.AppSettings;
import com.free.base.event.ReportEvent;
import com.free.base.helper.util.Utils;
import com.free.vpn.event.TicketsHasUpdateEvent;
import com.free.vpn.license.LicenseChecker;
import com.free.vpn.screens.main.fragment.ConnectFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ConnectionNotifier;
import unnamed.PurchaseManager;
import unnamed.RateDialog;
import unnamed.ShareUtils;

import vpn.config.NativeAdvanceView;
import vpn.core.activity.AboutActivity;
import vpn.core.activity.AppUsingVpnActivity;
import vpn.core.activity.CheckIpActivity;
import vpn.core.activity.FAQActivity;
import vpn.core.activity.SettingActivity;
import vpn.core.iap.activity.IapSubActivity;

public class MainActivity extends BaseStateActivity implements
        ConnectFragment.OnConnectFragmentActionListener,
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    // App State
    private boolean allowExit;
    private boolean adExitSuccess;
    /**
     * Connection state seen at the previous onConnectStateChanged, compared there with the base
     * class's current connectState.
     */
    private AllStateService.ConnectState lastConnectState;
    private ViewGroup viewExitAds;
    private NativeAdvanceView nativeExitView;
    private ImageView ivVip;

    // Toolbar
    private Toolbar toolbar;
    private TextView tvTitleToolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navView;

    /**
     * Created in onCreate and reused by the rate drawer item. onBackPressed dismisses it before
     * any exit can happen.
     */
    private RateDialog dialogRate;

    public MainActivity() {
        super(R.layout.activity_main);
    }

    /**
     * navView is assigned only in initViews, so this must run after initViews has been called.
     */
    private void initNavigation() {
        navView.setNavigationItemSelectedListener(this);
    }

    /**
     * If setSupportActionBar leaves no action bar, this returns early and the drawer toggle and
     * title stay unwired. Otherwise the bar's own title is cleared, so only the custom title view
     * shows the app name.
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        getSupportActionBar().setTitle("");
        tvTitleToolbar.setText(R.string.app_name);
        // drawerLayout is read only when the icon is tapped, so it just needs to be set by then.
        toolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    @Override
    public void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);

    }

    @Override
    public void onConnectStateChanged() {
        if (lastConnectState == AllStateService.ConnectState.CONNECTING) {
            if (connectState == AllStateService.ConnectState.CONNECTED) {

            }
        } else if (connectState == AllStateService.ConnectState.DISCONNECTING) {
            if (lastConnectState == AllStateService.ConnectState.DISABLED) {
            }
        }
        // Updated last, so the checks above compare the new state with the previous one.
        lastConnectState = connectState;
    }

    @Override
    public void onServiceReady() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The analytics event is logged even without a network. CheckIpActivity learns through
     * is_connected whether the last known state was CONNECTED.
     */
    public void clickCheckIp() {
        FirebaseAnalytics.getInstance(this).logEvent("NAV_CHECK_IP", new Bundle());
        if (!ShareUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, CheckIpActivity.class);
        intent.putExtra("is_connected", lastConnectState == AllStateService.ConnectState.CONNECTED);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReportEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TicketsHasUpdateEvent event) {

    }

    @Override
    public void onConnectAction() {
        AppSettings.getInstance().markRated();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug("requestCode = " + requestCode + " resultCode = " + resultCode);
        try {
            // The result is forwarded to the fragment by hand. The cast sits inside the try, so a
            // fragment of another type under that id is logged instead of crashing.
            ConnectFragment connectFragment = (ConnectFragment) getSupportFragmentManager().findFragmentById(R.id.connectFragment);
            if (connectFragment != null && connectFragment.isAdded()) {
                connectFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // Only a visible dialog consumes the press. A hidden or missing one falls through to the
        // exit check.
        if (dialogRate != null && dialogRate.isShowing()) {
            dialogRate.dismiss();
            return;
        }

        // A press at 0 s shows the toast and sets the flag. A press at 1.5 s exits, while one at
        // 2.5 s finds the flag cleared and shows the toast again.
        if (allowExit) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.main_exit_message), Toast.LENGTH_SHORT).show();
            allowExit = true;
            new Handler(Looper.getMainLooper()).postDelayed(() -> allowExit = false, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. EventBus throws if the same object registers twice,
        // so the two calls must stay one-to-one.
        EventBus.getDefault().register(this);
        toolbar = findViewById(R.id.tool_bar);
        tvTitleToolbar = findViewById(R.id.tv_title_toolbar);
        ivVip = findViewById(R.id.iv_vip);
        initToolbar();
        initNavigation();

        // Non-premium users get an IronSource interstitial preloaded. Premium users get the exit
        // ad views and an exit button that finishes the activity.
        if (!MainApplication.getInstance().isPremium) {
            IronSource.loadInterstitial();
        } else {
            nativeExitView = findViewById(R.id.nativeAdvanceViewNew);
            viewExitAds = findViewById(R.id.view_ads_exit);
            findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        LicenseChecker.verify();
        dialogRate = new RateDialog(this);

        ivVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        MainActivity.this,
                        IapSubActivity.class
                ));
            }
        });
        findViewById(R.id.ivFaq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        MainActivity.this,
                        FAQActivity.class
                ));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logObject("onDestroy...");
        EventBus.getDefault().unregister(this);
        // A locked server is disconnected when the main screen is destroyed, and the connection
        // notifier is marked inactive either way.
        if (ConfigManager.getInstance().isServerLocked()) {
            AllConnectService.disconnectService(Utils.getApp());
        }
        ConnectionNotifier.getInstance().setActive(false);
    }

    @SuppressLint({"NonConstantResourceId", "MissingPermission"})
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_share:
                // Shares a store listing address built from this app's package name.
                ShareUtils.shareText(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                break;
            case R.id.nav_feedback:
                ShareUtils.sendFeedback(this, getPackageName(), "");
                break;
            case R.id.nav_sub_manager:
                PurchaseManager.getInstance().openSubscriptionManager(this);
                break;
            case R.id.nav_rate:
                // Shows the dialog only if it is not already up, and records the show time in
                // MainApplication.
                if (dialogRate != null && !dialogRate.isShowing()) {
                    dialogRate.show();
                    MainApplication.getInstance().lastRateShowTime = System.currentTimeMillis();
                }
                break;
            case R.id.nav_app_using_vpn:
                FirebaseAnalytics.getInstance(this).logEvent("NAV_APP_USING_VPN", new Bundle());
                startActivity(new Intent(this, AppUsingVpnActivity.class));
                break;
            case R.id.nav_restore_purchase:
                PurchaseManager.getInstance().restorePurchases(true);
                break;
            case R.id.nav_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.nav_about_us:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.nav_check_ip:
                clickCheckIp();
                break;

        }
        // Every item closes the drawer. Returning false leaves the chosen item unmarked as
        // selected in the NavigationView.
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // IronSource is told about pause and resume so it follows this activity's lifecycle.
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Checked on every resume, so a premium flag set while another screen was in front hides
        // the VIP icon on return.
        if (MainApplication.getInstance().isPremium) {
            if (ivVip != null) {
                ivVip.setVisibility(View.GONE);
            }
        }

    }

}
