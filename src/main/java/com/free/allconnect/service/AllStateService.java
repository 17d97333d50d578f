/*
 * Tracks the VPN connection state reported by two sources, the VpnStatus state callbacks and a
 * bound VpnStateService, maps both onto one ConnectState, and applies it on the main thread. Each
 * source writes pendingState and posts a callable; the callable commits it to currentState and
 * returns true only when the state really changed. Then StateDispatchRunnable fans the change out
 * in a fixed order: AllConnectService listeners, traffic and ConfigManager bookkeeping, other
 * listeners, the notification, and an EventBus ConnectionEvent. While connected, TrafficManager
 * callbacks refresh a speed notification, and a connectivity receiver warns about network changes
 * while not connected.
 */
package com.free.allconnect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.d.TrafficManager;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.event.SetConnectionStateEvent;
import com.free.base.bean.NotificationBaseParam;
import com.free.base.helper.util.NetworkUtils;
import com.free.base.helper.util.Utils;
import com.free.base.utils.NotificationHelper;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.logic.VpnStateService;

public class AllStateService extends Service implements VpnStatus.StateListener, VpnStateService.VpnStateListener, Handler.Callback, TrafficManager.TrafficListener {


    /**
     * Only the Apply*Callable classes reassign this, and they run on mainHandler, so commits
     * happen in the order the tasks were posted.
     */
    private ConnectState currentState = ConnectState.DISABLED;

    /**
     * A single slot shared by every state source. If a second write lands before the first posted
     * task runs, both tasks see the later value, and the second one returns false because nothing
     * is left to change.
     */
    private ConnectState pendingState;

    private ConnectionStatus connectionStatus;

    private VpnStateService vpnStateService;
    /**
     * Guards only the assignment of vpnStateService in the connection callbacks.
     */
    private final Object lock = new Object();

    private final IBinder binder = new LocalBinder();

    private final ServiceConnection serviceConnection = new VpnServiceConnection();

    //增加的监听类
    private final List<StateChangeListener> stateListeners = new ArrayList<>();

    /**
     * Created in onCreate or onStartCommand when null, and set to null in onDestroy.
     */
    public NotificationBaseParam notificationParam;

    /**
     * Stays null until the first connectivity broadcast, so the first broadcast never raises a
     * network-change notice.
     */
    private NetworkUtils.NetworkType lastNetworkType;

    /**
     * Reset to zero on the VPN_GENERATE_CONFIG state and incremented on each RECONNECTING state.
     */
    private int reconnectCount;

    /**
     * A no-argument Handler binds to the looper of the thread creating it; the system creates
     * services on the main thread, so posted state tasks run there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Delivers messages to this service's handleMessage.
     */
    private Handler messageHandler = new Handler(this);

    private ConnectivityReceiver connectivityReceiver;

    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * The callable runs later on mainHandler rather than now, so the caller's thread never touches
     * currentState directly.
     */
    private void postStateTask(Callable<Boolean> callable) {
        mainHandler.post(new StateDispatchRunnable(callable));
    }

    private void startTrafficMonitoring() {
        TrafficManager.getInstance().addListener(this);
    }

    private void stopTrafficAndNotification() {
        TrafficManager.getInstance().removeListener(this);
        NotificationHelper.cancel(this);
    }

    /**
     * Runs a state callable and, only when it reports a change, performs the whole fan-out for the
     * new currentState.
     */
    public class StateDispatchRunnable implements Runnable {
        public final Callable callable;

        public StateDispatchRunnable(Callable callable) {
            this.callable = callable;
        }

