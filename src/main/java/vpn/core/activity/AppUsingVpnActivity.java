/*
 * Lists launchable apps, lets the user tick them, and stores the package names of the ones left
 * unticked. onCreate sets up the adapter and calls loadApps. loadApps builds the list on an io
 * thread through loadInstalledApps, hands it to the adapter on the main thread, and sets loaded.
 * The save icon reads the adapter's items, writes the unchecked package names to SavedAppsStore,
 * closes the screen and posts AppsSavedEvent. Saved packages are placed first and shown unchecked,
 * matching how saving selects them.
 */
package vpn.core.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ironsource.mediationsdk.IronSource;

import org.greenrobot.eventbus.EventBus;

import free.proxy.vpninfinite.R;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.AppsSavedEvent;
import unnamed.SavedAppsStore;

import vpn.core.view.CustomTextView;

public class AppUsingVpnActivity extends AppCompatActivity {

    @BindView(R.id.tv_title_toolbar)
    public CustomTextView tvTitleToolbar;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.recycle_app)
    public RecyclerView recycleApp;
    @BindView(R.id.view_loading)
    public RelativeLayout viewLoading;

    private SavedAppsStore appStore;
    private AppListAdapter adapter;
    /**
     * Set only once a list has reached the adapter; the save tap is ignored until then.
     */
    private boolean loaded = false;

    /**
     * Builds the list lazily on subscription. It emits once with every launcher activity except
     * this app's own, or emits nothing if it was disposed or the activity is finishing after the
     * query.
     */
    private Maybe<List<AppItem>> loadInstalledApps() {
        return Maybe.create(
                new MaybeOnSubscribe<List<AppItem>>() {
                    @Override
                    public void subscribe(MaybeEmitter<List<AppItem>> emitter) throws Exception {
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Returns one entry per launcher activity, so a package with two launcher
                        // activities is listed twice.
                        List<ResolveInfo> packageAppList = getPackageManager().queryIntentActivities(mainIntent, 0);

                        // Skips the costly icon and label loading when no one will receive the
                        // result; in that case no observer callback runs.
                        if (emitter.isDisposed() || isFinishing()) {
                            return;
                        }

                        List<String> addedApps = SavedAppsStore.getInstance(AppUsingVpnActivity.this).getSavedApps();

                        List<AppItem> applications = new ArrayList<>();
                        PackageManager packageManager = AppUsingVpnActivity.this.getPackageManager();
                        String packageName = getPackageName();
                        for (ResolveInfo appInfo : packageAppList) {
                            Drawable icon = appInfo.loadIcon(packageManager);
                            String title = appInfo.activityInfo.loadLabel(packageManager).toString();
                            String realPkgName = appInfo.activityInfo.packageName;
                            // Leaves this app out of its own list.
                            if (!TextUtils.equals(packageName, realPkgName)) {
                                AppItem app = new AppItem(icon, title, realPkgName);
                                // Saved apps start unchecked at the top of the list
                                if (addedApps.contains(realPkgName)) {
                                    app.setChecked(false);
                                    // Inserting at index 0 reverses the saved apps' query order;
                                    // for example, saved A then B come out as B, A.
                                    applications.add(0, app);
                                } else {
                                    applications.add(app);
                                }
                            }
                        }

                        // onSuccess ends a Maybe, so the onComplete that follows has no effect on
                        // the observer.
                        emitter.onSuccess(applications);
                        emitter.onComplete();
                    }
                });
    }

    private void loadApps() {
        viewLoading.setVisibility(View.VISIBLE);
        // The query and icon loading run on the io scheduler; the result is delivered on the main
        // thread, where views may be touched.
        loadInstalledApps().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MaybeObserver<List<AppItem>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(List<AppItem> apps) {
                // If adapter is null, the list is dropped and loaded stays false.
                if (adapter != null) {
                    adapter.setApps(apps);
                    loaded = true;
                    // viewLoading can be null if the bindings were cleared before the result
                    // arrived.
                    if (viewLoading != null) {
                        viewLoading.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (viewLoading != null) {
                    viewLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                if (viewLoading != null) {
                    viewLoading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_using_vpn);
        ButterKnife.bind(this);
        initToolbar();

        appStore = SavedAppsStore.getInstance(this);
        adapter = new AppListAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleApp.setLayoutManager(manager);
        recycleApp.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        recycleApp.setAdapter(adapter);

        loadApps();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with IronSource.onResume in onResume.
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    private void onNavigateBack(View v) {
        onBackPressed();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        getSupportActionBar().setTitle("");
        tvTitleToolbar.setText(getString(R.string.app_using_vpn_title));
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    @OnClick(R.id.iv_save)
    public void onViewClicked() {
        // Guards a tap that arrives before onCreate has set the store and adapter, or before the
        // list has loaded, which would store an empty list.
        if (!loaded || adapter == null || appStore == null) return;
        List<String> packageNames = new ArrayList<>();
        // Collects the unchecked items; for example, with A checked and B and C unchecked, [B, C]
        // is saved.
        for (AppItem item : adapter.getApps()) {
            if (!item.isChecked()) {
                packageNames.add(item.getPackageName());
            }
        }
        SavedAppsStore.getInstance(this).saveApps(packageNames);
        finish();
        // The event carries only a true flag, not the saved list, and it is posted after finish
        // has been requested.
        EventBus.getDefault().post(new AppsSavedEvent(true));
    }
}
