/*
 * Checks what application startup leaves behind and how ConfigManager uses the stored server
 * configuration. The first test reads private static state (Logger's delegate, Picasso's
 * singleton) through the field helper and compares it with the running MainApplication and with
 * preferences. The second test rebuilds ConfigManager from those preferences, then checks
 * first-server selection and connect-mode validation against the loaded InitResponse.
 */
package free.vpnproxy.ultimate.vpninfinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.log.Logger;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.base.AppSettings;
import com.free.base.helper.util.SpUtils;
import com.free.base.utils.AssetReader;
import com.free.vpn.app.App;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads a declared field of cls through reflection; pass null as owner for a static field. A
     * missing name throws NoSuchFieldException, which fails the test.
     */
    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void appStartStoresLoggerLanguageConfigAndPicasso() throws Exception {
        // The cast holds only if Robolectric built MainApplication as this test's application.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());

        Object delegate = field(null, Logger.class, "delegate");
        // App.onCreate must have installed the silent printer into Logger's delegate.
        assertTrue(field(delegate, delegate.getClass(), "printer") instanceof App.SilentLogPrinter);

        assertEquals(Locale.getDefault().getLanguage(), AppSettings.getLocaleLanguage());

        SpUtils sp = SpUtils.getDefaultInstance();
        // The encoded server response stored at startup must equal the bundled "server" asset
        // exactly.
        assertEquals(AssetReader.readAsset("server"), sp.getString("pref_encode_server_response_key_6"));
        // The default of true means this passes only if startup actually wrote false under the
        // key.
        assertFalse(sp.getBoolean("pref_config_first_init_key_6", true));
        InitResponse config = ConfigManager.getInstance().getInitResponse();
        assertTrue(config.getServers().size() >= 5);
        assertFalse(config.getVipServerList().isEmpty());
        List<ServerBean> all = new ArrayList<>(config.getServers());
        all.addAll(config.getVipServerList());
        // Every regular and VIP server must point at a loopback address, and isPremium must be
        // true exactly for the servers in the VIP list.
        for (ServerBean server : all) {
            assertTrue(server.getHost(), server.getHost().startsWith("127.0.0."));
            assertEquals(server.isPremium(), config.getVipServerList().contains(server));
        }
        assertNotNull(config.getDefaultServers().get("A"));
        assertFalse(config.getAutoModeMap().get("ALL").isEmpty());

        Object picasso = field(null, Picasso.class, "singleton");
        // Picasso's singleton must have been built with the application itself as its context.
        assertSame(app, field(picasso, Picasso.class, "context"));
    }

    @Test
    public void storedConfigIsKeptAndFirstServerIsLeastLoadedOfRegion() throws Exception {
        // Clearing the static instance makes getInstance build a fresh ConfigManager, so what
        // follows reads the stored preferences instead of reusing the one created at startup.
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConfigManager cm = ConfigManager.getInstance();
        String stored = SpUtils.getDefaultInstance().getString("pref_encode_server_response_key_6");
        // Calling initServerConfig with false and "other" must leave the stored encoded response
        // unchanged.
        cm.initServerConfig(false, "other");
        assertEquals(stored, SpUtils.getDefaultInstance().getString("pref_encode_server_response_key_6"));

        InitResponse config = cm.getInitResponse();
        cm.setServerList(config.getServers());
        assertTrue(cm.selectFirstServer());
        // The first country listed for region "A" among the default servers is the country
        // selectFirstServer should pick from.
        String firstCountry = config.getDefaultServers().get("A").get(0);
        ServerBean chosen = cm.getCurrentServer();
        assertEquals(firstCountry, chosen.getCountry());
        // Among servers of that country, the chosen one must have the lowest load; ties pass
        // because the comparison is <=.
        for (ServerBean server : config.getServers()) {
            if (firstCountry.equals(server.getCountry())) {
                assertTrue(chosen.getLoad() <= server.getLoad());
            }
        }

        // Takes the second entry of the "ALL" auto-mode list, so that list needs at least two
        // entries.
        String listed = config.getAutoModeMap().get("ALL").get(1);
        cm.saveConnectMode(listed);
        assertEquals(listed, cm.getConnectMode());
        // A mode not in the list is not stored; the connect mode falls back to "AUTO".
        cm.saveConnectMode("NOT_A_MODE");
        assertEquals("AUTO", cm.getConnectMode());
    }
}