        @Override
        public void run() {
            try {
                if ((Boolean) callable.call()) {
                    // AllConnectService listeners get the change first, before traffic tracking
                    // starts or stops and before the stored state is updated.
                    for (StateChangeListener listener : stateListeners) {
                        if (listener instanceof AllConnectService) {
                            listener.stateChanged();
                        }
                    }
                    // On connect, listen for traffic, record the time and reset the start byte
                    // count, so the speeds and totals count from this connection.
                    if (currentState == ConnectState.CONNECTED) {
                        startTrafficMonitoring();
                        ConfigManager.getInstance().setRemoteTraffic(System.currentTimeMillis());
                        TrafficManager.getInstance().resetStartBytes();
                    }
                    // On disconnect, stop the traffic listener, cancel the notification, record
                    // the time and take a traffic snapshot.
                    if (currentState == ConnectState.DISABLED) {
                        stopTrafficAndNotification();
                        ConfigManager.getInstance().setLocalTraffic(System.currentTimeMillis());
                        TrafficManager.getInstance().takeSnapshot();
                    }
                    // The state is stored before the remaining listeners run, so it is already
                    // saved when they are notified.
                    ConfigManager.getInstance().setConnectState(currentState);
                    //通知其余的监听者
                    for (StateChangeListener listener : stateListeners) {
                        if (!(listener instanceof AllConnectService)) {
                            listener.stateChanged();
                        }
                    }
                    //更新通知栏
                    updateNotificationText(currentState);
                    //更新广播
                    EventBus.getDefault().post(new ConnectionEvent(currentState));
                }
            } catch (Exception e) {
                // An exception from the callable or any listener skips the remaining fan-out steps
                // for this task but does not reach the handler.
                e.printStackTrace();
            }
        }
    }

