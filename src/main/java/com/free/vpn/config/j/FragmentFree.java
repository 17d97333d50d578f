/*
 * Shows the free servers from ConfigManager grouped into one row per country, sorted by ping, in a
 * pull-to-refresh list with a "Fastest Location" header bound to the first country. Tapping a
 * country either picks its lowest-ping server at once when connected, or pings its sub-servers
 * through PingServer and selects in PingResultListener. Each selection leaves VIP mode, saves the
 * server, sets RESULT_OK and closes the Finishable host. A refresh starts LoadDataService plus a
 * one-second watchdog, and a PingFinishedEvent from EventBus rebuilds the list, adds or refreshes
 * the header and stops the spinner. listItemEntity is the shared state: it is passed to the
 * adapter and to ConfigManager.setFreeItems.
 */
package com.free.vpn.config.j;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateFragment;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.comparators.ServerSelector;
import com.free.allconnect.e.PingServer;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.service.LoadDataService;
import com.free.base.helper.util.ToastUtils;
import com.free.base.helper.util.Utils;
import com.free.vpn.config.Finishable;
import com.free.vpn.config.ServerListAdapter;
import com.free.vpn.license.LicenseChecker;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import androidx.recyclerview.widget.DefaultItemAnimator;
import org.greenrobot.eventbus.Subscribe;

public class FragmentFree extends BaseStateFragment implements SwipeRefreshLayout.OnRefreshListener, ServerListAdapter.ServerSelectionListener {
    private SwipeRefreshLayout hSwipeLayout;
    private RecyclerView recyclerView;
    private ServerListAdapter serverListAdapter;
    /**
     * Set in onAttach and cleared in onDetach, so it is null while detached; notifySelectionDone
     * checks for that before calling close().
     */
    private Finishable serverListener;
    /**
     * 加载服务器
     * 尝试次数
     */
    private int loadAttempts;
    /**
     * loadServerList fills this with CountryBean rows only, sorted so index 0 is the lowest ping.
     * It clears and refills this one list object in place rather than assigning a new one, because
     * the adapter and ConfigManager were handed this reference.
     */
    public List<MultiItemEntity> listItemEntity = new ArrayList<>();
    private boolean pingPending = false;
    /**
     * tvPing, radioButton and regionFlag are set by bindFastestItem. radioButton stays null until
     * the header exists, and refreshFastestItem and onEvent use that as the "no header yet" test.
     */
    public TextView tvPing;
    public ImageView radioButton;
    public ImageView regionFlag;

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new LoadTimeoutHandler();

    /**
     * Used only for pings started by onCountrySelected while not connected: onStart shows the
     * progress dialog, and onResult saves the chosen server and then refreshes the header.
     */
    public class PingResultListener implements PingServer.PingCallback {

        @Override
        public void onStart() {
            showPingingMessage();
        }

        @Override
        public void onResult(ServerBean server) {
            selectServer(server);
            refreshFastestItem();
        }
    }

    @Override
    public void onConnectStateChanged() {
    }

    // 加入header标题
    private void addFastestHeader() {
        Context context = getContext();
        if (context != null) {
            View view = View.inflate(context, R.layout.fastest_location_item, new FrameLayout(context));
            bindFastestItem(view);
            // The fastest-location row is added before the section header row, so it appears above
            // it.
            serverListAdapter.addHeaderView(view);
            serverListAdapter.addHeaderView(View.inflate(context, R.layout.server_item_header_view, new FrameLayout(context)));
        }
    }

