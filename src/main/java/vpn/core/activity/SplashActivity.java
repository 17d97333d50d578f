/*
 * Launch screen that shows a start panel with policy links, checks for an immediate in-app update,
 * and moves to MainActivity once the policy is accepted. onCreate counts the launch, starts the
 * update check and schedules proceedToNext six seconds later. At that point an accepted policy
 * opens MainActivity; otherwise the start panel appears for the user to press start. The paused
 * flag, set in onPause and cleared in onResume, makes a timeout that fires while the screen is
 * hidden show the panel instead of navigating.
 */
package vpn.core.activity;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;
import static com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
import static com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.service.LoadDataService;
import com.free.base.helper.util.Utils;
import com.free.vpn.screens.main.MainActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.ironsource.mediationsdk.IronSource;

import free.proxy.vpninfinite.R;

import unnamed.ConnectionNotifier;
import unnamed.PurchaseManager;

public class SplashActivity extends BaseStateActivity implements View.OnClickListener {
    private final String TAG = SplashActivity.class.getSimpleName();
    public LinearLayout startView;
    public LinearLayout policyView;
    private ConnectionNotifier settings;
    private boolean paused;
    private Handler handler;
    private Runnable delayedStart;
    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed with both the fresh and the resumed update flow.
     */
    private int updateRequestCode = 12;

    public SplashActivity() {
        super(R.layout.activity_splash);
    }

    private void checkForUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // The query runs asynchronously and only success is handled, so if it fails the splash
        // flow is left to the timer.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startUpdateIfAvailable);
    }

    private void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        // The full-screen flow starts only when an update is available and permits the immediate
        // type.
        if (appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IMMEDIATE, this, updateRequestCode);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void onStartTimeout() {
        proceedToNext();
    }

    // Resumes an update that is already in progress.
    private void resumeUpdateInProgress(AppUpdateInfo appUpdateInfo) {
        // Reached from onResume, so an immediate update the user left mid-way is shown again when
        // the screen returns.
        if (appUpdateInfo.updateAvailability()
                == DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, IMMEDIATE, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void proceedToNext() {
        if (isFinishing()) {
            return;
        }
        // While paused, the screen reveals the start panel instead of navigating, so the user taps
        // start after returning.
        if (paused) {
            try {
                startView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (ConnectionNotifier.getInstance().isPolicyAccepted()) {
            openMainScreen();
        } else {
            startView.setVisibility(View.VISIBLE);
        }
    }

    private void openMainScreen() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so pressing back on the main screen does
        // not return here.
        finish();
    }

    @Override
    public void initViews() {
        startView = findViewById(R.id.view_start);
        policyView = findViewById(R.id.view_policy);
        // All three clickable views route to onClick, which switches on the view id.
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.tv_policy).setOnClickListener(this);
        findViewById(R.id.tv_terms_of_service).setOnClickListener(this);
    }

    @Override
    public void onConnectStateChanged() {

    }

    @Override
    public void onServiceReady() {
        if (!isConnected()) {
            ConfigManager.getInstance().loadIpInfo();
            LoadDataService.startRefreshFromCacheService(Utils.getApp());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // Records acceptance, so on later launches the timer goes straight to the main
                // screen.
                settings.setPolicyAccepted(true);
                openMainScreen();
                break;
            case R.id.tv_policy:
                // The extra picks the page in PolicyActivity: true for the privacy policy, false
                // for the terms.
                startActivity(new Intent(this, PolicyActivity.class).putExtra("key_policy", true));
                break;
            case R.id.tv_terms_of_service:
                startActivity(new Intent(this, PolicyActivity.class).putExtra("key_policy", false));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come before
        // super.onCreate; startView is read further down, so it must already be assigned by then.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
        enabled = false;
        ConfigManager.getInstance().logInsVersion();
        settings = ConnectionNotifier.getInstance(this);
        if (PurchaseManager.getInstance() != null) {
            PurchaseManager.getInstance().setAdsEnabled(false);
        }
        int launchCount = ConnectionNotifier.getInstance(this).getLaunchCount();
        // Adds one per launch: a stored 3 becomes 4.
        ConnectionNotifier.getInstance(this).setLaunchCount(launchCount + 1);
        checkForUpdate();
        // INVISIBLE keeps the panel's space in the layout while it waits for the timer or a paused
        // state.
        startView.setVisibility(View.INVISIBLE);
        handler = new Handler(Looper.getMainLooper());
        delayedStart = this::onStartTimeout;
        // After 6000 ms, onStartTimeout calls proceedToNext on the main looper.
        handler.postDelayed(delayedStart, 6000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by proceedToNext, so a timer that fires while the screen is in the background does
        // not open the main screen.
        paused = true;
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        IronSource.onResume(this);
        // onCreate sets this before the first onResume, so the update flow is re-offered on each
        // return.
        if (appUpdateManager != null) {
            appUpdateManager
                    .getAppUpdateInfo()
                    .addOnSuccessListener(this::resumeUpdateInProgress);
        }
    }
}
