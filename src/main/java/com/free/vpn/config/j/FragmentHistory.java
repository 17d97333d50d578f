/*
 * Shows the server list returned by ConfigManager.mergeDisplayItems and handles selection the way
 * the free list does, but it never loads or pings in the background. Pulling to refresh only
 * redraws the adapter and stops the spinner. Tapping a country either picks its lowest-ping server
 * at once when connected, or pings its sub-servers and selects in HistoryPingListener; tapping a
 * server selects it directly. Each selection leaves VIP mode, saves the server in ConfigManager,
 * sets RESULT_OK on the activity and closes through the Finishable host stored in onAttach.
 */
package com.free.vpn.config.j;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.free.base.helper.util.ToastUtils;
import com.free.vpn.config.Finishable;
import com.free.vpn.config.ServerListAdapter;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import androidx.recyclerview.widget.DefaultItemAnimator;
import org.greenrobot.eventbus.Subscribe;

public class FragmentHistory extends BaseStateFragment implements SwipeRefreshLayout.OnRefreshListener, ServerListAdapter.ServerSelectionListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private View rootView;
    private ServerListAdapter serverListAdapter;
    /**
     * Set in onAttach and cleared in onDetach; notifySelectionDone skips close() while it is null.
     */
    private Finishable serverListener;
    public List<MultiItemEntity> listItemEntity = new ArrayList<>();

    /**
     * onResult only selects, because this list has no fastest-location header to refresh.
     */
    public class HistoryPingListener implements PingServer.PingCallback {

        @Override
        public void onStart() {
            showPingingMessage();
        }

        @Override
        public void onResult(ServerBean server) {
            selectServer(server);
        }
    }

    @Override
    public void onConnectStateChanged() {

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
        // when the ping yields no server.
        dismissProgress();
        if (server == null || !isResumed){
            return;
        }
        // Leaving VIP mode before saving makes the saved server the one ConfigManager treats as
        // current.
        ConfigManager.getInstance().setVipMode(false);
        ConfigManager.getInstance().saveCurrentServer(server);
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
        }
        notifySelectionDone();
    }

    @Override
    public void onCountrySelected(CountryBean country) {
        // During a ping, taps are refused with a toast and the adapter is redrawn from unchanged
        // data.
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
            return;
        }

        if (ConfigManager.getInstance().isConnected()) {
            // If pickLowestPing yields null, selectServer only dismisses the dialog and returns.
            selectServer(ServerSelector.pickLowestPing(country));
        } else {
            // When not connected, a country with no sub-servers is ignored, so no ping starts and
            // no progress dialog appears.
            if (country.getSubItems().size() > 0) {
                PingServer ping = new PingServer(country.getSubItems());
                ping.setCallback(new HistoryPingListener());
                ping.startPing();
            }
        }
    }

    @Override
    public void onServerSelected(ServerBean server) {
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
            return;
        }

        // A direct server tap skips pinging and the dialog, but saves and closes the same way
        // selectServer does.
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
        ConfigManager.getInstance().isVipMode();
        isConnected();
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
        rootView = inflater.inflate(R.layout.fragment_server_list, container, false);
        swipeLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeLayout.setOnRefreshListener(this);

        // Set the adapter
        recyclerView = rootView.findViewById(R.id.lv_server_list);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // mergeDisplayItems is called once, when the view is created; onRefresh redraws that list
        // and does not call it again.
        serverListAdapter = new ServerListAdapter(ConfigManager.getInstance().mergeDisplayItems(), false, true);
        serverListAdapter.setSelectionListener(this);
        recyclerView.setAdapter(serverListAdapter);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        serverListener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
    }

    @Override
    public void onRefresh() {
        // A redraw only: nothing is loaded here, so the spinner is stopped at once.
        serverListAdapter.notifyDataSetChanged();
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void showPingingMessage() {
        // Paired with dismissProgress, which selectServer calls first.
        showProgress(R.string.server_pinging_msg);
    }
}
