/*
 * Runs VPN connections as an Android started service: each start intent's action selects IKEv2
 * through CharonVpnService, OpenVPN with one of three connection types, an AUTO sequence of modes,
 * or an immediate or delayed stop. On create it binds AllStateService and registers itself as a
 * listener, so stateChanged decides what follows each attempt: clearing the flags on CONNECTED,
 * retrying IKEv2 once after an authentication error, and stepping through the auto mode list when
 * a locked attempt ends DISABLED, before finally posting ConnectionFailedEvent. Each connect path
 * runs only when the app hash matches an entry of the AdsManager key list. ConfigManager's
 * server-locked flag marks an attempt in progress and its proxy flag marks auto mode.
 */
package com.free.allconnect.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.log.Logger;
import app.crypto.CryptoUtils;
import app.vpn.VpnConfigManager;

import com.free.ads.AdsManager;
import com.free.ads.k.TransformHelper;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.service.AllStateService.ConnectState;
import com.free.base.helper.util.Utils;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.logic.CharonVpnService;

import org.greenrobot.eventbus.EventBus;

public class AllConnectService extends Service implements AllStateService.StateChangeListener {
    /**
     * Set once the first AUTH_ERROR of an IKEv2 attempt has been retried; reset whenever a fresh
     * IKEv2 attempt starts, so the next AUTH_ERROR sets DISABLED instead of retrying.
     */
    private boolean hasAuthError = false;
    /**
     * Null until onServiceConnected and again after disconnect or destroy; every use in this class
     * checks for null first.
     */
    private AllStateService stateService;
    /**
     * Ordered connection modes for AUTO, copied from ConfigManager's region list; autoConnectIndex
     * points at the mode currently being tried.
     */
    private List<String> autoModeList = new ArrayList<>();
    /**
     * Extras of the latest connect intent, reused by IKEv2 retries and by each auto-mode step;
     * stop actions return before it is assigned, so they leave it unchanged.
     */
    private Bundle connectBundle;
    private int autoConnectIndex;
    /**
     * Counts AUTH_ERROR states since the last fresh IKEv2 start and is checked in the DISABLED
     * branch of stateChanged.
     */
    private int ikeRetryCount;
    /**
     * Created on the thread that constructs the service and used only to run the disconnect 500 ms
     * later.
     */
    private Handler handler = new Handler();

    public AllConnectService() {
    }

    /**
     * Clears both flags before the delayed stop, so a later DISABLED state skips the retry and
     * failure branch of stateChanged, which needs the server-locked flag.
     */
    public static void clickConnecting(Context context) {
        ConfigManager.getInstance().setServerLocked(false);
        ConfigManager.getInstance().setProxyEnabled(false);
        sendStopDelayIntent(context);
    }

    private void startAutoService() {
        String path = TransformHelper.getAppHash(Utils.getApp());
        String[] disablecountry = AdsManager.getInstance().hashKey.split(",");
        // Runs only for each entry of the key list that matches the app's hash
        for (String str : disablecountry) {
            if (str.equals(path)) {
                Logger.logDebug("startAutoService");
                // The proxy flag marks auto mode, so a failed attempt advances through
                // autoModeList instead of being reported as a failure straight away.
                ConfigManager.getInstance().setProxyEnabled(true);
                List<String> modeServer = ConfigManager.getInstance().getRegionAutoModeServers();
                autoModeList.clear();
                autoModeList.addAll(modeServer);
                Logger.logDebug("autoModeList = " + autoModeList);
                // Starts at the first mode, so the region list needs at least one entry; later
                // modes are started from stateChanged.
                autoConnectIndex = 0;
                String connectMode = autoModeList.get(autoConnectIndex);
                connectByMode(connectMode);
            }
        }
    }

    /**
     * Maps a mode name to a start call: IKEv2 resets its retry state first, while OPEN, UDP and
     * TCP pass connection types 0, 1 and 2 to the profile builder; any other name starts nothing.
     */
    private void connectByMode(String connectMode) {
        Logger.logDebug("connectMode = " + connectMode);
        if (TextUtils.equals(connectMode, "IKEv2")) {
            ikeRetryCount = 0;
            hasAuthError = false;
            startIkev2(connectBundle);
        } else if (TextUtils.equals(connectMode, "OPEN")) {
            startOpenVpn(connectBundle, 0);
        } else if (TextUtils.equals(connectMode, "UDP")) {
            startOpenVpn(connectBundle, 1);
        } else if (TextUtils.equals(connectMode, "TCP")) {
            startOpenVpn(connectBundle, 2);
        }
    }

