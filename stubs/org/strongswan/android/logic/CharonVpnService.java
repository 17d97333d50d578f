// Stand-in for strongSwan's org.strongswan.android.logic.CharonVpnService (the IKEv2 engine is a device):
// tries a TCP connect to the `gateway` extra (host or host:port, port 500 by default) on a background
// thread and reports to VpnStateService; the DISCONNECT action reports DISABLED.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

public class CharonVpnService extends Service {
    public static final String DISCONNECT_ACTION = "org.strongswan.android.CharonVpnService.DISCONNECT";
    private static final AtomicInteger attempt = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VpnStateService mService;
    private Runnable mPending;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (mPending != null) {
                mPending.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final int id = attempt.incrementAndGet();
        if (DISCONNECT_ACTION.equals(intent.getAction())) {
            report(id, VpnStateService.State.DISABLED, VpnStateService.ErrorState.NO_ERROR);
            return START_NOT_STICKY;
        }
        final String gateway = String.valueOf(intent.getStringExtra("gateway"));
        report(id, VpnStateService.State.CONNECTING, VpnStateService.ErrorState.NO_ERROR);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int colon = gateway.lastIndexOf(':');
                String host = colon > 0 ? gateway.substring(0, colon) : gateway;
                // A TCP connect stands in for the IKE exchange, which strongSwan runs over UDP
                // port 500 (4500 behind NAT), so no credentials are checked and AUTH_FAILED is
                // never reported.
                try (Socket socket = new Socket()) {
                    int port = colon > 0 ? Integer.parseInt(gateway.substring(colon + 1)) : 500;
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    report(id, VpnStateService.State.CONNECTED, VpnStateService.ErrorState.NO_ERROR);
                } catch (UnknownHostException e) {
                    report(id, VpnStateService.State.CONNECTING, VpnStateService.ErrorState.LOOKUP_FAILED);
                } catch (Exception e) {
                    report(id, VpnStateService.State.CONNECTING, VpnStateService.ErrorState.UNREACHABLE);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void report(final int id, final VpnStateService.State state, final VpnStateService.ErrorState error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (id != attempt.get()) {
                    return;
                }
                mPending = null;
                if (mService != null) {
                    mService.setState(state, error);
                } else {
                    mPending = this;
                }
            }
        });
    }
}