    /**
     * Update the notification text based on the current connection state.
     *
     * @param currentState The current connection state.
     */
    private void updateNotificationText(ConnectState currentState) {
        // SELECTING and AUTH_ERROR have no case, so title stays null and the method returns
        // without touching the notification.
        String title = null;
        switch (currentState) {
            case CONNECTED:
                title = getString(R.string.vpn_state_connected);
                break;

            case CONNECTING:
                title = getString(R.string.vpn_state_connecting);
                break;

            case DISCONNECTING:
                title = getString(R.string.vpn_state_disconnecting);
                break;

            case TESTING:
                title = getString(R.string.vpn_state_testing);
                break;

            case DISABLED:
                title = getString(R.string.vpn_state_default);
                break;

            case LOADING:
                title = getString(R.string.vpn_state_loading);
                break;
        }
        if (currentState == ConnectState.DISABLED) {
            NotificationHelper.cancel(this);
        } else {
            if (TextUtils.isEmpty(title)) return;
            NotificationHelper.showNotification(this, title);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Message 9202 makes TrafficManager schedule its next update, which keeps the refresh
            // cycle going. Every path returns false, so the Handler's own handleMessage also runs,
            // and for a plain Handler that does nothing.
            switch (msg.what) {
                // traffic refresh message registered with TrafficManager in onCreate
                case 9202:
                    TrafficManager.getInstance().scheduleUpdate();
                    break;
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onTrafficUpdate(String totalDown, String totalUp, String down, String up) {
        try {
            // Ticks that arrive in any other state are ignored, so the speed notification only
            // appears while connected.
            if (currentState == ConnectState.CONNECTED) {
                // The format takes the speeds first, then the totals.
                String text = getString(R.string.network_speed_and_data, down, up, totalDown, totalUp);
                ServerBean serverBean = ConfigManager.getInstance().getCurrentServer();
                // In VIP mode the VIP server replaces the regular current server.
                if (ConfigManager.getInstance().isVipMode()) {
                    serverBean = ConfigManager.getInstance().getVipCurrentServer();
                }
                // The flag and name are refreshed only when the server's country differs from the
                // one already in the notification parameters, not on every tick.
                if (serverBean != null && !TextUtils.equals(serverBean.getCountry(), notificationParam.getCountryCode())) {
                    notificationParam.updateParams(serverBean.getCountry(), serverBean.getCountryName());
                }
                notificationParam.setExtra(text);
                notificationParam.setSoundAndVibrate(false);
                NotificationHelper.showSpeedNotification(notificationParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While connected, lastNetworkType is not updated, so the first broadcast after disconnecting
     * compares against the type from before the connection. Example: on Wi-Fi before connecting,
     * switched to mobile data while connected, then disconnected; the next broadcast sees mobile
     * against Wi-Fi and notifies if the device is connected.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
                if (currentState != ConnectState.CONNECTED) {
                    if (lastNetworkType != null && lastNetworkType != networkType) {
                        if (NetworkUtils.isConnected()) {
                            NotificationHelper.notifyNetChange(context);
                        }
                    }
                    lastNetworkType = networkType;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives clients in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public AllStateService getService() {
            return AllStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener on VpnStateService is registered only once the binding completes, in
        // VpnServiceConnection, not here.
        bindService(new Intent(this, VpnStateService.class), serviceConnection, Service.BIND_AUTO_CREATE);
        VpnStatus.addStateListener(this);
        registerConnectivityReceiver();
        // Pairs messageHandler with the message id that handleMessage matches, then starts the
        // first update.
        TrafficManager.getInstance().setHandler(messageHandler, 9202);
        TrafficManager.getInstance().scheduleUpdate();
        EventBus.getDefault().register(this);
        // The same null guard appears in onStartCommand, so whichever runs first creates the
        // parameters.
        if (notificationParam == null) {
            notificationParam = new NotificationBaseParam(this);
        }
    }

    @Override
    public void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
        VpnStatus.removeStateListener(this);
        // The service may never have connected, or may have disconnected, in which case there is
        // no listener to remove.
        if (vpnStateService != null)
            vpnStateService.unregisterListener(AllStateService.this);
        EventBus.getDefault().unregister(this);
        notificationParam.destroy();
        // Cleared so later event handlers, such as onEvent, skip the notification update.
        notificationParam = null;
        TrafficManager.getInstance().stop();
        unregisterConnectivityReceiver();
        stopForeground(true);
    }

    /**
     * After a ping finishes, points the notification's country at the current server, or at the
     * VIP server in VIP mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        ServerBean serverBean = ConfigManager.getInstance().getCurrentServer();
        if (ConfigManager.getInstance().isVipMode()) {
            serverBean = ConfigManager.getInstance().getVipCurrentServer();
        }
        if (serverBean != null && notificationParam != null) {
            notificationParam.updateParams(serverBean.getCountry(), serverBean.getCountryName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetConnectStateEvent(SetConnectionStateEvent event) {
        // pendingState is written on the main thread because the subscription uses
        // ThreadMode.MAIN, and the commit follows in a posted task.
        if (event != null) {
            pendingState = event.connectState;
            postStateTask(new ApplyStateOnSetCallable());
        }
    }

    /**
     * Commits pendingState for SetConnectionStateEvent. It returns FALSE when the state is
     * unchanged, so a repeated event such as CONNECTED twice causes no second fan-out.
     */
    public class ApplyStateOnSetCallable implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (currentState == pendingState)
                return Boolean.FALSE;
            currentState = pendingState;
            return Boolean.TRUE;
        }
    }

    /**
     * Same compare-and-commit, used by setConnectState.
     */
    public class ApplyStateCallable implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (currentState == pendingState)
                return Boolean.FALSE;
            currentState = pendingState;
            return Boolean.TRUE;
        }
    }

    /**
     * Same compare-and-commit, used by the VpnStateService callback in stateChanged.
     */
    public class ApplyStateOnChangeCallable implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (currentState == pendingState)
                return Boolean.FALSE;
            currentState = pendingState;
            return Boolean.TRUE;
        }
    }

    /**
     * Same compare-and-commit, used by the VpnStatus callback in updateState.
     */
    public class ApplyStateOnUpdateCallable implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (currentState == pendingState)
                return Boolean.FALSE;
            currentState = pendingState;
            return Boolean.TRUE;
        }
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (notificationParam == null) {
            notificationParam = new NotificationBaseParam(this);
        }
        // Enters the foreground on every start command with the disconnected-state notification.
        // This is required after startForegroundService on Android O and later. START_STICKY asks
        // the system to recreate the service if it is killed.
        startForeground(199, NotificationHelper.createOffNotification(this));
        return START_STICKY;
    }


    /**
     * Interface for listening to state changes in the VPN connection.
     */
    public interface StateChangeListener {
        void stateChanged();
    }


    //状态监听的添加和移除
    public void addStateListener(StateChangeListener stateListener) {
        // indexOf compares with equals, so adding a listener that is already present has no
        // effect.
        int pos = stateListeners.indexOf(stateListener);
        if (pos == -1)
            stateListeners.add(stateListener);
    }

    public void setConnectState(final ConnectState connectState) {
        // The change is applied later on the main thread, so getCurrentState keeps returning the
        // old value until the posted task runs.
        pendingState = connectState;
        postStateTask(new ApplyStateCallable());
    }

    public void removeStateListener(StateChangeListener stateListener) {
        stateListeners.remove(stateListener);
    }

