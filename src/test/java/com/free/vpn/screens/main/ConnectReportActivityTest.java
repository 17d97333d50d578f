package com.free.vpn.screens.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.d.TrafficManager;
import com.free.allconnect.service.AllStateService;

import free.proxy.vpninfinite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectReportActivityTest {

    private static String text(ConnectReportActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportShowsServerConnectedTimeAndTraffic() {
        Application app = RuntimeEnvironment.getApplication();
        ServerBean server = new ServerBean();
        server.setCountry("FR");
        server.setCountryName("France");
        server.setAliaName("Paris");
        server.setHost("127.0.0.6");
        ConfigManager.getInstance().saveCurrentServer(server);
        ConfigManager.getInstance().setRemoteTraffic(System.currentTimeMillis() - (3600 + 2 * 60 + 3) * 1000L);

        AllStateService service = Robolectric.buildService(AllStateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AllStateService.class), service.onBind(new Intent()));

        ConnectReportActivity.launch(app, "action_stop", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ConnectReportActivity activity = Robolectric.buildActivity(ConnectReportActivity.class, intent).setup().get();

        assertEquals("Paris", text(activity, R.id.tv_country_name));
        assertEquals("127.0.0.6", text(activity, R.id.tv_server_ip));
        assertEquals(app.getString(R.string.connect_report_duration_detail, 1L, 2L, 3L),
                text(activity, R.id.tv_connect_time));
        assertEquals(app.getString(R.string.data_download, TrafficManager.getInstance().getRxTotalText()),
                text(activity, R.id.tv_data_download));
        assertEquals(app.getString(R.string.data_upload, TrafficManager.getInstance().getTxTotalText()),
                text(activity, R.id.tv_data_upload));
        // The ad stand-in never fills the slot.
        assertEquals(View.GONE, activity.findViewById(R.id.cardView).getVisibility());
    }
}