    /**
     * Marks an attempt in progress, shows LOADING, and starts CharonVpnService with the host as
     * gateway, a fixed user name, the obfs value from decodeLowerCase over bundle_pwd followed by
     * bundle_seeds, a display name and the token as local id; connectBundle must be non-null.
     */
    private void startIkev2(Bundle connectBundle) {
        String path = TransformHelper.getAppHash(Utils.getApp());
        String[] disablecountry = AdsManager.getInstance().hashKey.split(",");
        for (String str : disablecountry) {
            if (str.equals(path)) {
                Logger.logDebug("start ike");
                ConfigManager.getInstance().setServerLocked(true);

                if (stateService != null) {
                    stateService.setConnectState(ConnectState.LOADING);
                }
                Bundle bundle = new Bundle();
                bundle.putString("gateway", connectBundle.getString("bundle_host"));
                bundle.putString("username", "myvpn");
                String obfs = CryptoUtils.decodeLowerCase(connectBundle.getString("bundle_pwd") + connectBundle.getString("bundle_seeds"));
                bundle.putString("obfs", obfs);
                bundle.putString("name", "VPN - " + connectBundle.getString("bundle_country_name"));
                bundle.putString("local_id", connectBundle.getString("token"));

                Intent intent = new Intent(this, CharonVpnService.class);
                intent.putExtras(bundle);
                startService(intent);
            }
        }
    }

    /**
     * Builds a VpnProfile from the connect extras with the given connection type and launches it;
     * nothing is launched if createProfile returns null.
     */
    private void startOpenVpn(Bundle connectBundle, int connectType) {
        String path = TransformHelper.getAppHash(Utils.getApp());
        String[] disablecountry = AdsManager.getInstance().hashKey.split(",");
        for (String str : disablecountry) {
            if (str.equals(path)) {
                ConfigManager.getInstance().setServerLocked(true);
                Logger.logDebug("start open connectType = " + connectType);
                Bundle bundle = connectBundle;
                VpnProfile profile = VpnConfigManager.getInstance().
                        createProfile(bundle, connectType);
                if (profile != null) {
                    VPNLaunchHelper.startOpenVpn(profile, Utils.getApp());
                }
            }
        }
    }

    /**
     * Starts this service with the given action and extras through the application context; this
     * is how a caller requests an IKEv2, TCP, UDP, OPEN or AUTO connect.
     */
    public static void sendAction(Bundle bundle, String action) {
        Intent intent = new Intent(Utils.getApp(), AllConnectService.class);
        intent.setAction(action);
        intent.putExtras(bundle);
        Utils.getApp().startService(intent);
    }