//----------------------------------------------------------------------------------------------------------------------


    @Override
    public void stateChanged() {
        // Callbacks before the binding completes, or after it is lost, are ignored.
        if (vpnStateService != null) {
            VpnStateService.State state = vpnStateService.getState();
            VpnStateService.ErrorState errorState = vpnStateService.getErrorState();
            // A CONNECTING state with an error becomes AUTH_ERROR for authentication, lookup or
            // peer authentication failures, and DISABLED for any other error. A state matched by
            // none of the branches leaves pendingState as it was, and the posted task then changes
            // nothing unless another source wrote to it.
            if (state == VpnStateService.State.CONNECTING && errorState != VpnStateService.ErrorState.NO_ERROR) {

                // FOR VPN ERRORS
                if (errorState == VpnStateService.ErrorState.AUTH_FAILED ||
                        errorState == VpnStateService.ErrorState.LOOKUP_FAILED ||
                        errorState == VpnStateService.ErrorState.PEER_AUTH_FAILED)
                    pendingState = ConnectState.AUTH_ERROR;
                else
                    pendingState = ConnectState.DISABLED;

            } else if (state == VpnStateService.State.DISABLED) {

                pendingState = ConnectState.DISABLED;

            } else if (state == VpnStateService.State.CONNECTING) {

                pendingState = ConnectState.CONNECTING;

            } else if (state == VpnStateService.State.CONNECTED) {

                pendingState = ConnectState.CONNECTED;

            }
            postStateTask(new ApplyStateOnChangeCallable());
        }
    }

    /**
     * Returns the committed state, not one still waiting in a posted task.
     */
    public ConnectState getCurrentState() {
        return currentState;
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        this.connectionStatus = level;

        if (TextUtils.equals(state, "VPN_GENERATE_CONFIG")) {
            reconnectCount = 0;
        } else if (TextUtils.equals(state, "RECONNECTING")) {
            reconnectCount++;
        }

        if (TextUtils.isEmpty(logmessage)) {
        } else if (logmessage.contains("Cannot open TUN")) {
            EventBus.getDefault().post(new CannotOpenTunEvent());
            ConfigManager.getInstance().setServerLocked(false);
            ConfigManager.getInstance().setProxyEnabled(false);
            AllConnectService.sendStopIntent(this);
            return;
        }

        // LEVEL_VPNPAUSED and any level not listed leave pendingState unchanged, yet a task is
        // still posted.
        switch (level) {

            case LEVEL_VPNPAUSED:

                break;

            case LEVEL_CONNECTED:

                pendingState = ConnectState.CONNECTED;

                break;

            case LEVEL_WAITING_FOR_USER_INPUT:
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
            case LEVEL_CONNECTING_SERVER_REPLIED:
            case LEVEL_START:

                pendingState = ConnectState.CONNECTING;

                break;

            case LEVEL_NOTCONNECTED:

                pendingState = ConnectState.DISABLED;
                break;

        }
        postStateTask(new ApplyStateOnUpdateCallable());
    }


    @Override
    public void setConnectedVPN(String uuid) {


    }


    /**
     * AUTH_ERROR comes only from stateChanged; no notification text is mapped for it or for
     * SELECTING.
     */
    public enum ConnectState {
        SELECTING,
        LOADING,
        DISABLED,
        CONNECTING,
        CONNECTED,
        TESTING,
        DISCONNECTING,
        AUTH_ERROR
    }

    public static void startAllStateService(Context context) {
        // The intent is built with the application context, while the start call goes through the
        // given context.
        Intent intentAllState = new Intent(Utils.getApp(), AllStateService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentAllState);
        } else {
            context.startService(intentAllState);
        }
    }


    public class VpnServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                // The binder is cast to VpnStateService.LocalBinder, so this connection works only
                // with that service's local binder.
                vpnStateService = ((VpnStateService.LocalBinder) service).getService();
            }

            // From here on, stateChanged receives this service's state changes.
            vpnStateService.registerListener(AllStateService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                // Clearing the reference makes stateChanged ignore later callbacks and lets
                // onDestroy skip unregistering.
                vpnStateService = null;
            }
        }
    }


}
