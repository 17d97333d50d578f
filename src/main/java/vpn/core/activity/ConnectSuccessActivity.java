/*
 * Shows the screen after a connection succeeds: the flag and country name of the current server
 * (or the VIP server when VIP mode is on), an optional star-rating prompt, and a three-column grid
 * of launchable apps. onCreate binds views, sets up the toolbar, creates the adapter, fills in the
 * server and rate state, and then starts the background app query. The app list is built on an IO
 * thread by queryLaunchableApps and delivered on the main thread to the adapter, which then hides
 * the progress bar. Rating state lives in the ConnectionNotifier singleton, and the time of the
 * last prompt lives in the application object.
 */
package vpn.core.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppItem;
import unnamed.ConnectionNotifier;
import unnamed.FlagResources;
import unnamed.QuickAppAdapter;
import unnamed.SavedAppsStore;
import unnamed.ShareUtils;

import vpn.core.view.CustomTextView;

public class ConnectSuccessActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_server_name)
    public CustomTextView tvServerName;
    @BindView(R.id.view_rate)
    public LinearLayout viewRate;
    @BindView(R.id.view_ads)
    public ViewGroup viewAds;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.recycle_quick_app)
    public RecyclerView recycleQuickApp;
    @BindView(R.id.iv_flag_server)
    public ImageView ivFlagServer;
    @BindView(R.id.ratingBar)
    public RatingBar ratingBar;
    /**
     * Created in setupRecycler and read through getQuickAppAdapter when the app list arrives; it
     * stays null until onCreate reaches setupRecycler.
     */
    private QuickAppAdapter quickAppAdapter;
    /**
     * Set in onCreate before refreshServerAndRate, which reads the rated and feedback flags from
     * it.
     */
    private ConnectionNotifier settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_success);
        // Fills the @BindView fields; every later step in onCreate touches them, so this must come
        // right after setContentView.
        ButterKnife.bind(this);
        settings = ConnectionNotifier.getInstance(this);
        initToolbar();
        // Runs before loadQuickApps so the adapter already exists when the asynchronous result is
        // delivered.
        setupRecycler();
        refreshServerAndRate();
        loadQuickApps();
    }

    // The rate prompt is shown at most once every ten minutes.
    private boolean shouldShowRate() {
        long lastRate = MainApplication.getInstance().lastRateShowTime;
        // Ten minutes is 600000 ms: with the last prompt at t, a check at t+600001 passes, while
        // one at exactly t+600000 does not.
        return System.currentTimeMillis() - lastRate > 10 * 60 * 1000;
    }


    private Maybe<List<AppItem>> loadLaunchableApps() {
        // Maybe.create runs queryLaunchableApps only on subscribe, so the package scan happens on
        // whatever scheduler subscribeOn picks.
        return Maybe.create(this::queryLaunchableApps);

    }

    private void loadQuickApps() {
        progressBar.setVisibility(View.VISIBLE);
        // The package scan runs on the IO scheduler and the result comes back on the main thread,
        // where views may be touched.
        loadLaunchableApps()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<List<AppItem>>() {
                    @Override
                    public void onSuccess(List<AppItem> listApp) {
                        // This is the only place the progress bar is hidden on success; if the
                        // adapter is null, the list is dropped.
                        if (getQuickAppAdapter(ConnectSuccessActivity.this) != null) {
                            getQuickAppAdapter(ConnectSuccessActivity.this).setData(listApp);
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    private void setupRecycler() {
        quickAppAdapter = new QuickAppAdapter(ConnectSuccessActivity.this);
        // Three apps per row.
        recycleQuickApp.setLayoutManager(new GridLayoutManager(ConnectSuccessActivity.this, 3));
        // Turns off the list's own nested scrolling so it moves with its scrolling parent.
        recycleQuickApp.setNestedScrollingEnabled(false);

        recycleQuickApp.setAdapter(quickAppAdapter);
    }

    private void refreshServerAndRate() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The normal current server is used unless VIP mode is on, in which case the VIP
                // server replaces it.
                ServerBean serverBeanItem = ConfigManager.getInstance().getCurrentServer();
                if (ConfigManager.getInstance().isVipMode()) {
                    serverBeanItem = ConfigManager.getInstance().getVipCurrentServer();
                }
                String countryCode = serverBeanItem.getCountry();
                int resId = FlagResources.getInstance().getFlagResId(this, countryCode);
                ivFlagServer.setImageResource(resId);
                tvServerName.setText(serverBeanItem.getCountryName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The prompt shows only when the user has neither rated nor sent feedback and ten minutes
        // have passed; showing it stamps the time, so a success screen within the next ten minutes
        // hides it.
        if (!settings.isRated() && !settings.isFeedbackSent() && shouldShowRate()) {
            MainApplication.getInstance().lastRateShowTime = System.currentTimeMillis();
            if (viewRate != null) {
                viewRate.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewRate != null) {
                viewRate.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.tv_rate)
    public void onClickRate() {
        if (ratingBar == null) {
            return;
        }
        // 0 means no star was chosen. Only ratings above 4.5 count as a top rating, so with
        // half-star steps only 5 qualifies. A rating of 4.5 is not greater than 4.5 and falls
        // through to the feedback branch.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(ConnectSuccessActivity.this, getString(R.string.rate_slect_star), Toast.LENGTH_SHORT).show();
        } else if (ratingBar.getRating() > 4.5) {
            ShareUtils.rateApp(ConnectSuccessActivity.this);
            // Setting either the rated or the feedback flag stops refreshServerAndRate from
            // showing the prompt again.
            ConnectionNotifier.getInstance(ConnectSuccessActivity.this).setRated(true);
            if (viewRate != null) {
                viewRate.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(ConnectSuccessActivity.this, getString(R.string.thank_feedback), Toast.LENGTH_SHORT).show();
            ConnectionNotifier.getInstance(ConnectSuccessActivity.this).setFeedbackSent(true);
            if (viewRate != null) {
                viewRate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collects every launcher activity except this app's own, wraps each as an AppItem, and emits
     * the whole list once; any exception thrown here reaches the observer's onError.
     */
    private void queryLaunchableApps(MaybeEmitter<List<AppItem>> emitter) throws Exception {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> listApps = getPackageManager()
                .queryIntentActivities(mainIntent, 0);
        // Checked right after the package query, so nothing is emitted when the emitter is disposed or
        // the activity is finishing.
        if (emitter.isDisposed() || isFinishing()) {
            return;
        }
        // Saved package names; an app whose package is in this list is moved to the front.
        List<String> packages = SavedAppsStore.getInstance(this).getSavedApps();
        List<AppItem> appInfoList = new ArrayList<>();
        PackageManager manager = getPackageManager();
        String myPackageName = getPackageName();
        for (ResolveInfo info : listApps) {
            Drawable icon = info.loadIcon(manager);
            String appName = info.activityInfo.loadLabel(manager).toString();
            String packageName = info.activityInfo.packageName;
            // Skips this app so it never appears in its own grid.
            if (TextUtils.equals(myPackageName, packageName)) {
                continue;
            }
            AppItem item = new AppItem(icon, appName, packageName);
            // Excluded apps go first and start unselected.
            if (packages.contains(packageName)) {
                item.setChecked(false);
                // Inserting at index 0 reverses the order of saved apps: if saved apps A then B
                // come back from the query in that order, the list starts B, A.
                appInfoList.add(0, item);
            } else {
                appInfoList.add(item);
            }
        }
        // A Maybe emitter ignores onComplete after onSuccess, so subscribers only ever see
        // onSuccess from this path.
        emitter.onSuccess(appInfoList);
        emitter.onComplete();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Static accessor the anonymous observer uses to reach the adapter field.
     */
    public static QuickAppAdapter getQuickAppAdapter(ConnectSuccessActivity connectSuccessActivity) {
        return connectSuccessActivity.quickAppAdapter;
    }
}
