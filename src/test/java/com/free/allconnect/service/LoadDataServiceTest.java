/*
 * Robolectric tests of LoadDataService. One test runs the cache-refresh action against an
 * encrypted stored config and checks that the service pings every server, fills ConfigManager's
 * lists, picks the fastest server and stops itself. The other checks that shell execution and the
 * ping pool's rejection policy cannot hang.
 */
package com.free.allconnect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.e.ShellUtils;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.base.helper.util.SpUtils;
import com.free.base.utils.DesCipher;

import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadDataServiceTest {
    // Stored config as the app keeps it: free servers in two countries and one VIP server, all on
    // this machine, with a stale ping of 5000 that only a real ping can lower.
    static final String CONFIG = "{\"servers\":["
            + "{\"host\":\"127.0.0.2\",\"country\":\"US\",\"country_name\":\"United States\",\"load\":30,\"pingTime\":5000},"
            + "{\"host\":\"127.0.0.3\",\"country\":\"DE\",\"country_name\":\"Germany\",\"load\":20,\"pingTime\":5000}],"
            + "\"vip_servers\":[{\"host\":\"127.0.0.4\",\"country\":\"JP\",\"country_name\":\"Japan\",\"pingTime\":5000}]}";

    /**
     * Counts PingFinishedEvents, so the test can wait for the first one and also check that only
     * one arrives.
     */
    public static class PingListener {
        int events;

        @Subscribe
        public void onEvent(PingFinishedEvent event) {
            events++;
        }
    }

    @Test
    public void cacheActionPingsStoredServersSavesListsAndStops() throws Exception {
        // Stores the config in the form the service reads, encrypted with DesCipher, and stamps
        // the cache with the current time.
        SpUtils.getDefaultInstance().putString("pref_encode_server_response_key_6", DesCipher.encryptString(CONFIG));
        SpUtils.getDefaultInstance().putLong("pref_encode_response_cache_time_key_6", System.currentTimeMillis());
        ConfigManager.getInstance().setAutoSelect(false);
        ConfigManager.getInstance().setServerLocked(false);
        PingListener listener = new PingListener();
        EventBus.getDefault().register(listener);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadDataService.class)
                .setAction("free.proxy.vpninfinite.action.refresh_data_use_cache");
        LoadDataService service = Robolectric.buildService(LoadDataService.class, intent).create().startCommand(0, 1).get();
        // Right after the start command the service already reports isAutoOrManual as true; it
        // turns false once pinging ends, as asserted below.
        assertTrue(ConfigManager.getInstance().isAutoOrManual());
        long deadline = System.currentTimeMillis() + 12000;
        // Waits at most 12 s, idling the main looper so that work posted to it runs.
        while (listener.events == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EventBus.getDefault().unregister(listener);

        // Exactly one PingFinishedEvent arrives for the whole refresh.
        assertEquals(1, listener.events);
        assertFalse(ConfigManager.getInstance().isAutoOrManual());
        assertTrue(shadowOf(service).isStoppedBySelf());
        List<ServerBean> servers = ConfigManager.getInstance().getServerList();
        assertEquals(2, servers.size());
        long fastest = Long.MAX_VALUE;
        for (ServerBean server : servers) {
            // Each ping is below 1000 and carries a timestamp, so each stale 5000 was replaced by
            // a fresh measurement.
            assertTrue(server.getPingTime() < 1000);
            assertTrue(server.getPingTimestamp() > 0);
            fastest = Math.min(fastest, server.getPingTime());
        }
        assertEquals(1, ConfigManager.getInstance().getVipServerList2().size());
        assertTrue(ConfigManager.getInstance().getVipServerList2().get(0).getPingTime() < 1000);
        // The fastest free server becomes the current (auto) server, the VIP one the VIP server.
        assertEquals(fastest, ConfigManager.getInstance().getCurrentServer().getPingTime());
        assertEquals("127.0.0.4", ConfigManager.getInstance().getVipCurrentServer().getHost());
        // The free server list was also written to preferences.
        assertFalse(SpUtils.getDefaultInstance().getString("pref_server_list_key_6").isEmpty());
    }

    @Test
    public void pingWorkNeverHangs() throws Exception {
        // A command writing more than a pipe holds, on both outputs.
        ShellUtils.CommandResult[] result = new ShellUtils.CommandResult[1];
        // Each seq writes 100000 lines, far more than a pipe buffers, so reading one stream to its
        // end before the other would leave the child blocked on the unread one.
        Thread shell = new Thread(() -> result[0] = ShellUtils.exec("seq 1 100000; seq 1 100000 >&2", false));
        shell.setDaemon(true);
        shell.start();
        // Runs exec on a daemon thread with a 10 s join, so a hang fails the assertion instead of
        // blocking the whole test run.
        shell.join(10000);
        assertFalse(shell.isAlive());
        assertEquals(0, result[0].exitCode);
        // The last line carries no trailing newline, so the output ends with a newline followed by
        // 100000 and nothing after it.
        assertTrue(result[0].output.startsWith("1\n2\n") && result[0].output.endsWith("\n100000"));
        assertTrue(result[0].errorOutput.endsWith("\n100000"));

        // A dispatch waiting for a free ping thread ends when pinging is shut down.
        LoadDataService service = Robolectric.buildService(LoadDataService.class).create().get();
        // The pool has one thread and a queue with no capacity, so while the only worker sleeps,
        // any further execute is handed to RejectedPolicy.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
                new SynchronousQueue<>(), service.new RejectedPolicy());
        pool.execute(() -> {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException ignored) {
            }
        });
        Thread dispatch = new Thread(() -> pool.execute(() -> {
        }));
        dispatch.setDaemon(true);
        dispatch.start();
        Thread.sleep(300);
        // The thread is still alive after 300 ms, so the policy waits. Running the empty task on
        // the caller, discarding it or throwing would each have ended the thread at once.
        assertTrue(dispatch.isAlive());
        // shutdownNow interrupts the sleeping worker and shuts the pool down, which must release
        // the waiting dispatch within 5 s.
        pool.shutdownNow();
        dispatch.join(5000);
        assertFalse(dispatch.isAlive());
    }
}