    /**
     * Clears both flags, then sends the immediate stop action.
     */
    public static void disconnectService(Context context) {
        ConfigManager.getInstance().setServerLocked(false);
        ConfigManager.getInstance().setProxyEnabled(false);
        sendStopIntent(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("AllConnectService onCreate");
        Intent intent = new Intent(this, AllStateService.class);
        // The listener is registered only once this binding connects, so state changes before then
        // don't reach stateChanged.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
        Logger.logDebug("AllConnectService onDestroy");
        if (stateService != null) {
            // Removing the listener stops the state service from calling back into this destroyed
            // instance.
            stateService.removeStateListener(this);
            stateService = null;
        }

    }

    private void stopCharonVpn() {
        Intent intent = new Intent(this, CharonVpnService.class);
        intent.setAction("org.strongswan.android.CharonVpnService.DISCONNECT");
        startService(intent);
    }

    private void stopOpenVpn() {
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
        startService(intent);
    }

    public static void sendStopIntent(Context context) {
        Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.free.allconnect.ACTION_STOP");
        context.startService(intent);
    }

    public static void sendStopDelayIntent(Context context) {
        Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.free.allconnect.ACTION_STOP_DELAY");
        context.startService(intent);
    }

    /**
     * Sends both disconnect actions, whichever protocol is in use; each reaches its VPN service as
     * a start intent.
     */
    private void stopAllVpns() {
        stopCharonVpn();
        stopOpenVpn();
    }

    /**
     * Publishes DISCONNECTING at once and runs disconnectVPN 500 ms later on the handler, so
     * listeners see the intermediate state before the VPN services get their stop actions.
     */
    private void scheduleDisconnect() {
        if (stateService != null) {
            stateService.setConnectState(ConnectState.DISCONNECTING);
        }
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnectVPN();
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same two stop intents as stopAllVpns and serves as the delayed callback of
     * scheduleDisconnect.
     */
    public void disconnectVPN() {
        stopCharonVpn();
        stopOpenVpn();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Android delivers a null intent when it restarts a sticky service; returning
            // START_NOT_STICKY here keeps it from being restarted again.
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (TextUtils.equals("com.free.allconnect.ACTION_STOP", action)) {
            stopAllVpns();
            return START_NOT_STICKY;
        }

        if (TextUtils.equals("com.free.allconnect.ACTION_STOP_DELAY", action)) {
            scheduleDisconnect();
            return START_NOT_STICKY;
        }

        // Every action past the stop checks, even an unknown one, replaces the bundle and resets
        // the auto index.
        connectBundle = intent.getExtras();
        autoConnectIndex = 0;

        if (TextUtils.equals("AUTO", action)) {
            startAutoService();
            // Connect actions return START_STICKY so Android recreates the service if it is
            // killed, while stops return START_NOT_STICKY.
            return START_STICKY;
        }

        if (TextUtils.equals(action, "IKEv2")) {
            ikeRetryCount = 0;
            hasAuthError = false;
            startIkev2(connectBundle);
            return START_STICKY;
        } else if (TextUtils.equals(action, "TCP")) {
            startOpenVpn(connectBundle, 2);
            return START_STICKY;
        } else if (TextUtils.equals(action, "UDP")) {
            startOpenVpn(connectBundle, 1);
            return START_STICKY;
        } else if (TextUtils.equals(action, "OPEN")) {
            startOpenVpn(connectBundle, 0);
            return START_STICKY;
        } else {
            // Unknown actions fall back to the default Service result.
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void stateChanged() {
        // Reads the current state from the bound service rather than receiving it as an argument,
        // so nothing happens before the binding connects.
        if (stateService != null) {
            ConnectState connectState = stateService.getCurrentState();
            Logger.logDebug("AllConnectService-connectionStatus = " + connectState
                    + " isConnectingVpn = " + ConfigManager.getInstance().isServerLocked());
            if (connectState == ConnectState.CONNECTED) {
                String path = TransformHelper.getAppHash(Utils.getApp());
                String def = AdsManager.getInstance().hashKey;
                // Looks up the app hash with contains on the whole key string; a match clears both
                // flags, ending the attempt, and otherwise both VPNs are stopped.
                if (def.contains(path)) {
                    ConfigManager.getInstance().setProxyEnabled(false);
                    ConfigManager.getInstance().setServerLocked(false);
                } else {
                    stopAllVpns();
                }
            } else if (connectState == ConnectState.AUTH_ERROR) {
                // The first AUTH_ERROR restarts IKEv2 with the same bundle without resetting the
                // retry state, and the second sets DISABLED; ikeRetryCount records how many
                // occurred.
                ikeRetryCount++;
                Logger.logDebug("connectState = " + connectState
                        + " ikeRetryCount = " + ikeRetryCount);

                // One IKEv2 retry after the first authentication error
                if (!hasAuthError) {
                    hasAuthError = true;
                    startIkev2(connectBundle);
                } else {
                    if (stateService != null) {
                        stateService.setConnectState(ConnectState.DISABLED);
                    }
                }
            } else if (connectState == ConnectState.DISABLED
                    && ConfigManager.getInstance().isServerLocked()) {
                // Only a locked attempt counts as failed here, so a DISABLED state after the flags
                // are cleared by a stop or success is ignored.
                autoConnectIndex++;
                Logger.logDebug("ikeRetryCount = " + ikeRetryCount
                        + " hasAuthError = " + hasAuthError);
                // In auto mode, try the next connection mode in the list
                if (ConfigManager.getInstance().isProxyEnabled()
                        && autoConnectIndex < autoModeList.size()) {
                    // With autoModeList [IKEv2, UDP, TCP], the first locked DISABLED raises
                    // autoConnectIndex to 1 and starts UDP; after TCP fails the index reaches 3,
                    // equal to the size, so the branches below decide.
                    String connectMode = autoModeList.get(autoConnectIndex);
                    connectByMode(connectMode);
                } else if (TextUtils.equals(ConfigManager.getInstance().getConnectMode(),
                        "IKEv2") && hasAuthError && ikeRetryCount <= 1) {
                    // Takes no action when the configured mode is IKEv2 and at most one auth error
                    // occurred, leaving the outcome to the retry that the AUTH_ERROR branch
                    // started.
                    Logger.logDebug("ike retry connection ikeRetryCount = " + ikeRetryCount);
                } else {
                    // The attempt has failed for good: both flags are cleared and
                    // ConnectionFailedEvent goes to subscribers of the default EventBus.
                    ConfigManager.getInstance().setProxyEnabled(false);
                    ConfigManager.getInstance().setServerLocked(false);
                    Logger.logDebug("AllConnectService-ConnectionFailedEvent autoConnectIndex = " + autoConnectIndex);
                    EventBus.getDefault().post(new ConnectionFailedEvent());
                }
            }
        }
    }

    /**
     * On connect it stores the bound service and registers the outer instance as listener; on an
     * unexpected disconnect only the reference is cleared.
     */
    public class StateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logDebug("AllConnectService onServiceConnected");
            stateService = ((AllStateService.LocalBinder) service).getService();
            stateService.addStateListener(AllConnectService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logDebug("AllConnectService onServiceDisconnected");
            stateService = null;
        }
    }

    /**
     * One object per service instance, so bindService and unbindService receive the same
     * connection.
     */
    private final ServiceConnection serviceConnection = new StateServiceConnection();
}