    /**
     * Caches the header's views in fields and wires both the radio button and the title to select
     * listItemEntity.get(0). The closing refreshFastestItem call fills the ping text and flag, but
     * only when the list is non-empty.
     */
    private void bindFastestItem(View view) {
        tvPing = view.findViewById(R.id.item_fastest_ping_time);

        final TextView tvTitle = view.findViewById(R.id.item_fastest_country_name);
        tvTitle.setText("Fastest Location");

        radioButton = view.findViewById(R.id.item_fastest_radio_button);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFastestRadioClick(v);
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFastestNameClick(v);
            }
        });

        regionFlag = view.findViewById(R.id.item_fastest_regionFlag);

        refreshFastestItem();
    }

    /**
     * Selects the first country, which is the lowest-ping one after sorting, and clears the radio.
     * When connected, onCountrySelected's own refreshFastestItem call sets it again if the new
     * server is in that country.
     */
    public void onFastestRadioClick(View v) {
        CountryBean fastestCountry = (CountryBean) listItemEntity.get(0);
        onCountrySelected(fastestCountry);
        radioButton.setSelected(false);
    }

    public void onFastestNameClick(View v) {
        CountryBean fastestCountry = (CountryBean) listItemEntity.get(0);
        onCountrySelected(fastestCountry);
        radioButton.setSelected(false);
    }

    // 通知更新header状态
    private void refreshFastestItem() {
        // Nothing to refresh before the header is bound or while the list is empty.
        if (radioButton == null || listItemEntity.isEmpty()) {
            return;
        }
        ServerBean currentServer = null;
        // VIP mode keeps a separate current server, so the comparison uses whichever one is
        // active.
        if (ConfigManager.getInstance().isVipMode()) {
            currentServer = ConfigManager.getInstance().getVipCurrentServer();
        } else {
            currentServer = ConfigManager.getInstance().getCurrentServer();
        }
        // 判断当前连接国家是否为最快
        if (currentServer != null && ConfigManager.getInstance().isConnected() &&
                TextUtils.equals(currentServer.getCountryName(), ((CountryBean) listItemEntity.get(0)).getCountryName())) {
            // Marking the header selected also stores the first country as ConfigManager's
            // selected country and sets its refreshing flag true; the else branch sets the flag
            // false.
            radioButton.setSelected(true);
            ConfigManager.getInstance().setSelectedCountry((CountryBean) listItemEntity.get(0));
            ConfigManager.getInstance().setRefreshing(true);
        } else {
            radioButton.setSelected(false);
            ConfigManager.getInstance().setRefreshing(false);
        }

        // 刷新 Header 状态
        if (!listItemEntity.get(0).equals(null)) {
            if (tvPing != null && regionFlag != null) {
                // The country's ping time is the format argument of server_delay_time, so a
                // fastest country at 30 fills the string with 30.
                tvPing.setText(Utils.getApp().getString(R.string.server_delay_time, ((CountryBean) listItemEntity.get(0)).getPingTime()));
                ((CountryBean) listItemEntity.get(0)).inflateCountryFlag(regionFlag);
            }
        }
    }

    /**
     * 按国家名查找已加入的国家
     * @param name 国家名
     */
    private CountryBean findCountryByName(String name) {
        // Null or empty names match nothing, so in loadServerList each such server gets its own
        // new country row.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (int i = 0; i < listItemEntity.size(); i++) {
            // The cast holds because loadServerList adds only CountryBean objects to this list.
            CountryBean country = (CountryBean) listItemEntity.get(i);
            if (name.equals(country.getCountryName())) {
                return country;
            }
        }

        return null;
    }

    // 比较线路延时
    public static int compareByPing(MultiItemEntity e1, MultiItemEntity e2) {
        // Entries that aren't CountryBean compare as equal; Collections.sort is stable, so they
        // keep their relative order. For DE at 40 against US at 30 the result is 10, which sorts
        // US first.
        if (e1 instanceof CountryBean && e2 instanceof CountryBean) {
            return (int) (((CountryBean) e1).getPingTime() - ((CountryBean) e2).getPingTime());
        }
        return 0;
    }

    // 通知选择完成
    private void notifySelectionDone() {
        if (serverListener != null) {
            serverListener.close();
        }
    }

    // 选择服务器
    private void selectServer(ServerBean server) {
        // The progress dialog is dismissed before the null and isResumed checks, so it also closes
        // when no server comes back or the fragment is inactive.
        dismissProgress();
        if (server == null || !isResumed){
            return;
        }

        // Leaving VIP mode before saving means refreshFastestItem afterwards compares against
        // getCurrentServer.
        ConfigManager.getInstance().setVipMode(false);
        ConfigManager.getInstance().saveCurrentServer(server);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }
        notifySelectionDone();
    }

    private void loadServerList() {
        List<ServerBean> servers = ConfigManager.getInstance().getServerList();
        // A null list leaves the previous rows and the adapter untouched; an empty list clears all
        // rows and hands an empty list to ConfigManager.
        if (servers == null) {
            return;
        }
        listItemEntity.clear();

        // Servers are grouped by country name; a row reports its fastest server's ping
        // (CountryBean.getPingTime). For US at 80, DE at 40 and US at 30, the US row has ping 30
        // and two sub-items. After sorting the order is US, then DE.
        for (ServerBean item : servers) {
            CountryBean countryBean = findCountryByName(item.getCountryName());
            if (countryBean != null) {
                countryBean.addSubItem(item);
            } else {
                CountryBean country = new CountryBean();
                country.setCountry(item.getCountry());
                country.setCountryName(item.getCountryName());
                country.setPingTime(item.getPingTime());
                country.setLoad(item.getLoad());
                country.addSubItem(item);
                listItemEntity.add(country);
            }
        }

        // The sort puts the fastest country at index 0, which the header binding and both header
        // click handlers read.
        Collections.sort(listItemEntity, new Comparator<MultiItemEntity>() {
            @Override
            public int compare(MultiItemEntity p1, MultiItemEntity p2) {
                return compareByPing(p1, p2);
            }
        });

        if (serverListAdapter != null) {
            serverListAdapter.notifyDataSetChanged();
        }

        ConfigManager.getInstance().setFreeItems(listItemEntity);
    }

    @Override
    public void onCountrySelected(CountryBean country) {
        // While ConfigManager reports a ping in progress, the tap is refused with a toast and the
        // adapter is redrawn from unchanged data.
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
            return;
        }

        // Connected: choose from the stored ping times via ServerSelector.pickLowestPing. Not
        // connected: hand all sub-servers to PingServer and select in PingResultListener.onResult.
        if (ConfigManager.getInstance().isConnected()) {
            selectServer(ServerSelector.pickLowestPing(country));
            // 刷新 BtnView 状态
            refreshFastestItem();
        } else {
            PingServer ping = new PingServer(country.getSubItems());
            ping.setCallback(new PingResultListener());
            ping.startPing();
        }
    }

    @Override
    public void onServerSelected(ServerBean server) {
        // A direct server tap skips pinging and the progress dialog, but then saves and closes the
        // same way selectServer does, including leaving VIP mode.
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
            return;
        }

        ConfigManager.getInstance().setVipMode(false);
        ConfigManager.getInstance().saveCurrentServer(server);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }
        notifySelectionDone();
    }

    @Override
    public void onServiceReady() {
        boolean isVipMode = ConfigManager.getInstance().isVipMode();
        // Only when not connected: the spinner is shown, and a load starts unless VIP mode is on.
        if (!isConnected()) {
            if (isAdded() && hSwipeLayout != null) {
                hSwipeLayout.setRefreshing(true);
            }
            if (!isVipMode) {
                startLoading();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot be closed through Finishable.
        if (!(context instanceof Finishable)) {
            throw new RuntimeException(context.toString() + " must implement ServerFragmentListener");
        }
        serverListener = (Finishable) context;
    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_server_list, container, false);
        hSwipeLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        hSwipeLayout.setOnRefreshListener(this);

        // Set the adapter
        hSwipeLayout.setRefreshing(ConfigManager.getInstance().isAutoOrManual());
        recyclerView = rootView.findViewById(R.id.lv_server_list);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created over listItemEntity before loadServerList fills it;
        // loadServerList then calls notifyDataSetChanged.
        serverListAdapter = new ServerListAdapter(listItemEntity, false, false);
        serverListAdapter.setSelectionListener(this);
        recyclerView.setAdapter(serverListAdapter);

        LicenseChecker.verify();

        // 加载服务器数据
        loadServerList();
        // loadServerList must run first, because binding the header reads index 0. With no
        // countries the header is added later, by onEvent.
        if (listItemEntity != null && listItemEntity.size() > 0) {
            addFastestHeader();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        serverListener = null;
    }

    @Override
    public void onRefresh() {
        // When connected, restartLoading first calls connectVpn and then loads; otherwise the pull
        // only loads.
        if (isConnected()) {
            restartLoading();
        } else {
            startLoading();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        // Delivered on the main thread, and only between onStart and onStop while the fragment is
        // registered.
        loadServerList();
        // A view created while the list was empty gets its header once countries arrive.
        if (radioButton == null && !listItemEntity.isEmpty()) {
            addFastestHeader();
        }
        refreshFastestItem();
        if (hSwipeLayout != null && hSwipeLayout.isRefreshing()) {
            hSwipeLayout.setRefreshing(false);
        }
    }

    private void restartLoading() {
        hSwipeLayout.setRefreshing(false);
        connectVpn();
        hSwipeLayout.setRefreshing(true);
        startLoading();
    }

    private void startLoading() {
        // A refresh requested during a ping is refused with a toast, and the spinner is left as it
        // is.
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            return;
        }
        hSwipeLayout.setRefreshing(true);
        // The counter is reset and the first watchdog tick is posted with no delay. onEvent stops
        // the spinner, which ends the tick chain.
        loadAttempts = 0;
        loadHandler.sendEmptyMessageDelayed(0, 0);
        LoadDataService.startRefreshService(Utils.getApp());
    }

    public void refreshServers() {
        // A showing spinner means a load is already running, so a second refresh is refused with
        // the pinging toast.
        if (hSwipeLayout.isRefreshing()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            return;
        }

        if (isConnected()) {
            restartLoading();
        } else {
            startLoading();
        }
    }

    /**
     * Each tick increments loadAttempts and reposts itself 1000 ms later, but only while the
     * spinner shows. Ticks fall at 0 s, 1 s and so on, so the 25th tick, near 24 s, shows
     * load_error and hides the spinner. If onEvent hides the spinner first, the next tick ends the
     * chain without an error.
     */
    public class LoadTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadAttempts++;
                if (loadAttempts >= 25) {
                    ToastUtils.showShortToast(R.string.load_error);
                    if (hSwipeLayout != null) {
                        hSwipeLayout.setRefreshing(false);
                    }
                } else {
                    if (hSwipeLayout != null && hSwipeLayout.isRefreshing()) {
                        loadHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so PingFinishedEvents sent while the fragment is
        // stopped don't reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Paired with dismissProgress, which selectServer calls first.
     */
    private void showPingingMessage() {
        showProgress(R.string.server_pinging_msg);
    }
}
