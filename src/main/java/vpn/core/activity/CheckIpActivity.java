/*
 * Shows public IP details from the ip-api.com service: flag, country, city, coordinates and ISP.
 * loadIpInfo picks the lookup. When the launching intent says the VPN is connected, it posts the
 * current server's host to the batch endpoint; otherwise it asks the single endpoint about the
 * caller's own address. Both replies go through updateIpInfo to displayIpInfo, and both failures
 * go through showError to displayError. The requests share the "get_ip" tag, so onDestroy can
 * cancel either one.
 */
package vpn.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FlagResources;

import vpn.core.model.QueryObj;

public class CheckIpActivity extends AppCompatActivity {
    /**
     * Maps a country code to a flag drawable; it is set in onCreate before any request starts.
     */
    private FlagResources flagProvider;
    private String currentIp = "";

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.iv_country)
    public AppCompatImageView ivCountry;
    @BindView(R.id.tv_ip_adress)
    public TextView tvIpAdress;
    @BindView(R.id.tv_country)
    public TextView tvCountry;
    @BindView(R.id.tv_city)
    public TextView tvCity;
    @BindView(R.id.tv_lat)
    public TextView tvLat;
    @BindView(R.id.tv_lon)
    public TextView tvLon;
    @BindView(R.id.tv_isp)
    public TextView tvIsp;
    @BindView(R.id.tv_title_toolbar)
    public TextView tvTitleToolbar;
    @BindView(R.id.view_progress_bar)
    public RelativeLayout viewProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ip);
        ButterKnife.bind(this);
        initToolbar();

        flagProvider = FlagResources.getInstance();

        try {
            // The spinner is shown before the request goes out; displayIpInfo or displayError
            // hides it.
            viewProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadIpInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending lookup no longer reaches this screen.
        AndroidNetworking.cancel("get_ip");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    private void onNavigateBack(View v) {
        onBackPressed();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        getSupportActionBar().setTitle("");
        tvTitleToolbar.setText(getString(R.string.checkip_title));
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    private void loadIpInfo() {
        Intent intent = getIntent();
        // With no intent there is no connection flag, so the device's own address is looked up.
        if (intent == null) {
            fetchIpInfo();
            return;
        }

        // Defaults to false, so an intent without the extra gets the plain lookup.
        boolean isConnectedVpn = intent.getBooleanExtra("is_connected", false);
        if (isConnectedVpn) {

            ServerBean serverBean = ConfigManager.getInstance().getCurrentServer();

            // In VIP mode the VIP server replaces the normal one as the host to look up.
            if (ConfigManager.getInstance().isVipMode()) {
                serverBean = ConfigManager.getInstance().getVipCurrentServer();
            }
            // The server's host is looked up, so the screen describes the VPN server's location
            // rather than the device's own network.
            String host = serverBean.getHost();
            queryBatchIp(host);
        } else {
            fetchIpInfo();
        }
    }

    // Hàm này cập nhật lên giao diện cờ, ip, tên quốc gia, tên thành phố, lat, lon, isp
    @SuppressLint("SetTextI18n")
    private void displayIpInfo(JSONArray response, JSONObject singleResult) {
        // Accepts either a batch array, of which only element 0 is read, or a single object;
        // singleResult wins when non-null.
        try {
            JSONObject jsonObject;
            if (singleResult == null) {
                jsonObject = response.getJSONObject(0);
            } else {
                jsonObject = singleResult;
            }
            // The spinner is hidden before parsing. A missing key, as in a failed lookup, makes
            // getString throw, and the error is shown.
            viewProgressBar.setVisibility(View.GONE);

            // Country, city and ISP get the ": " prefix here, and lat and lon get it when set; the
            // IP is shown bare.
            String country = ": " + jsonObject.getString("country");
            String city = ": " + jsonObject.getString("city");
            String countryCode = jsonObject.getString("countryCode");
            String lat = jsonObject.getString("lat");
            String lon = jsonObject.getString("lon");
            String isp = ": " + jsonObject.getString("isp");
            String ip = jsonObject.getString("query");

            // The flag is chosen from the response's countryCode through flagProvider.
            ivCountry.setImageResource(flagProvider.getFlagResId(this, countryCode));
            tvIpAdress.setText(ip);
            tvCountry.setText(country);
            tvCity.setText(city);
            tvLat.setText(": " + lat);
            tvLon.setText(": " + lon);
            tvIsp.setText(isp);
        } catch (Exception e) {
            e.printStackTrace();
            displayError();
        }
    }


    private void displayError() {
        try {
            viewProgressBar.setVisibility(View.GONE);
            // Errors are written into the text fields only; the flag image keeps whatever it
            // showed before.
            tvIpAdress.setText("Error");
            tvCountry.setText("--");
            tvCity.setText("--");
            tvLat.setText("--");
            tvLon.setText("--");
            tvIsp.setText("--");
        } catch (Exception e) {
            // Any failure while showing the error is only logged.
            e.printStackTrace();
        }
    }

    private void fetchIpInfo() {
        // A GET with no query returns the details of the address the request comes from.
        AndroidNetworking.get("http://ip-api.com/json")
                .setTag("get_ip")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onError(ANError error) {
                        showError(CheckIpActivity.this);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        updateIpInfo(CheckIpActivity.this, null, response);
                    }
                });
    }

    /**
     * Static forwarders to the private instance methods; the request listeners call them with the
     * outer activity.
     */
    public static void showError(CheckIpActivity checkIpActivity) {
        checkIpActivity.displayError();
    }

    public static void updateIpInfo(CheckIpActivity checkIpActivity, JSONArray response, JSONObject singleResult) {
        checkIpActivity.displayIpInfo(response, singleResult);
    }

    /**
     * ip is the host value taken from the chosen server.
     */
    private void queryBatchIp(String ip) {
        QueryObj queryObj = new QueryObj();
        queryObj.query = ip;

        List<QueryObj> queries = new ArrayList<>();
        queries.add(queryObj);

        // The body is a one-element JSON array, so the reply array holds one result, which
        // displayIpInfo reads at index 0.
        String body = new Gson().toJson(queries);

        AndroidNetworking.post("http://ip-api.com/batch")
                .addStringBody(body)
                .setTag("get_ip")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {

                    // Network and HTTP failures go straight to the error display.
                    @Override
                    public void onError(ANError anError) {
                        showError(CheckIpActivity.this);
                    }

                    @Override
                    public void onResponse(JSONArray response) {
                        updateIpInfo(CheckIpActivity.this, response, null);
                    }
                });
    }
}
