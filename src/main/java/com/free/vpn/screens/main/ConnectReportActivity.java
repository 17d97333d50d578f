/*
 * Shows the outcome of a VPN session: the server's flag, name and host, the elapsed connect time,
 * the download and upload totals, and a native ad card. launch passes an action string as the
 * intent action, and initViews reads it back. When it equals "action_start", a Handler loop on
 * message 100 refreshes the time once a second and onTrafficUpdate refreshes the totals live. Any
 * other action fills the time and totals once. The activity registers with TrafficManager in
 * initViews and unregisters in onDestroy.
 */
package com.free.vpn.screens.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.d.TrafficManager;
import com.free.base.helper.util.TimeUtils;
import com.free.vpn.license.LicenseChecker;

import free.proxy.vpninfinite.R;

import unnamed.AdLoadListener;
import unnamed.AdLoader;
import unnamed.ShareUtils;

import vpn.config.NativeAdvanceView;

public class ConnectReportActivity extends BaseStateActivity implements Handler.Callback, TrafficManager.TrafficListener {
    private TextView tvConnectTime;
    private TextView tvDataDownload;
    private TextView tvUpload;
    private CardView cardView;
    private NativeAdvanceView nativeAdvanceView;
    /**
     * Created on the activity's thread and calls back into handleMessage, which drives the timer
     * loop.
     */
    private Handler handler = new Handler(this);
    /**
     * Replaced in initViews by the intent action, which may be null. Any value other than
     * "action_start" selects the one-off snapshot.
     */
    private String action = "action_start";

    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareUtils.rateApp(ConnectReportActivity.this);
        }
    };

    public ConnectReportActivity() {
        super(R.layout.activity_connect_report);
    }

    /**
     * The card is shown only after an ad loads and hidden on failure. The null checks cover
     * callbacks that arrive when the card view is absent.
     */
    private void loadAd() {
        AdLoader.AdLoaderBuilder builder = new AdLoader.AdLoaderBuilder();
        builder
                .setPlatforms("admob,fan")
                .setAdUnitId("")
                .setAdView(nativeAdvanceView)
                .setListener(new AdLoadListener() {
                    @Override
                    public void onAdLoadFalse() {
                        if (null != cardView)
                            cardView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        if (null != cardView)
                            cardView.setVisibility(View.VISIBLE);
                    }
                })
                .setActivity(this).load();
    }

    /**
     * A null context starts nothing. Starting an activity from a non-Activity context, such as a
     * service, needs FLAG_ACTIVITY_NEW_TASK, or the platform throws.
     */
    public static void launch(Context context, String action, boolean showCloseAd) {
        if (null != context) {
            Intent intent = new Intent(context, ConnectReportActivity.class);
            intent.setAction(action);
            intent.putExtra("key_extra_show_close_ad", showCloseAd);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Splits the span since the value from getRemoteTraffic into whole hours, leftover minutes and
     * leftover seconds. For a span of 3725 s, hour is 1, min is 62 - 60 = 2 and second is 3725 -
     * 3600 - 120 = 5.
     */
    private void updateConnectTime() {
        long traffic = ConfigManager.getInstance().getRemoteTraffic();
        final long hour = TimeUtils.getTimeSpanByNow(traffic, 3600000);
        final long min = TimeUtils.getTimeSpanByNow(traffic, 60000) - hour * 60;
        final long second = TimeUtils.getTimeSpanByNow(traffic, 1000) - hour * 3600L - min * 60L;
        // This runs on every timer tick, so a missing view or a bad format argument is only
        // logged.
        try {
            tvConnectTime.setText(getString(R.string.connect_report_duration_detail,
                    hour, min, second));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectStateChanged() {
    }

    @Override
    public void onServiceReady() {
    }

    @Override
    public void initViews() {
        LicenseChecker.verify();

        action = getIntent().getAction();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Result");
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView ivCountryFlag = findViewById(R.id.iv_country_flag);
        TextView tvCountryName = findViewById(R.id.tv_country_name);
        TextView tvServerIp = findViewById(R.id.tv_server_ip);
        tvConnectTime = findViewById(R.id.tv_connect_time);
        tvDataDownload = findViewById(R.id.tv_data_download);
        tvUpload = findViewById(R.id.tv_data_upload);
        cardView = findViewById(R.id.cardView);
        nativeAdvanceView = findViewById(R.id.nativeAdvanceView);
        findViewById(R.id.tv_rate).setOnClickListener(rateListener);

        // In VIP mode the VIP server replaces the regular one. A null bean throws inside the try
        // below and leaves the server rows unfilled.
        ServerBean bean = ConfigManager.getInstance().getCurrentServer();
        if (ConfigManager.getInstance().isVipMode()) {
            bean = ConfigManager.getInstance().getVipCurrentServer();
        }
        try {
            bean.inflateCountryFlag(ivCountryFlag);
            tvCountryName.setText(bean.getAliaName());
            tvServerIp.setText(bean.getHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.equals(action, "action_start")) {
            handler.sendEmptyMessage(100);
        } else {
            // Snapshot mode: the totals come straight from TrafficManager once, because
            // onTrafficUpdate ignores this mode.
            updateConnectTime();
            tvDataDownload.setText(getString(R.string.data_download,
                    TrafficManager.getInstance().getRxTotalText()));
            tvUpload.setText(getString(R.string.data_upload,
                    TrafficManager.getInstance().getTxTotalText()));
        }

        // Registered after the views are found, so traffic callbacks have views to write to.
        TrafficManager.getInstance().addListener(this);
        loadAd();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When the activity is not resumed, the message is dropped without re-posting. That ends
        // the loop until onResume restarts it.
        if (resumed && msg.what == 100) {
            updateConnectTime();
            handler.sendEmptyMessageDelayed(100, 1000);
        }
        // Returning false lets Handler's own handleMessage run as well, and that does nothing
        // here.
        return false;
    }

    /**
     * The time loop ends while the screen is paused, so it starts again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.equals(action, "action_start")) {
            // Clearing pending ticks first keeps only one loop running if a tick is still queued.
            handler.removeMessages(100);
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    public void onTrafficUpdate(String rx, String tx, String rxSpeed, String txSpeed) {
        // Only live mode takes these totals, and the speed arguments are not shown.
        if (TextUtils.equals(action, "action_start")) {
            if (null != tvDataDownload)
                tvDataDownload.setText(getString(R.string.data_download, rx));
            if (null != tvUpload)
                tvUpload.setText(getString(R.string.data_upload, tx));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops TrafficManager from calling back into this destroyed activity.
        TrafficManager.getInstance().removeListener(this);
    }

}
