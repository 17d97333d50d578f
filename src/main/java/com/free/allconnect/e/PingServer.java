/*
 * Pings a list of servers in parallel and reports the one with the lowest ping time. startPing
 * runs one task per server on a cached thread pool. Each task posts message 100 to a main-looper
 * handler when done, so completions are counted on the main thread. When the count reaches the
 * number of tasks, the list is sorted by ping time and its first entry goes to the callback.
 * cancel then shuts the pool down and empties the list. Call setCallback before startPing, or
 * onStart and onResult are not delivered.
 */
package com.free.allconnect.e;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;

import com.free.allconnect.bean.ServerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PingServer implements Handler.Callback {
    private List<ServerBean> servers = new ArrayList<>();
    private PingCallback callback;
    private int pingCount;
    private Handler handler;
    private int finishedCount;
    private ExecutorService executor;
    private boolean cancelled;

    public PingServer(List<ServerBean> resultBeanList) {
        this.handler = new Handler(Looper.getMainLooper(), this);
        // The entries are copied into a new list, so later changes to the caller's list do not
        // affect the run.
        if (resultBeanList != null) {
            servers.addAll(resultBeanList);
        }
        this.executor = Executors.newCachedThreadPool();
    }

    private void finishPing() {
        // Once cancelled, no result is reported; the cancel call below then does nothing.
        if (callback != null && !cancelled) {
            Collections.sort(servers, new PingTimeComparator());
            ServerBean selectServer;
            if (servers.size() > 0) {
                selectServer = servers.get(0);
                Logger.logDebug("pingCountryResult = "+servers+"\n\nselectServer = "+selectServer);
                callback.onResult(selectServer);

            } else {
                callback.onResult(null);
            }
        }

        cancel();

    }

    private void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void cancel() {
        // Runs only once. shutdownNow interrupts tasks still pinging, and clearing the list leaves
        // a later startPing nothing to iterate.
        if (!cancelled) {
            cancelled = true;

            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
            }

            servers.clear();
        }
    }

    private void onPingDone() {
        finishedCount++;
        // Runs on the main looper through handleMessage, so increments from all tasks happen one
        // at a time.
        if (finishedCount == pingCount) {
            finishPing();
        }
    }

    public void startPing() {
        notifyStart();

        pingCount = 0;
        finishedCount = 0;
        for (ServerBean serverBean : servers) {
            pingCount++;
            executor.execute(new PingTask(serverBean));
        }

    }

    public void setCallback(PingCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                onPingDone();
            }
        }
        return true;
    }

    public class PingTask implements Runnable {
        private ServerBean server;

        public PingTask(ServerBean server) {
            this.server = server;
        }

        @Override
        public void run() {
            // The exception is caught so the done message is always posted; otherwise
            // finishedCount would never reach pingCount.
            try {
                PingUtils.ping(server);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(100);
        }
    }


    /**
     * Sorts ascending by ping time, with fractions truncated.
     */
    public class PingTimeComparator implements Comparator<ServerBean> {
        @Override
        public int compare(ServerBean o1, ServerBean o2) {
            return (int) o1.getPingTime() - (int) o2.getPingTime();
        }
    }


    public interface PingCallback {
        void onStart();

        void onResult(ServerBean resultBean);
    }
}
