/*
 * Screen that shows the activity_faq layout with its toolbar installed as the action bar, titled
 * faq_title and given a custom back arrow.
 */
package vpn.core.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import free.proxy.vpninfinite.R;

/**
 * Shows the FAQ text under its toolbar; the toolbar's back arrow closes the screen.
 */
public class FAQActivity extends AppCompatActivity {
    @BindView(R.id.toolBar)
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // Must follow setContentView, because binding looks the toolbar up in the inflated layout;
        // setSupportActionBar below would otherwise get null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
            getSupportActionBar().setTitle(R.string.faq_title);
        }
        // The navigation arrow routes to onBackPressed, so it behaves like the system back button.
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }
}
