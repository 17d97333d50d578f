/*
 * Hosts the server picker: a toolbar above a two-page pager with Free and VIP server fragments,
 * opening on VIP when ConfigManager is in VIP mode. The refresh menu item reloads whichever page
 * is showing. After a long press on the toolbar, its title and subtitle show stored load details,
 * refreshed on each PingFinishedEvent from EventBus. The subscription is made in initViews and
 * dropped in onDestroy. Leaving goes through close, which finishes the activity.
 */
package com.free.vpn.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.log.Logger;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateActivity;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.TimeFormatUtils;
import com.free.vpn.config.j.FragmentFree;
import com.free.vpn.config.j.FragmentPremium;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListTabActivity extends BaseStateActivity implements Finishable {

    private ViewGroup viewBannerAds;
    private FrameLayout adContainerView;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    private String lastSource = null;
    public List<MultiItemEntity> entries = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Read and advanced only through nextTabIndex.
     */
    private int tabCounter;

    public ServerListTabActivity() {
        super(R.layout.activity_servers_tab);
    }

    /**
     * Returns the counter's current value, then advances it: the first call gives 0, the next 1,
     * and so on.
     */
    public static int nextTabIndex(ServerListTabActivity activity) {
        int idx = activity.tabCounter;
        activity.tabCounter++;
        return idx;
    }

    /**
     * Page order fixes the indexes used elsewhere: page 0 is FragmentFree and page 1 is
     * FragmentPremium, which refreshCurrentTab casts by position.
     */
    private void setupViewPager() {
        pagerAdapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("Free", FragmentFree.class)
                .add("VIP", FragmentPremium.class)
                .create());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.viewPagerTab);
        final LayoutInflater tabInflater = LayoutInflater.from(this);
        getResources();
        // Tabs come from a custom layout; the VIP tab at position 1 also gets its own text colour.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup parent, int pos, PagerAdapter adapter) {
                View tabView = tabInflater.inflate(R.layout.custom_tab_icon_and_text, parent, false);
                TextView tabTitle = tabView.findViewById(R.id.custom_tab_text);
                if (pos == 0) {
                    tabTitle.setText("Free");
                } else if (pos == 1) {
                    tabTitle.setText("VIP");
                    tabTitle.setTextColor(getResources().getColor(R.color.guide_bg_color_02));
                } else if (pos == 2) {
                    tabTitle.setText("History");
                }
                return tabView;
            }
        });
        // The tab provider is set before the pager is attached, since the tab views are built when
        // setViewPager runs.
        tabLayout.setViewPager(viewPager);
        // VIP mode opens the VIP page; otherwise the pager stays on the first page.
        if (ConfigManager.getInstance().isVipMode()) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Refreshes the page on screen: position 0 calls the Free page, any other position calls the
     * VIP page. Only the Free path catches and prints exceptions.
     */
    private void refreshCurrentTab() {
        int currentPos = viewPager.getCurrentItem();
        if (currentPos == 0) {
            try {
                ((FragmentFree) pagerAdapter.getPage(0)).refreshServers();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ((FragmentPremium) pagerAdapter.getPage(1)).refreshServers();
        }
    }

    /**
     * Opens this screen from another activity, with key_extra_show_close_ad set to true.
     */
    public static void start(Activity parent) {
        Intent intent = new Intent(parent, ServerListTabActivity.class);
        intent.putExtra("key_extra_show_close_ad", true);
        parent.startActivity(intent);
    }

    /**
     * The title becomes the stored load source. The subtitle joins the load time as HH:mm:ss with
     * the stored load and ping durations, e.g. 14:05:09 with durations 820 and 1300 gives
     * "14:05:09 l:820 p:1300".
     */
    private void updateToolbarInfo() {
        String source = SpUtils.getDefaultInstance().getString("load_source");
        long loadTime = SpUtils.getDefaultInstance().getLong("load_time");
        String loadDuration = SpUtils.getDefaultInstance().getString("load_cost_time");
        String pingDuration = SpUtils.getDefaultInstance().getString("ping_cost_time");
        toolbar.setTitle(source);
        String timeStr = TimeFormatUtils.formatTime(loadTime, new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH));
        toolbar.setSubtitle(timeStr + " l:" + loadDuration + " p:" + pingDuration);
    }

    /**
     * Makes the toolbar the action bar, sends navigation taps to close and long presses to the
     * load info, and builds the pager. Only then does it subscribe to EventBus, so ping events
     * arrive once the toolbar exists.
     */
    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Server");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onToolbarLongClick(v);
            }
        });
        setupViewPager();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConnectStateChanged() {
        Logger.logDebug("connectionStatus = " + connectState);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner views are kept so that onResume can hide them.
        viewBannerAds = findViewById(R.id.view_banner_ads);
        adContainerView = findViewById(R.id.banner_ads_container);
        loadBannerAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_server_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the toolbar can be changed directly; ignored until a long
     * press turns updates on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PingFinishedEvent event) {
        if (pingUpdatesEnabled) {
            updateToolbarInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than refresh is still reported as handled, with nothing done.
        if (item.getItemId() != R.id.refresh) {
            return true;
        }
        refreshCurrentTab();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the banner on each resume while ads are disabled app-wide; the null check covers a
        // layout without the banner view.
        if (MainApplication.getInstance().adsDisabled && viewBannerAds != null) {
            viewBannerAds.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceReady() {
    }

    // Set by a long press on the toolbar; then each finished ping refreshes the load info.
    private boolean pingUpdatesEnabled;

    /**
     * A tap on the toolbar's navigation icon closes the screen through close.
     */
    public void onNavigationClick(View view) {
        close();
    }

    /**
     * Turns on ping-driven updates and shows the info at once; returning false leaves the long
     * press unconsumed.
     */
    public boolean onToolbarLongClick(View view) {
        pingUpdatesEnabled = true;
        updateToolbarInfo();
        return false;
    }

    private void loadBannerAds() {
    }
}
