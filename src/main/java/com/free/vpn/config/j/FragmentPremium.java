/*
 * Shows the premium server list grouped by country and sorted by ping, with a "Fastest Location"
 * header row, and turns the user's pick into the saved VIP server. loadCountries groups
 * ConfigManager's VIP servers into CountryBean entries in countryList, which the adapter displays;
 * each PingFinishedEvent reloads that list and rebinds the header. Picks from the adapter or
 * header pass through onServerSelected and onCountrySelected. When MainApplication's isPremium
 * flag is set, the server is saved at once; otherwise a reward dialog opens, and the pick is kept
 * in serverBean, countryBean and type so actionFromRewardSuccess can replay it once a rewarded
 * video pays out. Pull-to-refresh starts a load service plus a one-second retry handler that gives
 * up after a fixed number of ticks.
 */
package com.free.vpn.config.j;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.Logger;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateFragment;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.e.PingServer;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.comparators.ServerSelector;
import com.free.allconnect.service.LoadDataService;
import com.free.base.helper.util.Utils;
import com.free.base.helper.util.ToastUtils;
import com.free.vpn.config.Finishable;
import com.free.vpn.config.ServerListAdapter;
import com.free.vpn.license.LicenseChecker;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import androidx.recyclerview.widget.DefaultItemAnimator;
import unnamed.LoadingRewardDialog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.RewardDialog;
import org.greenrobot.eventbus.Subscribe;

import vpn.core.iap.activity.IapSubActivity;

public class FragmentPremium extends BaseStateFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        ServerListAdapter.ServerSelectionListener {

    /**
     * Handed to the adapter in onCreateView and refilled in place by loadCountries; every entry is
     * cast to CountryBean, and after sorting, index 0 is the lowest-ping country.
     */
    public List<MultiItemEntity> countryList = new ArrayList<>();
    /**
     * Set by bindFastestView; while it is null the header has not been added yet, which onEvent
     * uses to add it later.
     */
    public ImageView radioButton;
    public TextView pingTimeText;
    public ImageView regionFlag;
    private ServerListAdapter adapter;
    private Finishable listener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Reset to 0 by startLoading and counted up by RetryHandler on each tick.
     */
    private int retryCount;
    @SuppressLint("HandlerLeak")
    private Handler retryHandler = new RetryHandler();
    /**
     * serverBean, countryBean and type hold the pending pick for actionFromRewardSuccess: type 1
     * is a single server, 2 a country chosen while connected, 3 a country chosen while not
     * connected; type keeps its last value until another pick sets it.
     */
    private ServerBean serverBean;
    private CountryBean countryBean;
    private int type;
    private RewardDialog dialogViewRewarded;
    private LoadingRewardDialog dialogLoadingRewarded;
    /**
     * Set in onRewardedVideoAdRewarded and read then reset in onRewardedVideoAdClosed, so a video
     * closed without a reward replays nothing.
     */
    private boolean isUserEarnedReward;

    /**
     * The header reads countryList.get(0) while binding, so onCreateView and onEvent call this only
     * when the list is non-empty. The fastest row is added before the section header, which fixes
     * their order on screen.
     */
    private void addHeaderViews() {
        Context context = getContext();
        // With no context no header is added, radioButton stays null, and the next
        // PingFinishedEvent tries again.
        if (context == null) {
            return;
        }
        // Given a non-null root, View.inflate attaches the layout to the new FrameLayout and
        // returns that FrameLayout, so the header added is the wrapper; findViewById still reaches
        // the inner views.
        View fastestView = View.inflate(context, R.layout.fastest_location_item, new FrameLayout(context));
        bindFastestView(fastestView);
        adapter.addHeaderView(fastestView);
        adapter.addHeaderView(View.inflate(context, R.layout.server_item_header_view, new FrameLayout(context)));
    }

