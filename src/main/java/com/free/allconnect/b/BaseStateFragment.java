/*
 * Fragment version of the state-mirroring base. It binds to AllStateService through the activity's
 * application context and registers itself as a listener when the binder arrives. It keeps the
 * service's state in connectState. Unlike the activity version, it does not start the service
 * first. On connect it calls only onServiceReady, so onConnectStateChanged first runs when the
 * service calls stateChanged. clickSelectingVPN forwards a chosen state to the service.
 */
package com.free.allconnect.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.base.ProgressFragment;
import com.free.base.helper.util.Utils;

public abstract class BaseStateFragment extends ProgressFragment implements AllStateService.StateChangeListener {
    /**
     * Public, and null before onServiceConnected and again after onServiceDisconnected.
     */
    public AllStateService stateService;
    public AllStateService.ConnectState connectState;
    private final ServiceConnection serviceConnection = new FragmentServiceConnection();

    public BaseStateFragment() {
        this.connectState = AllStateService.ConnectState.DISABLED;
    }

    public abstract void onConnectStateChanged();

    public abstract void onServiceReady();

    public boolean isConnected() {
        return this.connectState == AllStateService.ConnectState.CONNECTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here and in onDestroy because the fragment is still attached
        // in both callbacks. The same application context is used to bind and to unbind.
        Context context = this.getActivity().getApplicationContext();
        Intent intent = new Intent(context, AllStateService.class);
        context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed only while a service reference is held; the binding made in
        // onCreate is always released, also when the service never connected.
        if (this.stateService != null) {
            this.stateService.removeStateListener(this);
        }
        Context context = this.getActivity().getApplicationContext();
        context.unbindService(this.serviceConnection);

    }

    @Override
    public void stateChanged() {
        // With no service held, the state falls back to DISABLED, so subclasses never see the
        // stale value from a lost service.
        if (this.stateService != null) {
            this.connectState = this.stateService.getCurrentState();
        } else {
            this.connectState = AllStateService.ConnectState.DISABLED;
        }

        this.onConnectStateChanged();
    }

    public void connectVpn() {
        Context context = Utils.getApp();
        AllConnectService.sendStopIntent(context);
    }

    /**
     * A state chosen before the service connects, or after it disconnects, is dropped rather than
     * queued.
     */
    public void clickSelectingVPN(AllStateService.ConnectState state) {
        if (this.stateService != null) {
            this.stateService.setConnectState(state);
        }

    }

    public class FragmentServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AllStateService.LocalBinder binder = (AllStateService.LocalBinder) iBinder;
            stateService = binder.getService();
            stateService.addStateListener(BaseStateFragment.this);
            if (stateService != null) {
                connectState = stateService.getCurrentState();
            }
            // The current state is stored here, but onConnectStateChanged is not called.
            // Subclasses that need the first state should read connectState in onServiceReady.
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            stateService = null;
        }
    }
}
