/*
 * Robolectric tests for the main screen: drawer and toolbar navigation, rating, double back to
 * exit, connect and disconnect, the success screen, and releasing service bindings. setUp makes
 * Robolectric bind the app's real services, so the connect fragment gets a working state service.
 * Helpers build and idle the activity, drive drawer animation frames, select drawer items, and
 * read started activities and services. Reading Robolectric's started-activity and started-service
 * queues consumes them, so the order of reads within a test matters.
 */
package com.free.vpn.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.vpn.screens.main.fragment.ConnectFragment;
import com.google.android.material.navigation.NavigationView;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.time.Duration;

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

import unnamed.ConnectionNotifier;
import unnamed.RateDialog;
import vpn.core.activity.AboutActivity;
import vpn.core.activity.AppUsingVpnActivity;
import vpn.core.activity.CheckIpActivity;
import vpn.core.activity.ConnectSuccessActivity;
import vpn.core.activity.FAQActivity;
import vpn.core.activity.SettingActivity;
import vpn.core.iap.activity.IapSubActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric creates and binds the app's own services instead of handing out null binders.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /**
     * setup() runs create, start and resume; the idle then runs work the screen posted during
     * those steps.
     */
    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // Robolectric draws nothing by itself; the drawer slides on draw passes.
    private static void renderFrames(MainActivity main) {
        // 60 frames of 16 ms cover about a second, enough for a drawer slide to finish. The bitmap
        // takes its size from the decor, so it needs the decor to have a non-zero size after
        // setup; createBitmap rejects a zero width or height.
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /**
     * Fails with a NullPointerException if no activity was started since the last read.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Fires the drawer item as if it were tapped, then drains the looper so the resulting start
     * has happened.
     */
    private void select(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops started services until one has the action, so services skipped on the way are lost to
     * later reads. It returns null once the queue is empty.
     */
    private Intent nextServiceWithAction(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void toolbarMenuButtonOpensAndClosesDrawer() {
        MainActivity main = launch();
        Toolbar toolbar = main.findViewById(R.id.tool_bar);
        assertEquals(main.getString(R.string.app_name),
                ((TextView) main.findViewById(R.id.tv_title_toolbar)).getText().toString());
        // The navigation button is the toolbar's ImageButton child. The last one found is kept.
        ImageButton menu = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menu = (ImageButton) toolbar.getChildAt(i);
            }
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        menu.performClick();
        renderFrames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        menu.performClick();
        renderFrames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Opens the drawer a third time so that back closes it instead of finishing the screen.
        menu.performClick();
        renderFrames(main);
        main.onBackPressed();
        renderFrames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        MainActivity main = launch();
        select(main, R.id.nav_app_using_vpn);
        assertEquals(AppUsingVpnActivity.class.getName(), next(main));
        select(main, R.id.nav_about_us);
        assertEquals(AboutActivity.class.getName(), next(main));
        select(main, R.id.nav_check_ip);
        Intent checkIp = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckIpActivity.class.getName(), checkIp.getComponent().getClassName());
        // The default passed is true, so reading false proves the screen set the extra itself for
        // a disconnected state.
        assertFalse(checkIp.getBooleanExtra("is_connected", true));

        select(main, R.id.nav_share);
        // Share and feedback are started through a chooser, so the real Intent sits in its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        select(main, R.id.nav_feedback);
        Intent feedback = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", feedback.getDataString());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getPackageName()));
        select(main, R.id.nav_sub_manager);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString()
                .endsWith("subscriptions?package=" + app.getPackageName()));
    }

    @Test
    public void rateItemShowsStarDialogOnceAndFiveStarsOpensStore() {
        MainActivity main = launch();
        long before = System.currentTimeMillis();
        select(main, R.id.nav_rate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertTrue(MainApplication.getInstance().lastRateShowTime >= before);
        // A second pick while the dialog is showing must not create another dialog.
        select(main, R.id.nav_rate);
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // Submitting with no star keeps the dialog open and asks for a rating. Five stars closes
        // it, opens the store page for this package and marks the app as rated.
        dialog.findViewById(R.id.tv_rate_submit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.rate_slect_star), ShadowToast.getTextOfLatestToast());
        ((RatingBar) dialog.findViewById(R.id.rating_bar_rate)).setRating(5);
        dialog.findViewById(R.id.tv_rate_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(ConnectionNotifier.getInstance(app).isRated());

        // Whatever the third pick shows, back must leave the dialog closed and the screen running.
        select(main, R.id.nav_rate);
        main.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void faqAndVipIconsOpenTheirScreens() {
        MainActivity main = launch();
        main.findViewById(R.id.ivFaq).performClick();
        assertEquals(FAQActivity.class.getName(), next(main));
        main.findViewById(R.id.iv_vip).performClick();
        assertEquals(IapSubActivity.class.getName(), next(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = launch();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.main_exit_message), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the two-second window expire, so the next press only warns again. The
        // third press falls inside the new window and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectTapSendsStoredServerWithConnectMode() {
        ServerBean server = new ServerBean();
        server.setCountry("DE");
        server.setCountryName("Germany");
        server.setHost("127.0.0.5");
        ConfigManager.getInstance().saveCurrentServer(server);
        ConfigManager.getInstance().saveConnectMode("IKEv2");
        MainActivity main = launch();
        // With no VPN permission granted yet, the tap starts the system consent activity first.
        main.findViewById(R.id.iv_connect).performClick();
        // The VPN consent screen opens; the user grants it.
        Intent consent = shadowOf(main).getNextStartedActivity();
        // Nothing may connect before consent. This read also drains the queue, so the later search
        // sees only services started after the result.
        assertNull(nextServiceWithAction("IKEv2"));
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The service action is the saved connect mode, and the extras carry the saved server's
        // host and country name.
        Intent connect = nextServiceWithAction("IKEv2");
        assertNotNull(connect);
        assertEquals(AllConnectService.class.getName(), connect.getComponent().getClassName());
        assertEquals("127.0.0.5", connect.getStringExtra("bundle_host"));
        assertEquals("Germany", connect.getStringExtra("bundle_country_name"));
    }

    @Test
    public void settingsFromDrawerSetTheNextConnectMode() {
        ServerBean server = new ServerBean();
        server.setHost("127.0.0.5");
        ConfigManager.getInstance().saveCurrentServer(server);
        MainActivity main = launch();
        select(main, R.id.nav_setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertFalse(setting.switchProtocol.isChecked());
        setting.switchProtocol.performClick();
        // A fresh SettingActivity reading checked shows that the switch is persisted, not just
        // held in the open screen.
        assertTrue(Robolectric.buildActivity(SettingActivity.class).setup().get().switchProtocol.isChecked());
        // With the switch on, the next connect uses UDP. The click at the end of the pass turns it
        // off, so the second pass expects AUTO. Each pass grants consent again, because the tap
        // asks for it each time.
        for (String mode : new String[]{"UDP", "AUTO"}) {
            main.findViewById(R.id.iv_connect).performClick();
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(mode, nextServiceWithAction(mode));
            setting.switchProtocol.performClick();
        }
    }

    @Test
    public void disconnectConfirmStopsBothBackEndsAndOpensReport() {
        MainActivity main = launch();
        ConnectFragment fragment = (ConnectFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.connectFragment);
        // While connecting, the button stays enabled, and a tap sends a delayed stop straight away
        // without a dialog.
        fragment.stateService.setConnectState(AllStateService.ConnectState.CONNECTING);
        shadowOf(Looper.getMainLooper()).idle();
        View button = main.findViewById(R.id.iv_connect);
        assertTrue(button.isEnabled());
        button.performClick();
        assertNotNull(nextServiceWithAction("com.free.allconnect.ACTION_STOP_DELAY"));

        fragment.stateService.setConnectState(AllStateService.ConnectState.CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AllStateService.ConnectState.CONNECTED, fragment.getConnectState());
        // Drains old services so the check for a stop before confirmation only looks at this tap.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        main.findViewById(R.id.iv_connect).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(nextServiceWithAction("com.free.allconnect.ACTION_STOP"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent stop = nextServiceWithAction("com.free.allconnect.ACTION_STOP");
        assertNotNull(stop);
        Intent report;
        // Skips any other started activities until the report screen, which must be opened with
        // the stop action.
        while ((report = shadowOf(app).getNextStartedActivity()) != null
                && !ConnectReportActivity.class.getName().equals(report.getComponent().getClassName())) {
        }
        assertNotNull(report);
        assertEquals("action_stop", report.getAction());

        // Runs the stop Intent through the connect service itself, which must then send a
        // disconnect to each of the two VPN back ends.
        Robolectric.buildService(AllConnectService.class, stop).create().startCommand(0, 1);
        assertNotNull(nextServiceWithAction("org.strongswan.android.CharonVpnService.DISCONNECT"));
        assertNotNull(nextServiceWithAction("de.blinkt.openvpn.DISCONNECT_VPN"));
    }

    @Test
    public void successScreenOpensOncePerConnection() {
        MainActivity main = launch();
        ConnectFragment fragment = (ConnectFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.connectFragment);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Expected opens: the first CONNECTED opens the success screen. CONNECTED after
        // DISCONNECTING does not, because the connection never ended. DISABLED ends it, so the
        // last CONNECTED opens it again, giving 2.
        AllStateService.ConnectState[] states = {AllStateService.ConnectState.CONNECTED,
                AllStateService.ConnectState.DISCONNECTING, AllStateService.ConnectState.CONNECTED,
                AllStateService.ConnectState.DISABLED, AllStateService.ConnectState.CONNECTED};
        int opened = 0;
        for (AllStateService.ConnectState state : states) {
            fragment.stateService.setConnectState(state);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (ConnectSuccessActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    opened++;
                }
            }
        }
        assertEquals(2, opened);
    }

    @Test
    public void consentScreenThatCannotOpenSaysSo() {
        MainActivity main = launch();
        // With activity checking on, Robolectric throws when no activity resolves, so the consent
        // screen cannot open and the screen must say VPN is unsupported.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.iv_connect).performClick();
        assertEquals(main.getString(R.string.vpn_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectButtonPulsesOnTheMainThread() throws Exception {
        MainActivity main = launch();
        View button = main.findViewById(R.id.iv_connect);
        shadowOf(button).clearAnimations();
        // The pulse timer's first tick comes 2 s after the disconnected state shows.
        Thread.sleep(2500);
        // The real-time sleep lets the timer fire, but no animation exists until the main looper
        // runs. This shows the pulse is posted to the main thread, not started on the timer's
        // thread.
        assertTrue(shadowOf(button).getAnimations().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(button).getAnimations().isEmpty());
    }

    @Test
    public void screenClosedBeforeItsServicesConnectReleasesThem() {
        // Only create runs, so the bindings are made but their connections have not been
        // delivered. Destroying the screen must still unbind every one of them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        controller.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
