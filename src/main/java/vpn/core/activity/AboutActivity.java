/*
 * Shows an about screen with the app's version and links to the policy and terms pages, and runs
 * an in-app update check. onCreate binds the views, sets up the toolbar, then asks the update
 * manager for update info. If an update is available and allows the immediate type, a blocking
 * update flow starts. onResume asks again and only resumes a developer-triggered update already in
 * progress, so returning to the screen mid-update brings the flow back. Both paths share
 * appUpdateManager and the same request code.
 */
package vpn.core.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import free.proxy.vpninfinite.R;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    private AppUpdateManager appUpdateManager;
    /**
     * Request code sent with every update flow; its results arrive in onActivityResult, which only
     * hands them to super.
     */
    private int updateRequestCode = 12;


    @BindView(R.id.tv_title_toolbar)
    public TextView tvTitleToolbar;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_version)
    public TextView tvVersion;

    /**
     * Both links open PolicyActivity; the boolean extra "key_policy" picks the page, true for the
     * policy and false for the terms.
     */
    @OnClick({R.id.tv_policy, R.id.tv_tos})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_policy:
                Intent intent = new Intent(AboutActivity.this, PolicyActivity.class);
                intent.putExtra("key_policy", true);
                startActivity(intent);
                break;
            case R.id.tv_tos:
                startActivity(new Intent(AboutActivity.this, PolicyActivity.class).putExtra("key_policy", false));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        initToolbar();
        // Creates appUpdateManager, which onResume relies on; until this has run, onResume returns
        // early.
        checkForUpdate();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, a versionName of "2.1" is shown as "V 2.1". If the app's own package
            // cannot be found, the field keeps its layout text.
            String version = "V " + packageInfo.versionName;
            tvVersion.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (appUpdateManager == null) return;
        // Only a success listener is attached, so a failed query does nothing, the same as in
        // checkForUpdate.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resumeUpdateInProgress(appUpdateInfo));
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        getSupportActionBar().setTitle("");
        tvTitleToolbar.setText(getString(R.string.nav_about));
        // Makes the toolbar's up arrow act like the back button.
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    private void checkForUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            startUpdateIfAvailable(appUpdateInfo);
        });
    }

    private void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {
        // Starts only when an update is available and the immediate type is allowed for it; the
        // flexible type is never started here.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void resumeUpdateInProgress(AppUpdateInfo appUpdateInfo) {
        // Brings back the immediate flow the user left instead of starting a new one; every other
        // availability state is ignored here.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void onNavigateBack(View v) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
