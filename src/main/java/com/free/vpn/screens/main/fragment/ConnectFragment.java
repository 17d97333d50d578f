/*
 * Runs the main VPN connect screen. It shows the connection state held by the base state fragment
 * on the connect button, the progress ring and the labels, and turns taps into connect, stop or
 * disconnect requests. A connect tap goes to connectVPN, which asks the system for VPN consent
 * under request code 2000. The result reaches onActivityResult, and serverChange then picks the
 * regular or VIP server, either at once or after the bound LoadDataService finishes loading, and
 * changeServer packs it into a Bundle for AllConnectService. State changes arrive as EventBus
 * events and go through updateUI, which opens the success screen once per connection, after an
 * interstitial when one is ready.
 */
package com.free.vpn.screens.main.fragment;

import static com.free.allconnect.service.AllStateService.ConnectState.DISABLED;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import at.markushi.ui.CircleButton;

import com.airbnb.lottie.LottieAnimationView;
import com.free.ads.AdsManager;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.b.BaseStateFragment;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.ads.AdsLogger;
import com.free.base.helper.util.NetworkUtils;
import com.free.base.helper.util.Utils;
import com.free.vpn.config.ServerListTabActivity;
import com.free.vpn.license.LicenseChecker;
import com.free.vpn.screens.main.ConnectReportActivity;
import com.free.vpn.screens.main.MainActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import free.proxy.vpninfinite.R;
import free.vpnproxy.ultimate.vpninfinite.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConnectionNotifier;
import unnamed.DisconnectDialog;
import unnamed.PurchaseManager;
import unnamed.ShareUtils;

import vpn.config.NativeAdvanceView;
import vpn.core.activity.AppUsingVpnActivity;
import vpn.core.activity.ConnectSuccessActivity;
import vpn.core.iap.activity.IapSubActivity;
import vpn.core.view.CircularProgressView;
import vpn.core.view.CustomTextView;

/**
 * All clickable views share the one onClick below, which dispatches by view id. The host context
 * must implement OnConnectFragmentActionListener, or onAttach throws.
 */
public class ConnectFragment extends BaseStateFragment implements View.OnClickListener {

    /**
     * Posts the delayed second connect step after the server list returns with request code 2017.
     */
    private Handler handler = new Handler();

    /**
     * 首页开关按钮
     */
    private CircleButton btnConnect;

    private AppCompatImageView ivFlagServer;
    private TextView tvServerName;
    private ViewGroup viewPremium;

    private ViewGroup viewConnected;
    private NativeAdvanceView nativeAdvanceView;


    private DisconnectDialog dialogDisconnect;
    private ConnectionNotifier connectionNotifier;
    private boolean isAdsLoaded;
    private Animation animationBtnConnect;

    private CircularProgressView cirProgress;

    private AppCompatImageView ivStateConnect;
    private OnConnectFragmentActionListener listener;
    private CardView cardViewAds;
    /**
     * timer and timerTask are always set together in startTimer and cleared together in
     * destroyTimer, so checking both for null tells whether the pulse is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    private CustomTextView tvState;
    private LoadDataService loadDataService;
    private LottieAnimationView animConnected;
    /**
     * Set in onPause and cleared in onResume. While true, timer ticks skip the pulse and
     * showConnectReport opens nothing.
     */
    private boolean isPause;
    /**
     * True once a CONNECTED update has been handled for the current connection. Only updateUI
     * resets it, on DISABLED.
     */
    private boolean reported;

