/*
 * Base activity that mirrors the connection state published by AllStateService and passes changes
 * on to subclasses. onCreate starts the service and binds to it through the application context.
 * When the binder arrives, the activity registers itself as a state listener, reads the current
 * state, calls onServiceReady and then stateChanged, which calls onConnectStateChanged. onDestroy
 * unregisters the listener and unbinds.
 */
package com.free.allconnect.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.free.allconnect.service.AllStateService;
import com.free.base.BaseActivity;

public abstract class BaseStateActivity extends BaseActivity implements AllStateService.StateChangeListener {
    /**
     * Starts as DISABLED and keeps that value until the service connects. stateChanged falls back
     * to it again whenever no service reference is held.
     */
    public AllStateService.ConnectState connectState;
    private AllStateService stateService;
    private final ServiceConnection serviceConnection;
    public boolean serviceBound;

    public BaseStateActivity(int layoutId) {
        super(layoutId);
        this.connectState = AllStateService.ConnectState.DISABLED;
        this.serviceConnection = new StateServiceConnection();
    }

    public abstract void onConnectStateChanged();

    public abstract void onServiceReady();

    public boolean isConnected() {
        return this.connectState == AllStateService.ConnectState.CONNECTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AllStateService.startAllStateService(this);
        Context context = this.getApplicationContext();
        Intent intent = new Intent(this, AllStateService.class);
        // The binding is made on the application context, so onDestroy unbinds from that same
        // context. Android rejects an unbind made from a different context.
        context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is skipped when the service never connected or has already disconnected, so no
        // null reference is dereferenced.
        if (this.stateService != null)
            this.stateService.removeStateListener(this);
        Context context = this.getApplicationContext();
        context.unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void stateChanged() {
        if (this.stateService != null) {
            this.connectState = this.stateService.getCurrentState();
        } else {
            this.connectState = AllStateService.ConnectState.DISABLED;
        }
        this.onConnectStateChanged();
    }


    public class StateServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AllStateService.LocalBinder binder = (AllStateService.LocalBinder) service;
            stateService = binder.getService();
            stateService.addStateListener(BaseStateActivity.this);
            if (stateService != null) {
                connectState = stateService.getCurrentState();
            }
            onServiceReady();
            // Calling stateChanged right after onServiceReady delivers the first
            // onConnectStateChanged at once, without waiting for the service to report a change.
            stateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared here. Unbinding is still left to onDestroy.
            stateService = null;
        }
    }

}