    /**
     * Linear search by exact country name; a null or empty name, or no match, returns null, and
     * loadCountries then creates a new country group.
     */
    private CountryBean findCountryByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (int i = 0; i < countryList.size(); i++) {
            CountryBean country = (CountryBean) countryList.get(i);
            if (name.equals(country.getCountryName())) {
                return country;
            }
        }
        return null;
    }

    private void bindFastestView(View fastestView) {
        pingTimeText = fastestView.findViewById(R.id.item_fastest_ping_time);
        // This label is made visible on every fastest row built here, since this list shows only
        // premium servers.
        View label = fastestView.findViewById(R.id.freeLabel_vip);
        label.setVisibility(View.VISIBLE);
        TextView countryNameText = fastestView.findViewById(R.id.item_fastest_country_name);
        countryNameText.setText("Fastest Location");
        radioButton = fastestView.findViewById(R.id.item_fastest_radio_button);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioClick(v);
            }
        });

        // The radio button and the name text both select country 0, which gives the row two tap
        // targets with the same result.
        countryNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFastestClick(v);
            }
        });

        regionFlag = fastestView.findViewById(R.id.item_fastest_regionFlag);
        //binding
        updateFastestInfo();
    }

    /**
     * Index 0 is the lowest-ping country once loadCountries has sorted the list, so this picks the
     * "fastest" one.
     */
    public void onRadioClick(View view) {
        onCountrySelected((CountryBean) this.countryList.get(0));
    }

    public void onFastestClick(View view) {
        onCountrySelected((CountryBean) this.countryList.get(0));
    }

    /**
     * Sorts ascending by ping: first 40 and second 120 give (int)(40 - 120) = -80, so the 40 ms
     * country comes first. Any pair that is not two CountryBean objects compares as equal.
     */
    public static int compareByPing(MultiItemEntity left, MultiItemEntity right) {
        if (left instanceof CountryBean && right instanceof CountryBean) {
            CountryBean first = (CountryBean) left;
            CountryBean second = (CountryBean) right;
            return (int) (first.getPingTime() - second.getPingTime());
        }
        return 0;
    }

    /**
     * The radio is marked when the saved current server belongs to the first, fastest country.
     * Nothing is done before the header is bound or while the list is empty.
     */
    private void updateFastestInfo() {
        if (radioButton == null || countryList.isEmpty()) {
            return;
        }
        ServerBean currentServer = ConfigManager.getInstance().getCurrentServer();
        // TextUtils.equals treats two null names as equal, so a saved server and a first country
        // that both lack a name still mark the radio.
        if (currentServer != null
                && TextUtils.equals(currentServer.getCountryName(),
                ((CountryBean) this.countryList.get(0)).getCountryName())) {
            radioButton.setSelected(true);
        } else {
            radioButton.setSelected(false);
        }
        if (!this.countryList.get(0).equals(null)
                && this.pingTimeText != null && this.regionFlag != null) {
            // The ping is formatted through the server_delay_time string resource, and the flag is
            // drawn from the first country.
            this.pingTimeText.setText(Utils.getApp().getString(R.string.server_delay_time
                    , ((CountryBean) this.countryList.get(0)).getPingTime()));
            ((CountryBean) this.countryList.get(0)).inflateCountryFlag(this.regionFlag);
        }
    }


    /**
     * The listener is the host activity, checked in onAttach; it is nulled in onDetach, so after
     * that this does nothing.
     */
    private void notifyListenerSelected() {
        if (this.listener != null) {
            this.listener.close();
        }
    }


    /**
     * Progress is hidden first, so it clears even when no server was found or the fragment is no
     * longer resumed.
     */
    private void applyServerSelection(ServerBean bean) {
        dismissProgress();
        // isResumed comes from the base class; a ping result that arrives after the user has left
        // the screen saves nothing.
        if (bean != null && this.isResumed) {
            // VIP mode is switched on before the server is saved, then RESULT_OK is set and the
            // host is asked to close.
            ConfigManager.getInstance().setVipMode(true);
            ConfigManager.getInstance().saveVipCurrentServer(bean);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
            notifyListenerSelected();
        }
    }

    /**
     * A null server list leaves countryList as it was. The first server of each country sets that
     * group's ping and load; later servers only add sub-items. Example: A(US, 80), B(DE, 30),
     * C(US, 20) give US at 80 with A and C, and DE at 30 with B; sorting then puts DE first.
     */
    private void loadCountries() {
        List<ServerBean> vipServerList = ConfigManager.getInstance().getVipServerList2();
        if (vipServerList != null) {
            countryList.clear();
            for (final ServerBean vipServer : vipServerList) {
                CountryBean country = findCountryByName(vipServer.getCountryName());
                // Each server is flagged premium, whether it starts a new group or joins an
                // existing one.
                vipServer.setPremium(true);
                if (country != null) {
                    country.addSubItem(vipServer);
                } else {
                    country = new CountryBean();
                    country.setCountry(vipServer.getCountry());
                    country.setCountryName(vipServer.getCountryName());
                    country.setPingTime(vipServer.getPingTime());
                    country.setLoad(vipServer.getLoad());
                    country.addSubItem(vipServer);
                    country.setPremium(true);
                    countryList.add(country);
                }
            }
            Logger.logDebug("vipCountryList = " + countryList);
            Logger.logDebug("vipServerList = " + vipServerList);
            // The sort runs after grouping, because a group's ping is fixed by its first server.
            Collections.sort(countryList, new Comparator<MultiItemEntity>() {
                @Override
                public int compare(MultiItemEntity o1, MultiItemEntity o2) {
                    return compareByPing(o1, o2);
                }
            });
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            // The sorted grouped list is passed to ConfigManager after the adapter has been told
            // to redraw.
            ConfigManager.getInstance().setPremiumItems(countryList);
        }
    }

    /**
     * use to fetch data
     */
    private void startLoading() {
        // While isAutoOrManual() is true, only a toast appears; the spinner and retry state stay
        // as they are.
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            return;
        }
        this.swipeRefreshLayout.setRefreshing(true);
        // The count is reset before the first message is sent with no delay, so the first tick
        // brings it to 1.
        this.retryCount = 0;
        this.retryHandler.sendEmptyMessageDelayed(0, 0);
        LoadDataService.startRefreshService(Utils.getApp());
    }

    private void restartLoading() {
        // The spinner is turned off and back on around connectVpn, and startLoading then sets it
        // refreshing again and restarts the retry loop.
        this.swipeRefreshLayout.setRefreshing(false);
        connectVpn();
        this.swipeRefreshLayout.setRefreshing(true);
        startLoading();
    }

    /**
     * A spinner that is already running counts as a load in progress, so a second request gets
     * only a toast.
     */
    public void refreshServers() {
        if (this.swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShortToast(R.string.server_pinging);
        } else if (isConnected()) {
            restartLoading();
        } else {
            startLoading();
        }
    }


    @Override
    public void onServiceReady() {
        // The spinner is shown whenever the fragment is added and not connected, but loading
        // starts only in VIP mode.
        boolean isVip = ConfigManager.getInstance().isVipMode();
        if (!isConnected()) {
            if (isAdded() && this.swipeRefreshLayout != null) {
                this.swipeRefreshLayout.setRefreshing(true);
            }
            if (isVip) {
                startLoading();
            }
        }
    }

    private void showPingingMessage() {
        showProgress(R.string.server_pinging_msg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Finishable; any other host throws here, at attach time.
        if (context instanceof Finishable) {
            this.listener = (Finishable) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement ServerFragmentListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_list, container, false);
        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts in the state that isAutoOrManual() reports.
        this.swipeRefreshLayout.setRefreshing(ConfigManager.getInstance().isAutoOrManual());
        this.recyclerView = view.findViewById(R.id.lv_server_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created before loadCountries, so that method's notifyDataSetChanged
        // reaches it.
        this.adapter = new ServerListAdapter(this.countryList, true, false);
        this.adapter.setSelectionListener(this);
        this.recyclerView.setAdapter(this.adapter);
        //loading data
        LicenseChecker.verify();
        loadCountries();
        // The header needs country 0, so it is added only when loading gave at least one country.
        if (this.countryList != null && this.countryList.size() > 0) {
            addHeaderViews();
        }
        // Registered on each new view; onDestroyView clears it.
        rewardListener();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        loadCountries();
        // A view created while the list was empty gets its header once countries arrive.
        if (radioButton == null && !countryList.isEmpty()) {
            addHeaderViews();
        }
        updateFastestInfo();
        // A finished ping ends the spinner, which also ends RetryHandler's loop on its next tick.
        if (this.swipeRefreshLayout != null && this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading dialog is closed so it does not stay on screen while the fragment is paused.
        if (dialogLoadingRewarded != null)
            dialogLoadingRewarded.dismissDialog();
    }

    /**
     * The swipe gesture itself shows the spinner, so unlike refreshServers there is no busy check
     * here.
     */
    @Override
    public void onRefresh() {
        if (isConnected()) {
            restartLoading();
        } else {
            startLoading();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // register and unregister are paired on start and stop so that each runs once per visible
        // period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The rewarded-video listener registered in onCreateView is global to the SDK; it is cleared
     * with the view, so it no longer reaches this fragment and its dialogs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IronSource.setRewardedVideoListener(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialogRewardAds();
    }

    /**
     * Both dialogs are built with the current activity. Until they exist, onSelectionCleared's
     * null check skips showing anything.
     */
    private void initDialogRewardAds() {
        dialogViewRewarded = new RewardDialog(getActivity(), new RewardDialog.ClickListener() {
            @Override
            public void onClickRewarded() {
                // The loading dialog is shown first; it is closed from onRewardedVideoAdClosed or
                // onRewardedVideoAdShowFailed.
                dialogLoadingRewarded.showDialog();
                loadAdsReward();
            }

            @Override
            public void onClickPremium() {
                // Opens the subscription screen in place of watching a video.
                startActivity(new Intent(getActivity(), IapSubActivity.class));
            }
        });
        dialogLoadingRewarded = new LoadingRewardDialog(getActivity(), new LoadingRewardDialog.DismissCallback() {
            @Override
            public void onDismiss() {

            }
        });
    }

    private void loadAdsReward() {
        // Calls the SDK's rewarded video directly; a failure to show comes back through
        // onRewardedVideoAdShowFailed.
        IronSource.showRewardedVideo();
    }

    /**
     * Replays the pick that opened the reward dialog. Type 1 saves the server without
     * applyServerSelection's isResumed check; type 2 goes through it; type 3 pings the stored
     * country's servers first. Any other type value does nothing.
     */
    private void actionFromRewardSuccess() {
        switch (type) {
            case 1:
                ConfigManager.getInstance().setVipMode(true);
                ConfigManager.getInstance().saveVipCurrentServer(serverBean);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                }
                notifyListenerSelected();
                break;
            case 2:
                applyServerSelection(serverBean);
                break;
            case 3:
                // countryBean was stored by onCountrySelected when type was set to 3.
                PingServer ping = new PingServer(countryBean.getSubItems());
                ping.setCallback(new PingServer.PingCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(ServerBean result) {
                        applyServerSelection(result);
                        updateFastestInfo();
                    }
                });
                ping.startPing();
                break;
        }
    }

    /* Reward ads*/
    private void rewardListener() {
        // The SDK calls onRewardedVideoAdRewarded before onRewardedVideoAdClosed, and the pick is
        // replayed only when both have happened.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (dialogLoadingRewarded.isDialogShowing())
                    dialogLoadingRewarded.dismissDialog();
                if (isUserEarnedReward) {
                    isUserEarnedReward = false;
                    // The replay runs 300 ms after the close callback, on the looper of the thread
                    // that delivered that callback.
                    Handler handler = new Handler(Looper.myLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionFromRewardSuccess();
                        }
                    }, 300);
                }
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
            }

            @Override
            public void onRewardedVideoAdStarted() {
            }

            @Override
            public void onRewardedVideoAdEnded() {

            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                isUserEarnedReward = true;
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                // Without a video to show, the loading dialog is closed and the pending pick stays
                // unused.
                Toast.makeText(getContext(), "No Ads!", Toast.LENGTH_SHORT).show();
                if (dialogLoadingRewarded != null) {
                    dialogLoadingRewarded.dismissDialog();
                }
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
            }
        });
    }

    @Override
    public void onServerSelected(ServerBean server) {
        // The server and type are recorded before any branch, so a later reward can replay this
        // pick.
        serverBean = server;
        type = 1;
        // While isAutoOrManual() is true, the pick is refused and the list is redrawn.
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            adapter.notifyDataSetChanged();
        } else if (MainApplication.getInstance().isPremium) {
            ConfigManager.getInstance().setVipMode(true);
            ConfigManager.getInstance().saveVipCurrentServer(server);
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
            }
            notifyListenerSelected();
        } else {
            onSelectionCleared();
        }
    }

    @Override
    public void onCountrySelected(CountryBean country) {
        countryBean = country;
        if (ConfigManager.getInstance().isAutoOrManual()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            adapter.notifyDataSetChanged();
        } else if (ConfigManager.getInstance().isConnected()) {
            // While connected, no new ping is run; the server comes from
            // ServerSelector.pickLowestPing and becomes the pending type 2 pick.
            ServerBean server = ServerSelector.pickLowestPing(country);
            serverBean = server;
            type = 2;
            if (MainApplication.getInstance().isPremium) {
                applyServerSelection(server);
            } else {
                onSelectionCleared();
            }
        } else {
            // While not connected, the country's servers are pinged afresh; a null result only
            // hides progress in applyServerSelection.
            if (MainApplication.getInstance().isPremium) {
                PingServer ping = new PingServer(country.getSubItems());
                ping.setCallback(new PingServer.PingCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(ServerBean result) {
                        applyServerSelection(result);
                        updateFastestInfo();
                    }
                });
                ping.startPing();
            } else {
                // Type 3 is set only in this non-premium branch, and actionFromRewardSuccess reads
                // countryBean for it.
                type = 3;
                onSelectionCleared();
            }
        }
    }

    @Override
    public void onConnectStateChanged() {

    }

    @Override
    public void onSelectionCleared() {
        // The dialog is shown only once it has been built, and is not shown again while already
        // open.
        if (dialogViewRewarded != null && !dialogViewRewarded.isDialogShowing()) {
            dialogViewRewarded.showDialog();
        }
    }

    /**
     * Polls once a second after startLoading sends the first message with no delay. It reschedules
     * only while swipeRefreshLayout.isRefreshing() holds, and gives up at the 25th message, about 24 seconds
     * after the start, showing a load error and clearing the spinner.
     */
    public class RetryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; other values are ignored.
            if (msg.what == 0) {
                FragmentPremium.this.retryCount++;
                if (FragmentPremium.this.retryCount >= 25) {
                    ToastUtils.showShortToast(R.string.load_error);
                    if (FragmentPremium.this.swipeRefreshLayout != null) {
                        FragmentPremium.this.swipeRefreshLayout.setRefreshing(false);
                    }
                } else if (FragmentPremium.this.swipeRefreshLayout != null && FragmentPremium.this.swipeRefreshLayout.isRefreshing()) {
                    FragmentPremium.this.retryHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }
}
