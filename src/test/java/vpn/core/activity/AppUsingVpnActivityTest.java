/*
 * Drives the app-exclusion screen end to end, from saved choices to the OpenVPN profile. Three
 * launchable packages are registered, one of them already saved in SavedAppsStore. The activity is
 * first only created, to show that a save before the list loads keeps the stored choice. It is
 * then taken through the rest of its lifecycle so the background query fills the adapter.
 * Unchecking a row and saving stores the unchecked packages, and VpnConfigManager then turns them
 * into the profile's disallowed apps.
 */
package vpn.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import app.vpn.VpnConfigManager;

import de.blinkt.openvpn.VpnProfile;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.SavedAppsStore;

@RunWith(RobolectricTestRunner.class)
public class AppUsingVpnActivityTest {

    @Test
    public void savedAppsBypassTheVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers three packages with launcher activities; only these make up the list the
        // screen loads.
        LaunchableApps.add(app, "com.example.mail", "com.example.maps", "com.example.game");
        SavedAppsStore.getInstance(app).saveApps(Collections.singletonList("com.example.game"));

        // A save tapped before the list has arrived keeps the saved choices and the screen open.
        ActivityController<AppUsingVpnActivity> controller = Robolectric.buildActivity(AppUsingVpnActivity.class).create();
        AppUsingVpnActivity activity = controller.get();
        LaunchableApps.click(activity.findViewById(R.id.iv_save));
        assertFalse(activity.isFinishing());
        // The earlier saved list must survive that early save unchanged.
        assertEquals(Collections.singletonList("com.example.game"), SavedAppsStore.getInstance(app).getSavedApps());

        // The rest of the lifecycle starts the background load, and waitFor polls until the
        // loading view is GONE.
        controller.start().postCreate(null).resume().visible();
        LaunchableApps.waitFor(() -> activity.viewLoading.getVisibility() == View.GONE);
        List<AppItem> apps = ((AppListAdapter) activity.recycleApp.getAdapter()).getApps();
        assertEquals(3, apps.size());
        // The saved app comes first and unchecked; the other two come after it checked, so in this
        // screen checked means the app goes through the VPN.
        assertEquals("com.example.game", apps.get(0).getPackageName());
        assertFalse(apps.get(0).isChecked());
        assertTrue(apps.get(1).isChecked() && apps.get(2).isChecked());

        // Uncheck one more app, save: the unchecked ones are stored and the screen closes.
        String unchecked = apps.get(1).getPackageName();
        // Tapping a row toggles its check; row() lays the list out first so the view holder
        // exists.
        LaunchableApps.click(LaunchableApps.row(activity.recycleApp, 1));
        assertFalse(apps.get(1).isChecked());
        LaunchableApps.click(activity.findViewById(R.id.iv_save));
        assertTrue(activity.isFinishing());
        // Compared as sets because the store's order is not part of the rule.
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", unchecked)),
                new HashSet<>(SavedAppsStore.getInstance(app).getSavedApps()));

        // They reach the OpenVPN profile as disallowed apps.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_host", "127.0.0.5");
        bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(Collections.singletonList(443)));
        // The profile is built from a host and a TCP port list; the saved packages are read by
        // VpnConfigManager itself, not passed in the bundle.
        VpnProfile profile = VpnConfigManager.getInstance().createProfile(bundle, 2);
        // The flag turns mAllowedAppsVpn into a list of apps kept out of the VPN.
        assertTrue(profile.mAllowedAppsVpnAreDisallowed);
        assertTrue(profile.mAllowedAppsVpn.containsAll(Arrays.asList("com.example.game", unchecked)));
    }
}
