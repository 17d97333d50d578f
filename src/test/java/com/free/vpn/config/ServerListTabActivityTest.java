/*
 * Robolectric tests for the server list screen: its Free and VIP tabs, grouping by country,
 * picking a server, the refresh timeout and the offer for non-premium VIP picks. setUp writes
 * every flag and list the screen reads into the ConfigManager singleton, so it must run before
 * open() builds the activity. open() also drains the main looper so the posted fragment and
 * adapter work has run. Rows are reached through page() to find a tab's fragment, row() to force a
 * layout and return a bound row, and text() to read a label.
 */
package com.free.vpn.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.helper.util.SpUtils;
import com.free.vpn.config.j.FragmentFree;
import com.free.vpn.config.j.FragmentPremium;
import com.ironsource.mediationsdk.IronSource;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vpn.core.iap.activity.IapSubActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerListTabActivityTest {
    private Application app;

    /**
     * The alias is the country name, a space and the host, which is the label a sub row shows. The
     * ping in milliseconds drives the order of groups and of sub rows.
     */
    private static ServerBean server(String host, String code, String name, long ping) {
        ServerBean bean = new ServerBean();
        bean.setHost(host);
        bean.setCountry(code);
        bean.setCountryName(name);
        bean.setAliaName(name + " " + host);
        bean.setPingTime(ping);
        return bean;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before any activity is built so Robolectric creates and binds the app's real
        // services. tearDown clears it so later test classes are unaffected.
        System.setProperty("robolectric.bindRealServices", "true");
        ConfigManager config = ConfigManager.getInstance();
        // ConfigManager is a process-wide singleton, so each test resets every flag the screen
        // reads rather than inheriting a previous test's values.
        config.setAutoSelect(false);
        config.setServerLocked(false);
        config.setVipMode(false);
        config.setConnectState(AllStateService.ConnectState.DISABLED);
        // The order is deliberately unsorted (US 80, DE 40, US 30). The US group must still come
        // first because its fastest server (30) beats Germany (40), and within US the 30 ms server
        // must come before the 80 ms one.
        config.setServerList(Arrays.asList(server("127.0.0.2", "US", "United States", 80),
                server("127.0.0.3", "DE", "Germany", 40), server("127.0.0.4", "US", "United States", 30)));
        config.setVipServerList(Arrays.asList(server("127.0.0.5", "JP", "Japan", 50)));
        // With premium off, a VIP pick goes through the offer dialog instead of being saved.
        MainApplication.getInstance().isPremium = false;
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        // pickIsRefusedWhilePinging turns auto select on, so it is switched off again here.
        ConfigManager.getInstance().setAutoSelect(false);
    }

    private ServerListTabActivity open() {
        ServerListTabActivity activity = Robolectric.buildActivity(ServerListTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the first attached fragment of the given type. It throws AssertionError rather than
     * returning null, so a tab that was never attached fails with a clear message.
     */
    private static <T extends Fragment> T page(ServerListTabActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static View row(Fragment page, int position) {
        RecyclerView list = page.getView().findViewById(R.id.lv_server_list);
        // Robolectric never lays views out by itself, so the RecyclerView has no view holders
        // until it is measured and laid out. A 1080 by 4000 box is tall enough to bind every row
        // these lists produce. The layout is redone on each call so rows reflect any expand or
        // collapse since the last one. A position past the bound rows gives a null holder and a
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void freeTabGroupsCountriesByPingAndPingedCountryPickClosesWithResultOk() throws Exception {
        ServerListTabActivity activity = open();
        SmartTabLayout tabs = activity.findViewById(R.id.viewPagerTab);
        assertEquals("Free", text(tabs.getTabAt(0), R.id.custom_tab_text));
        assertEquals("VIP", text(tabs.getTabAt(1), R.id.custom_tab_text));

        FragmentFree free = page(activity, FragmentFree.class);
        // Rows 0 and 1 are the fastest-location and section headers; US (fastest 30) before DE (40).
        assertEquals("30 ms", text(row(free, 0), R.id.item_fastest_ping_time));
        assertEquals("United States (2)", text(row(free, 2), R.id.item_country_name));
        assertEquals("Germany (1)", text(row(free, 3), R.id.item_country_name));
        // Tapping the group row expands United States. Its two servers are inserted at positions 3
        // (30 ms) and 4 (80 ms), which pushes Germany from 3 to 5.
        row(free, 2).performClick();
        // Sub rows come fastest first.
        assertEquals("United States 127.0.0.4", text(row(free, 3), R.id.item_country_name));
        assertEquals("Germany (1)", text(row(free, 5), R.id.item_country_name));

        // SpUtils values are persisted, so they are written before the long press reads them. The
        // title is the load source and the subtitle ends with the load cost after "l:" and the
        // ping cost after "p:".
        SpUtils.getDefaultInstance().putString("load_source", "data_load_from_local");
        SpUtils.getDefaultInstance().putString("load_cost_time", "-1");
        SpUtils.getDefaultInstance().putString("ping_cost_time", "0.5s");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.performLongClick();
        assertEquals("data_load_from_local", toolbar.getTitle().toString());
        assertTrue(toolbar.getSubtitle().toString().endsWith(" l:-1 p:0.5s"));

        // Not connected: the country's servers are pinged first, then the fastest is saved.
        row(free, 2).findViewById(R.id.item_country_name).performClick();
        // Pinging runs in real time off the main thread. The loop sleeps, then drains the main
        // looper so posted results are delivered, and it stops once the screen finishes or after 8
        // s. The assertion below fails if the deadline is hit first.
        long deadline = System.currentTimeMillis() + 8000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // One tap pings once: a single progress dialog, closed with the result.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved server carries the freshly measured ping, which must beat the seeded 30 ms. It
        // was picked on the Free tab, so VIP mode stays off.
        ServerBean picked = ConfigManager.getInstance().getCurrentServer();
        assertEquals("United States", picked.getCountryName());
        assertTrue(picked.getPingTime() < 30);
        assertFalse(ConfigManager.getInstance().isVipMode());
    }

    @Test
    public void pickIsRefusedWhilePinging() {
        // A saved current server plus auto select before open() puts the screen into its pinging
        // state. Every pick below must then be refused with a toast, leaving the stored host and
        // the open screen unchanged.
        ConfigManager.getInstance().saveCurrentServer(server("127.0.0.3", "DE", "Germany", 40));
        ConfigManager.getInstance().setAutoSelect(true);
        ServerListTabActivity activity = open();
        ShadowToast.reset();
        FragmentFree free = page(activity, FragmentFree.class);
        // Expands the US group so that row 3 is a sub row, letting the second refusal cover a
        // server pick as well as a country pick.
        row(free, 2).performClick();
        row(free, 2).findViewById(R.id.item_country_name).performClick();
        assertEquals(app.getString(R.string.server_pinging), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        row(free, 3).performClick();
        assertEquals(app.getString(R.string.server_pinging), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("127.0.0.3", ConfigManager.getInstance().getCurrentServer().getHost());
    }

    @Test
    public void loadGivesUpAtTheTwentyFifthTickAndMenuRefreshReloads() {
        ServerListTabActivity activity = open();
        SwipeRefreshLayout spinner = page(activity, FragmentFree.class).getView().findViewById(R.id.swipeRefreshLayout);
        assertTrue(spinner.isRefreshing());
        // The load gives up on the 25th one-second tick. After 23 s the spinner still runs and no
        // toast has appeared; 2 s more reach 25, which stops the spinner and shows the load error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
        assertTrue(spinner.isRefreshing());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(spinner.isRefreshing());
        assertEquals(app.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());

        // Drains every service started so far, so the next one read can only be the reload sent by
        // the refresh menu item.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertTrue(spinner.isRefreshing());
        Intent reload = shadowOf(app).getNextStartedService();
        assertEquals(LoadDataService.class.getName(), reload.getComponent().getClassName());
        assertEquals("free.proxy.vpninfinite.action.refresh_data", reload.getAction());
    }

    @Test
    public void nonPremiumVipPickOffersRewardVideoOrSubscription() {
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<ServerListTabActivity> controller = Robolectric.buildActivity(ServerListTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ServerListTabActivity activity = controller.get();
        FragmentPremium vip = page(activity, FragmentPremium.class);
        assertEquals("Japan (1)", text(row(vip, 2), R.id.item_country_name));

        row(vip, 2).findViewById(R.id.item_country_name).performClick();
        // For a non-premium user the country tap shows an offer dialog: the positive button tries
        // a rewarded video and the negative button opens the subscription screen.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The ad stand-in has no video, so the loading dialog closes with "No Ads!" and nothing is saved.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Ads!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(ConfigManager.getInstance().isVipMode());

        // The second tap shows the same dialog object again, which is why the earlier offer
        // reference is still checked.
        row(vip, 2).findViewById(R.id.item_country_name).performClick();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IapSubActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A closed list no longer hears the ad SDK.
        controller.pause().stop().destroy();
        // No assertion follows: the test passes only if this call raises nothing through a
        // listener belonging to the destroyed screen.
        IronSource.showRewardedVideo();
    }

    @Test
    public void listOpenedBeforeServersLoadGetsItsFastestHeaderLater() {
        // Both lists are empty when the screen opens. They are filled afterwards and the
        // ping-finished event is posted on the default EventBus. Idling the looper delivers it to
        // the screen, which must rebuild both tabs, including the fastest-location header.
        ConfigManager.getInstance().setServerList(Collections.emptyList());
        ConfigManager.getInstance().setVipServerList(Collections.emptyList());
        ServerListTabActivity activity = open();
        ConfigManager.getInstance().setServerList(Arrays.asList(server("127.0.0.3", "DE", "Germany", 40)));
        ConfigManager.getInstance().setVipServerList(Arrays.asList(server("127.0.0.5", "JP", "Japan", 50)));
        EventBus.getDefault().post(new PingFinishedEvent());
        shadowOf(Looper.getMainLooper()).idle();

        // One country each: the header shows its ping.
        assertEquals("40 ms", text(row(page(activity, FragmentFree.class), 0), R.id.item_fastest_ping_time));
        assertEquals("Germany (1)", text(row(page(activity, FragmentFree.class), 2), R.id.item_country_name));
        assertEquals("50 ms", text(row(page(activity, FragmentPremium.class), 0), R.id.item_fastest_ping_time));
    }
}