    /**
     * errorId is a string resource. The toast is skipped when the fragment is no longer added,
     * because getContext could then be null.
     */
    private void showVpnNotSupported(int errorId) {
        if (isAdded()) {
            Toast.makeText(getContext(), errorId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The VIP server replaces the regular one in VIP mode. The label always gets the fixed
     * fastest-location text, not the server's own name, and only the flag follows the server. A
     * null server leaves both views as they were, and any exception is printed and dropped. This
     * runs on resume and on each PingFinishedEvent.
     */
    private void updateServerInfo() {
        try {

            ServerBean serverBean = ConfigManager.getInstance().getCurrentServer();

            if (ConfigManager.getInstance().isVipMode()) {
                serverBean = ConfigManager.getInstance().getVipCurrentServer();
            }
            if (serverBean != null) {
                tvServerName.setText(getText(R.string.activity_label_fastest_location));
                serverBean.inflateCountryFlag(ivFlagServer);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public entry used by serverChange and its load listeners. It only forwards to changeServer.
     */
    public void updateServer(ServerBean serverBean) {
        System.out.println("==>check: update server");

        changeServer(serverBean);
    }

    /**
     * Copies the server's host, seeds, password and country into fixed bundle keys, adds the
     * configured TCP and UDP port lists, and hands the bundle to AllConnectService with the
     * configured connect mode. A null server passes DISABLED to clickSelectingVPN and shows a
     * toast only while the fragment is attached.
     */
    private void changeServer(ServerBean bean) {
        if (bean != null) {
            Bundle b = new Bundle();
            b.putString("bundle_host", bean.getHost());
            b.putString("bundle_seeds", bean.getSeeds());
            b.putString("bundle_pwd", bean.getPassword());
            b.putString("bundle_country_code", bean.getCountry());
            b.putString("bundle_country_name", bean.getCountryName());

            // putIntegerArrayList takes an ArrayList, so each list from ConfigManager is copied
            // into one.
            List<Integer> tcpPorts = ConfigManager.getInstance().getTcpPorts();
            b.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(tcpPorts));

            List<Integer> udpPorts = ConfigManager.getInstance().getUdpPorts();
            b.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(udpPorts));
            AllConnectService.sendAction(b,
                    ConfigManager.getInstance().getConnectMode());
            AdsLogger.logEvent("ClickConnectStart");
        } else {
            clickSelectingVPN(DISABLED);
            Activity activity = getActivity();
            if (isAdded() && activity != null) {
                Toast.makeText(activity, "Connect false", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Passes true so that attaching to a connection that is already up opens no report. The
     * isAdded check comes first because updateUI reads the context and the views.
     */
    @Override
    public void onServiceReady() {
        if (isAdded()) {
            updateUI(true);
        }
    }

    /**
     * Both request codes are started on the activity, not on this fragment, so the results arrive
     * here only if the host activity passes them on. connectVPN also calls this directly with code
     * 2000, RESULT_OK and null data when consent was already given, so data may be null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // VPN consent result. A grant goes on to serverChange, and a refusal passes DISABLED
            // to clickSelectingVPN.
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    serverChange();
                } else {
                    clickSelectingVPN(DISABLED);
                }
                break;
            // Server list result. Cancelling leaves the state unchanged. On RESULT_OK both
            // branches run connectVpn from the base at once and then, 300 ms later on the handler,
            // connectVPN, which starts the consent check again.
            case 2017:
                if (resultCode == Activity.RESULT_OK) {
                    if (!ConfigManager.getInstance().isVipMode()) {
                        connectVpn();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectVPN();
                            }
                        }, 300);
                    } else {
                        connectVpn();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectVPN();
                            }
                        }, 300);

                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both servers are read on entry, but the listener paths read them again when loading
     * finishes, so they use whatever is current at that moment. While loadDataService is not
     * bound, nothing happens and the state stays as it was. Each call in the isAutoOrManual path
     * adds another listener to the service.
     */
    private void serverChange() {
        ServerBean serverBean = ConfigManager.getInstance().getCurrentServer();
        ServerBean serverBeanVip = ConfigManager.getInstance().getVipCurrentServer();
        if (loadDataService != null) {
            try {
                if (!ConfigManager.getInstance().isVipMode()) {

                    if (ConfigManager.getInstance().isAutoOrManual()) {
                        loadDataService.addListener(new LoadDataService.DataLoadListener() {
                            @Override
                            public void onPingStart() {

                            }

                            @Override
                            public void onDataLoaded() {

                            }

                            @Override
                            public void onFinished() {
                                updateServer(ConfigManager.getInstance().getCurrentServer());
                            }

                            @Override
                            public void onRefreshStart() {

                            }
                        });

                        // LOADING is set while the service works, so the button shows the
                        // connecting look until onFinished calls updateServer.
                        if (stateService != null) {
                            stateService.setConnectState(AllStateService.ConnectState.LOADING);
                        }
                    } else {
                        updateServer(serverBean);
                    }
                } else {
                    if (ConfigManager.getInstance().isAutoOrManual()) {
                        loadDataService.addListener(new LoadDataService.DataLoadListener() {

                            @Override
                            public void onPingStart() {

                            }

                            @Override
                            public void onDataLoaded() {

                            }

                            @Override
                            public void onFinished() {
                                updateServer(ConfigManager.getInstance().getVipCurrentServer());
                            }

                            @Override
                            public void onRefreshStart() {

                            }
                        });

                        if (stateService != null) {
                            stateService.setConnectState(AllStateService.ConnectState.LOADING);
                        }
                    } else {
                        updateServer(serverBeanVip);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                Toast.makeText(getContext(), R.string.vpn_loading_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void clickChooseServer() {
        chooseServer();
    }

    /**
     * Results come back to onActivityResult as 2017. Nothing opens when the fragment has no
     * activity.
     */
    private void chooseServer() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ServerListTabActivity.class);
            activity.startActivityForResult(intent, 2017);
        }
    }


    /**
     * Choosing a server is refused with a tip while CONNECTING. The check-IP entry casts the host
     * to MainActivity, so it only works under that activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.view_select_server:
                if (connectState == AllStateService.ConnectState.CONNECTING) {
                    Toast.makeText(getContext(), R.string.refresh_server_tip, Toast.LENGTH_SHORT).show();
                } else {
                    clickChooseServer();
                }
                break;
            case R.id.view_check_ip:
                ((MainActivity) getActivity()).clickCheckIp();
                break;
            // The connect button first needs a network. Then DISABLED starts a connection,
            // CONNECTING goes to AllConnectService.clickConnecting, CONNECTED asks for
            // confirmation, and SELECTING passes DISABLED to clickSelectingVPN. LOADING, TESTING
            // and DISCONNECTING do nothing.
            case R.id.iv_connect:
                if (!ShareUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.toast_no_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (connectState == DISABLED) {
                    connectVPN();
                } else if (connectState == AllStateService.ConnectState.CONNECTING) {
                    AllConnectService.clickConnecting(getActivity());
                } else if (connectState == AllStateService.ConnectState.CONNECTED) {
                    // dialogDisconnect is created in onViewCreated, so the direct disconnect path
                    // runs only if a tap arrives before that.
                    if (dialogDisconnect != null) {
                        dialogDisconnect.showDialog();
                    } else {
                        disconnectVPN();
                    }
                } else if (connectState == AllStateService.ConnectState.SELECTING) {
                    clickSelectingVPN(DISABLED);
                }
                break;
            case R.id.tv_rate:
                ShareUtils.rateApp(getContext());
                break;
            case R.id.viewAppUsingVpn:
                startActivity(new Intent(getContext(), AppUsingVpnActivity.class));
                break;
            case R.id.viewPremium:
                startActivity(new Intent(getContext(), IapSubActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The license check runs before anything else. VpnService.prepare returns null once consent is
     * granted, and that case jumps straight to the code 2000 success path. If prepare itself
     * throws, the lockdown message is shown. If only launching the consent screen fails, the
     * not-supported message is shown. Both failures pass DISABLED to clickSelectingVPN first.
     */
    public void connectVPN() {
        LicenseChecker.verify();
        if (!NetworkUtils.isConnected()) {
            clickSelectingVPN(DISABLED);
            Toast.makeText(getContext(), R.string.no_available_network, Toast.LENGTH_SHORT).show();
            AdsLogger.logEvent("ClickConnectNoNetwork");
            return;
        }
        try {
            Intent consentIntent = VpnService.prepare(getActivity());

            if (consentIntent != null) {
                try {
                    getActivity().startActivityForResult(consentIntent, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    clickSelectingVPN(DISABLED);
                    showVpnNotSupported(R.string.vpn_not_supported);
                }
            } else {
                // Already prepared
                onActivityResult(2000, Activity.RESULT_OK, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            clickSelectingVPN(DISABLED);
            showVpnNotSupported(R.string.vpn_not_supported_during_lockdown);
        }
    }

    /**
     * The stop intent goes out through the application context, so it does not depend on the
     * fragment, and then disconnect shows the stop report, possibly after an ad.
     */
    public void disconnectVPN() {
        AllConnectService.sendStopIntent(Utils.getApp());
        disconnect();
    }


    /**
     * The listener is kept until onDetach. A host that does not implement the interface fails fast
     * with a RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnConnectFragmentActionListener) {
            listener = (OnConnectFragmentActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnConnectFragmentActionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        updateServerInfo();
    }

    /**
     * Every connection event refreshes the view from connectState with onInit false, so a new
     * CONNECTED state can open the report. The license check runs again once connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(ConnectionEvent event) {
        updateUI(false);
        if (isConnected()) {
            LicenseChecker.verify();
        }
    }

    /**
     * No toast is shown while the server is locked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionError(ConnectionFailedEvent event) {
        if (!ConfigManager.getInstance().isServerLocked()) {
            Toast.makeText(getContext(), "Connect False", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * loadDataService is non-null only between onServiceConnected and onServiceDisconnected, and
     * serverChange checks for null. The cast expects the LocalBinder that LoadDataService returns.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder binder) {
            LoadDataService.LocalBinder localBinder = (LoadDataService.LocalBinder) binder;
            loadDataService = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            loadDataService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Binding through the application context keeps the connection independent of the activity
        // instance. It is unbound in onDestroy, also when the service never connected.
        getActivity().getApplicationContext()
                .bindService(new Intent(getActivity(),
                                LoadDataService.class), serviceConnection,
                        Context.BIND_AUTO_CREATE);

        // The listener is set on the IronSource SDK globally. Both a closed interstitial and one
        // that failed to show lead to the success screen, which showConnectReport leaves to these
        // callbacks after starting an ad.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override

            public void onInterstitialAdShowSucceeded() {
            }

            @Override

            public void onInterstitialAdShowFailed(IronSourceError error) {
                startActivitySuccess();
            }

            @Override

            public void onInterstitialAdClicked() {
                //用户点击
            }

            @Override

            public void onInterstitialAdReady() {

            }

            @Override

            public void onInterstitialAdLoadFailed(IronSourceError error) {
                //加载产生错误

            }

            @Override

            public void onInterstitialAdOpened() {

            }

            @Override

            public void onInterstitialAdClosed() {
                startActivitySuccess();
            }
        });


    }

    /**
     * EventBus registration happens here and is undone in onDestroyView. That pairing matters
     * because greenrobot EventBus throws when a subscriber is registered twice, as would happen if
     * the view were recreated without unregistering.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.content_main_new,
                container,
                false);


        btnConnect = root.findViewById(R.id.iv_connect);
        cirProgress = root.findViewById(R.id.view_progress_bar);
        ivFlagServer = root.findViewById(R.id.iv_flag_server);
        tvServerName = root.findViewById(R.id.tv_server_name);
        ivStateConnect = root.findViewById(R.id.iv_state_connect);
        cardViewAds = root.findViewById(R.id.card_view_ads);
        viewPremium = root.findViewById(R.id.viewPremium);
        viewConnected = root.findViewById(R.id.viewConnected);
        animConnected = root.findViewById(R.id.animConnected);
        tvState = root.findViewById(R.id.tv_state);
        nativeAdvanceView = root.findViewById(R.id.nativeAdvanceView);

        btnConnect.setOnClickListener(this);
        root.findViewById(R.id.view_select_server).setOnClickListener(this);
        root.findViewById(R.id.view_check_ip).setOnClickListener(this);
        root.findViewById(R.id.viewAppUsingVpn).setOnClickListener(this);
        root.findViewById(R.id.tv_rate).setOnClickListener(this);
        root.findViewById(R.id.viewPremium).setOnClickListener(this);

        EventBus.getDefault().register(this);

        return root;
    }

    /**
     * initViews relies on cirProgress found in onCreateView. The confirmation dialog's disconnect
     * choice runs disconnectVPN.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        dialogDisconnect = new DisconnectDialog(getActivity());
        dialogDisconnect.setOnDisconnectListener(new DisconnectDialog.OnDisconnectClickListener() {
            @Override
            public void onClickDisconnect() {
                disconnectVPN();
            }
        });
        if (PurchaseManager.getInstance() != null) {
            PurchaseManager.getInstance().setAdsEnabled(false);
        }
    }

    /**
     * action and broadcast are not read here. While paused nothing opens. Otherwise, for a
     * non-premium user with an interstitial ready, showAds shows it and returns true, and the
     * success screen opens later from onInterstitialAdClosed or onInterstitialAdShowFailed.
     * Without an ad it opens at once.
     */
    private void showConnectReport(String action, boolean broadcast) {
        Context context = getContext();
        if (isPause) {
            return;
        }
        if (context != null) {
            if (showAds()) {
                return;
            }
            startActivitySuccess();
        }
    }

    /**
     * Premium users never get an interstitial. The return value is true only when one was actually
     * shown.
     */
    private boolean showAds() {
        if (MainApplication.getInstance().isPremium) {
            return false;
        }
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            return true;
        }
        return false;
    }

    /**
     * Fragment.startActivity throws when the fragment is not attached, which can happen when an ad
     * callback arrives late. Such exceptions are printed and dropped.
     */
    private void startActivitySuccess() {
        try {
            startActivity(new Intent(getActivity(), ConnectSuccessActivity.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the ring shown during the connecting states: thickness 6 with progress at 100.
     */
    private void initViews() {
        cirProgress.setThickness(6);
        cirProgress.setProgress(100);
    }

    /**
     * cancel stops the timer thread. Nulling both fields lets a later startTimer build a new
     * timer. Nothing happens unless both are set.
     */
    private void destroyTimer() {
        if (timer != null && timerTask != null) {
            timer.purge();
            timer.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Pulses the connect button after a 2 s delay, then every 4 s, on the main thread. Skipped
     * ticks while paused keep the animation from starting in the background. The timer and task
     * are created only when both are null, so repeated calls keep a single timer.
     */
    private void startTimer() {
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (isPause) {
                        return;
                    }
                    btnConnect.post(ConnectFragment.this::initAnimation);
                }
            };
            timer.scheduleAtFixedRate(timerTask, 2_000, 4_000);
        }
    }

    /**
     * onInit is true only from onServiceReady. That suppresses the success report and the success
     * event when the fragment attaches to a connection that is already up, and later updates of
     * that connection open no report either. A null state leaves the views untouched.
     * DISCONNECTING on a locked server also leaves the views as they are.
     */
    private void updateUI(boolean onInit) {
        if (connectState == null) {

        } else if (connectState == DISABLED) {
            reported = false;
            updateUINotConnect();
        } else if (connectState == AllStateService.ConnectState.CONNECTING) {
            updateUIConnecting();
        } else if (connectState == AllStateService.ConnectState.CONNECTED) {
            // This runs on every CONNECTED update, including the initial one from onServiceReady.
            ConfigManager.getInstance().addCurrentCountryItem();
            updateUIConnected();
            if (!onInit) {
                if (getContext() != null) {
                    if (!reported) {
                        // Only the first connected update of a connection opens the report; the
                        // flag is cleared when the state returns to disabled.
                        showConnectReport("action_start", true);
                    }
                    AdsLogger.logEvent("VpnConnectSuccess");
                }
            }
            reported = true;
        } else if (connectState == AllStateService.ConnectState.DISCONNECTING) {
            if (!ConfigManager.getInstance().isServerLocked()) {
                updateUIConnecting();
            }
        } else if (connectState == AllStateService.ConnectState.TESTING) {
            updateUIConnecting();
        } else if (connectState == AllStateService.ConnectState.SELECTING) {
            updateUIConnecting();
        } else {
            updateUIConnecting();
        }

    }

    /**
     * Starts the idle pulse, hides the ring and shows the state icon with the tap-to-connect text.
     * Exceptions are printed and dropped, for example when getContext is null after detaching.
     */
    private void updateUINotConnect() {
        try {
            startTimer();
            btnConnect.setEnabled(true);
            cirProgress.setVisibility(View.GONE);
            ivStateConnect.setVisibility(View.VISIBLE);

            viewConnected.setVisibility(View.GONE);
            animConnected.setVisibility(View.INVISIBLE);
            tvState.setText(R.string.op_tap_connect);
            tvState.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the pulse and swaps the state icon for the connected view and its Lottie animation.
     */
    private void updateUIConnected() {
        try {
            destroyTimer();
            btnConnect.setEnabled(true);
            cirProgress.setVisibility(View.GONE);
            ivStateConnect.setVisibility(View.GONE);

            viewConnected.setVisibility(View.VISIBLE);
            animConnected.setVisibility(View.VISIBLE);
            tvState.setText(R.string.state_connected);
            tvState.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The timer is stopped outside the try, so the pulse ends even if a view update below fails.
     */
    private void updateUIConnecting() {
        destroyTimer();
        try {
            // Stays tappable: onClick stops a CONNECTING attempt and resets SELECTING.
            btnConnect.setEnabled(true);
            cirProgress.setVisibility(View.VISIBLE);
            ivStateConnect.setVisibility(View.VISIBLE);

            viewConnected.setVisibility(View.GONE);
            animConnected.setVisibility(View.INVISIBLE);
            tvState.setText(R.string.state_connecting);
            tvState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_connecting));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The animation is loaded once and reused. Cancelling it first makes each four-second tick
     * restart it from the beginning. This is reached through btnConnect.post, so it runs on the UI
     * thread.
     */
    private void initAnimation() {
        if (this.animationBtnConnect != null) {
            this.animationBtnConnect.cancel();
        }
        if (this.animationBtnConnect == null) {
            this.animationBtnConnect =
                    AnimationUtils.loadAnimation(getContext(), R.anim.anim_btn_connect);
        }
        try {
            btnConnect.startAnimation(animationBtnConnect);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Left empty. The view follows state through the ConnectionEvent subscriber and onServiceReady
     * instead.
     */
    @Override
    public void onConnectStateChanged() {

    }


    /**
     * onAttach checks that the host implements this.
     */
    public interface OnConnectFragmentActionListener {
        void onConnectAction();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events stop reaching views that are
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService must be called on the same context that bound, which is why the
        // application context is used again here.
        getActivity().getApplicationContext()
                .unbindService(serviceConnection);
    }

    /**
     * onResume does not restart the pulse. It starts again the next time updateUINotConnect runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        destroyTimer();
    }

    /**
     * AdsManager.showAd returns true when it took over, and the stop report then opens from the
     * dismiss callback. Otherwise the report opens at once, so it opens once on either path.
     */
    private void disconnect() {
        if (AdsManager.getInstance().showAd(getActivity(), new AdsManager.OnAdsDismissListener() {
            @Override
            public void onDismisAds() {
                ConnectReportActivity.launch(getActivity(), "action_stop", true);
            }
        })) {
            return;
        }
        ConnectReportActivity.launch(getActivity(), "action_stop", true);
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    /**
     * Premium users get the premium entry and the ad card hidden. Nothing here makes them visible
     * again for other users.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        updateServerInfo();
        if (MainApplication.getInstance().isPremium) {
            if (viewPremium != null) {
                viewPremium.setVisibility(View.GONE);
            }
            if (cardViewAds != null) {
                cardViewAds.setVisibility(View.GONE);
            }
        }
    }
}
