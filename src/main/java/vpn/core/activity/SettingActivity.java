/*
 * Settings screen with one switch that mirrors and updates the UDP flag stored in
 * ConnectionNotifier. The switch is set from the stored value before the listener is attached, so
 * opening the screen does not write the value back. After that, each toggle is saved at once.
 */
package vpn.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import free.proxy.vpninfinite.R;

import unnamed.ConnectionNotifier;
import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {

    @BindView(R.id.tv_title_toolbar)
    public TextView tvTitleToolbar;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.switch_protocol)
    public Switch switchProtocol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        initToolbar();
        switchProtocol.setChecked(ConnectionNotifier.getInstance(this).isUdpEnabled());
        switchProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fetches the singleton on each toggle instead of holding a field, so every change
                // is written straight through.
                ConnectionNotifier.getInstance(SettingActivity.this).setUdpEnabled(isChecked);
            }
        });
    }


    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        getSupportActionBar().setTitle("");
        // The visible title goes in the separate text view, because the action bar title is
        // emptied just above.
        tvTitleToolbar.setText(getString(R.string.nav_setting));
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }


}
