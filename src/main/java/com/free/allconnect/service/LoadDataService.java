/*
 * Foreground service that loads the encrypted server configuration, applies its settings, then
 * pings every listed server in parallel and picks the fastest. An intent action chooses between a
 * forced network refresh and a cache-first load. The first response that decodes sets dataLoaded
 * and wins, and a 10 s watchdog falls back to the stored copy. applyCachedResponse fills the two
 * server lists, and startPinging dispatches one PingRunnable per server onto a fresh pool. Each
 * completion posts to the main-thread handler, which counts it. finishPinging runs once all are
 * counted or after 15 s; it saves results, ends listeners, posts PingFinishedEvent and stops the
 * service.
 */
package com.free.allconnect.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.free.ads.AdsManager;
import com.free.ads.k.TransformHelper;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.e.PingUtils;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.base.AppSettings;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.TimeUtils;
import com.free.base.helper.util.Utils;
import com.free.base.net.HttpFetcher;
import com.free.base.utils.DesCipher;
import com.free.base.utils.NotificationHelper;
import com.free.base.utils.PathUtils;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.idik.lib.cipher.so.CipherClient;

import org.greenrobot.eventbus.EventBus;

/** 负责初始化app时，获取服务器地址 */
public class LoadDataService extends Service {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool sizes scale with the processor count: with 4 CPUs the core size is 9 and the maximum is
     * 33.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 8 + 1;

    private ThreadFactory threadFactory = new NamedThreadFactory();
    /**
     * A SynchronousQueue stores nothing, so each execute hands the task straight to a thread. Once
     * all MAX_POOL_SIZE threads are busy, the task goes to RejectedPolicy, which keeps offering
     * it.
     */
    private BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();
    private RejectedExecutionHandler rejectedHandler = new RejectedPolicy();
    /**
     * Replaced on every startPinging and shut down by the next start or by finishPinging.
     */
    private ExecutorService executor;

    // 服务器配置地址
    private String serverUrl1, serverUrl2;

    /**
     * Reset in refreshDataNow and set by handleResponse after a successful parse; it gates
     * ResponseCallback, the load watchdog and later responses.
     */
    private boolean dataLoaded; // 数据是否已经成功加载
    private long loadStartTime; // 开始请求的时间
    private long startTimeMillis; // 开始ping的时间
    /**
     * totalTaskCount is raised on the dispatch thread as tasks are submitted; finishedTaskCount is
     * raised on the handler thread; onPingTaskDone compares the two.
     */
    private int totalTaskCount;
    private int finishedTaskCount;

    /**
     * Each server list is guarded by synchronizing on itself, because applyCachedResponse replaces
     * it while the dispatch thread and finishPinging read it.
     */
    private final List<ServerBean> listServerBean = new ArrayList<>();
    private final List<ServerBean> vipServerList = new ArrayList<>();
    private final IBinder binder = new LocalBinder();

    /**
     * Messages run on the thread that created the service: code 0 is one finished ping, code 1 the
     * 500 ms load poll, code 2 the 500 ms ping poll.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new MainHandler();

    /**
     * Listeners are called while this list is locked; removeAllListeners gives each one onFinished
     * and empties the list when pinging ends.
     */
    private final List<DataLoadListener> listeners = new ArrayList<>();

    public interface DataLoadListener {
        void onPingStart();
        void onDataLoaded();
        void onFinished();
        void onRefreshStart();
    }

    /**
     * Bound in-process clients get the service instance itself, so they can call addListener
     * before or during a load.
     */
    public class LocalBinder extends Binder {
        public LoadDataService getService() {
            return LoadDataService.this;
        }
    }


    /**
     * Forces a network fetch. On API 26 and above the service is started as a foreground service,
     * which onStartCommand answers by calling startForeground.
     */
    public static void startRefreshService(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("free.proxy.vpninfinite.action.refresh_data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Uses the stored response while isCacheFresh holds and fetches otherwise.
     */
    public static void startRefreshFromCacheService(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("free.proxy.vpninfinite.action.refresh_data_use_cache");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void startPinging() {
        // The auto-select flag marks pinging as in progress; applyCachedResponse and the code 2
        // poll both check it, and finishPinging clears it.
        ConfigManager.getInstance().setAutoSelect(true);
        notifyPingStart();

        // Interrupts the workers of any earlier run before the counters are reset for this one.
        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5,
                TimeUnit.SECONDS, workQueue, threadFactory, rejectedHandler);

        // The counters are reset before the dispatch thread starts, so its increments count from
        // zero.
        startTimeMillis = System.currentTimeMillis();
        totalTaskCount = 0;
        finishedTaskCount = 0;

        // Dispatching runs off the handler thread because execute can block inside RejectedPolicy
        // when every worker is busy.
        new PingDispatchThread().start();
        // Starts the 15 s ping watchdog, which re-posts itself every 500 ms.
        handler.sendEmptyMessageDelayed(2, 500);
    }

    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Used when no response arrived within 10 s. It marks the load as local with cost "-1", then
     * handles the stored copy with save false, so an unreadable copy stops the service.
     */
    private void loadFromLocalFallback() {
        String json = SpUtils.getDefaultInstance().getString("pref_encode_server_response_key_6");
        try{
            SpUtils.getDefaultInstance().putString("load_source", "data_load_from_local");
            SpUtils.getDefaultInstance().putLong("load_time", System.currentTimeMillis());
            SpUtils.getDefaultInstance().putString("load_cost_time", "-1");
        } catch (Exception e){
            e.printStackTrace();
        }

        handleResponse(json, false, "data_load_from_local");
    }

    /**
     * Post-increment returns the previous count; it is only called from PingDispatchThread.
     */
    public static int incrementTotalTaskCount(LoadDataService loadDataService) {
        return loadDataService.totalTaskCount++;
    }

    /**
     * Blocks the submitting thread until a worker takes the task; once the pool is shut down, also
     * while waiting, the task is dropped.
     */
    public class RejectedPolicy implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            if (!threadPoolExecutor.isShutdown()) {
                try {
                    // An offer to a SynchronousQueue succeeds only when an idle worker is waiting
                    // to take a task. It is retried every 100 ms until it succeeds or the pool
                    // shuts down, and an exception such as interruption drops the task.
                    while (!threadPoolExecutor.getQueue().offer(runnable, 100, TimeUnit.MILLISECONDS)
                            && !threadPoolExecutor.isShutdown()) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class NamedThreadFactory implements ThreadFactory {

        /**
         * The counter belongs to the factory, which is shared across every pool this service
         * creates, so thread numbers keep rising across runs.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AdvacnedAsyncTask #" + threadNumber.getAndIncrement());
        }
    }

    public class PingDispatchThread extends Thread{
        @Override
        public void run() {
            super.run();
            // The whole list is submitted while it is locked, so applyCachedResponse cannot swap
            // its contents mid-loop; each task is counted before it is executed.
            synchronized (listServerBean) {
                for (ServerBean serverBean : listServerBean) {
                    incrementTotalTaskCount(LoadDataService.this);
                    executor.execute(new PingRunnable(serverBean));
                }
            }

            synchronized (vipServerList) {
                for (ServerBean serverBean : vipServerList) {
                    incrementTotalTaskCount(LoadDataService.this);
                    executor.execute(new PingRunnable(serverBean));
                }
            }
        }
    }

    public class PingRunnable implements Runnable{

        private ServerBean server;

        public PingRunnable(ServerBean serverBean) {
            this.server = serverBean;
        }

        @Override
        public void run() {
            try {
                // 最多尝试3次，直到ping值小于1000
                for(int i = 0; i< 3; i ++){
                    try {
                        PingUtils.ping(server);
                        if(server.getPingTime() < 1000){
                            break;
                        }
                    } catch (Exception ignore){
                    }
                }
            } finally {
                // The timestamp is set even when every attempt threw.
                server.setPingTimestamp(System.currentTimeMillis());
            }
            // Posted whatever the outcome, so finishedTaskCount can still reach totalTaskCount.
            handler.sendEmptyMessage(0);
        }
    }

    public class MainHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // ping的runnable完成
                {
                    onPingTaskDone();
                }
                break;
                case 1: // 数据是否加载完
                {
                    long currTime = System.currentTimeMillis();
                    // Polling stops once data is loaded. Otherwise, the first poll past 10000 ms
                    // (about 10.5 s after the request) switches to the stored copy.
                    long elapsedTime = currTime - loadStartTime;
                    if (dataLoaded) {
                        return;
                    }

                    if (elapsedTime > 10000) {
                        loadFromLocalFallback();
                    } else {
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
                break;
                case 2: // ping是否完成
                {
                    long currTime = System.currentTimeMillis();
                    long elapsedTime = currTime - startTimeMillis;

                    // A cleared flag means finishPinging already ran, so polling stops.
                    if (!ConfigManager.getInstance().isAutoSelect()) {
                        return;
                    }

                    // After 15 s, pinging finishes with whatever results the servers have by then.
                    if (elapsedTime > 15000) {
                        finishPinging();
                    } else {
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                }
                break;
            }
        }
    }

    private boolean isCacheFresh() {
        long lastCacheTime = SpUtils.getDefaultInstance()
                .getLong("pref_encode_response_cache_time_key_6");
        String cachedResponse = SpUtils.getDefaultInstance()
                .getString("pref_encode_server_response_key_6");
        // The cache is fresh only when a save time exists, the stored response is non-empty and
        // the span since the save is under 3600000.
        long d = TimeUtils.getTimeSpanByNow(lastCacheTime, 1);
        return lastCacheTime != -1L &&
                !TextUtils.isEmpty(cachedResponse) &&
                (d < 3600000L);
    }

    private void refreshData() {
        refreshDataNow();
    }

    private void loadDataOrRefresh() {
        // A stale or missing cache triggers a fetch; otherwise the stored response is applied and
        // pinged without any network request.
        if (!isCacheFresh()){
            refreshDataNow();
        } else {
            useCachedData();
        }
    }

    private void useCachedData() {
        applyCachedResponse();
    }

    private void requestServerUrl(String url) {
        // A fetch is started only when the local country equals an entry in the comma-separated
        // hashKey. With hashKey "US,GB" and local "GB", one fetch starts; with no match, none
        // starts and the load watchdog later falls back.
        String localCountry = TransformHelper.getLocalCountry(Utils.getApp());
        String hashKey = AdsManager.getInstance().hashKey;
        String[] split = hashKey.split(",");
        for (String str :
                split) {
            if (str.equals(localCountry)) {
                HttpFetcher.fetchAsync(url, new ResponseCallback(url));
            }
        }
    }

    private void refreshDataNow() {
        notifyRefreshStart();
        // 先删除上次的加载记录
        SpUtils.getDefaultInstance().remove("load_source");
        SpUtils.getDefaultInstance().remove("load_time");
        SpUtils.getDefaultInstance().remove("load_cost_time");
        SpUtils.getDefaultInstance().remove("ping_cost_time");
        SpUtils.getDefaultInstance().remove("load_github_logs");
        SpUtils.getDefaultInstance().remove("load_api_logs");
        SpUtils.getDefaultInstance().remove("load_firebase_logs");

        // Reset before the requests go out, so the first successful response of this refresh is
        // accepted.
        dataLoaded = false;
        loadStartTime = System.currentTimeMillis();
        String countryCode = ConfigManager.getInstance().getRegionCode();

        // Both sources are requested in parallel. Each URL is a decrypted template formatted with
        // the region code, and the first to decode wins.
        serverUrl1 = String.format(Locale.ENGLISH, DesCipher.decryptString(CipherClient.server1()), countryCode);
        requestServerUrl(serverUrl1);

        serverUrl2 = String.format(Locale.ENGLISH, DesCipher.decryptString(CipherClient.server2()), countryCode);
        requestServerUrl(serverUrl2);

        // Starts the 10 s load watchdog.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    /** 加载完成后的回调 */
    public class ResponseCallback implements HttpFetcher.FetchCallback {
        public final String url;

        public ResponseCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(String responseString) {
            long currTime = System.currentTimeMillis();
            long elapsedTime = currTime - loadStartTime;
            // Elapsed milliseconds become seconds: 2345 ms gives "2.345s". This is stored only
            // while no response has been accepted yet.
            double costTime = (double) elapsedTime / 1000;
            String elapsedTimeStr = costTime + "s";
            try {
                if (!dataLoaded) {
                    SpUtils.getDefaultInstance().putLong("load_time", currTime);
                    SpUtils.getDefaultInstance().putString("load_cost_time", elapsedTimeStr);

                    // Network bodies are saved as the new cache; handleResponse may still reject
                    // the body if it does not parse.
                    handleResponse(responseString, true, null);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        @Override
        public void onFailure(String error) {
            long currTime = System.currentTimeMillis();
            long elapsedTime = currTime - loadStartTime;
            double costTime = (double) elapsedTime / 1000;
            String elapsedTimeStr = costTime + "s";

        }
    }

    private void notifyDataLoaded(){
        synchronized (listeners) {
            for (DataLoadListener listener : listeners) {
                listener.onDataLoaded();
            }
        }
    }

    private void notifyRefreshStart(){
        synchronized (listeners) {
            for (DataLoadListener listener : listeners) {
                listener.onRefreshStart();
            }
        }
    }

    private void removeAllListeners(){
        synchronized (listeners) {
            // Iterator removal lets each listener be told onFinished and dropped in one pass
            // without a concurrent-modification error.
            for (Iterator<DataLoadListener> it = listeners.iterator(); it.hasNext(); ) {
                DataLoadListener listener = it.next();
                listener.onFinished();
                it.remove();
            }
        }
    }

    private void notifyPingStart(){
        synchronized (listeners) {
            for (DataLoadListener listener : listeners) {
                listener.onPingStart();
            }
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("free.proxy.vpninfinite.action.refresh_data_use_cache".equals(action)) {
                loadDataOrRefresh();
            } else if ("free.proxy.vpninfinite.action.refresh_data".equals(action)) {
                refreshData();
            }
        } else {
            // A null intent, as on a sticky restart, stops the service straight away.
            stopService();
        }
    }

    /**
     * Reads the stored copy back instead of taking the parsed response, so it runs on whatever
     * handleResponse just saved or on the existing copy.
     */
    private void applyCachedResponse(){
        try {
            String cachedResponse = SpUtils.getDefaultInstance()
                    .getString("pref_encode_server_response_key_6");
            InitResponse serverConfig = JSON.parseObject(DesCipher.decryptString(cachedResponse), InitResponse.class);

            if(serverConfig == null) {
                stopService();
                return;
            }

            // 已经在ping中,不重复开始
            if(ConfigManager.getInstance().isAutoSelect()){
                return;
            }

            synchronized (listServerBean) {
                // Both lists are replaced wholesale under their locks, and the VIP list is left
                // empty when the response has none.
                listServerBean.clear();
                listServerBean.addAll(serverConfig.getServers());
            }

            synchronized (vipServerList) {
                vipServerList.clear();
                if (serverConfig.getVipServerList() != null && !serverConfig.getVipServerList().isEmpty()) {
                    vipServerList.addAll(serverConfig.getVipServerList());
                }
            }
            // Pinging starts only after both lists are filled, since the dispatch thread reads
            // them.
            startPinging();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * save is true for network bodies, which are then stored with their time so isCacheFresh
     * accepts them. Like requestServerUrl, it does nothing unless the local country appears in
     * hashKey.
     */
    private void handleResponse(String str, boolean save, String eventSource){
        String localCountry = TransformHelper.getLocalCountry(Utils.getApp());
        String hashKey = AdsManager.getInstance().hashKey;
        String[] split = hashKey.split(",");
        for (String lang:
             split) {
            if (lang.equals(localCountry)){
                if (dataLoaded) {
                    return;
                }

                // An unreadable body leaves dataLoaded unset and the stored copy as it was, so the
                // other source can still load; an unreadable local copy ends the service.
                InitResponse response = JSON.parseObject(DesCipher.decryptString(str), InitResponse.class);
                if (response == null) {
                    if (!save) {
                        stopService();
                    }
                    return;
                }
                dataLoaded = true;
                if(save){
                    try {
                        SpUtils.getDefaultInstance().putString("pref_encode_server_response_key_6", str);
                        SpUtils.getDefaultInstance().putLong("pref_encode_response_cache_time_key_6", System.currentTimeMillis());
                        SpUtils.getDefaultInstance().putString("pref_current_config_load_source_key_6", eventSource);
                    } catch (Exception ignore){
                        ignore.printStackTrace();
                    }
                }

                // Configuration values are applied before listeners hear onDataLoaded, so they
                // read the new settings.
                ConfigManager.getInstance().saveMsgInterval(response.getMsgInterval());
                ConfigManager.getInstance().saveSmartProxy(response.getSmartProxy());
                ConfigManager.getInstance().saveTcpPorts(response.getTcpPorts());
                ConfigManager.getInstance().saveUdpPorts(response.getUdpPorts());
                ConfigManager.getInstance().setDefaultServerMap(response.getDefaultServers());
                ConfigManager.getInstance().setAutoModeMap(response.getAutoModeMap());
                AppSettings.setMinVersion(response.getMinVersion());
                AppSettings.setAdLocation(response.getAdLocation());

                notifyDataLoaded();
                // Parses the stored copy again and starts pinging the servers it lists.
                applyCachedResponse();
            }
        }
    }

    /**
     * Reached from both the completion count and the 15 s watchdog; the pinging-flag guard makes it
     * run once.
     */
    private void finishPinging() {
        if(!ConfigManager.getInstance().isAutoSelect()){
            return;
        }

        long currTime = System.currentTimeMillis();
        long elapsedTime = currTime - startTimeMillis;
        double costTime = (double) elapsedTime / 1000;
        String elapsedTimeStr = costTime + "s";
        // Records the ping duration in seconds, for example "15.2s" when the watchdog ends the
        // run.
        SpUtils.getDefaultInstance().putString("ping_cost_time", elapsedTimeStr);

        if (executor != null) {
            // Interrupts pings still running; their results are not waited for.
            executor.shutdownNow();
        }

        // 存储结果
        try {
            synchronized (listServerBean) {
                // The full lists are stored along with the ping times gathered so far.
                ConfigManager.getInstance().setServerList(listServerBean);
            }

            synchronized (vipServerList){
                ConfigManager.getInstance().setVipServerList(vipServerList);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            selectAutoServer();
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            selectVipServer();
        } catch (Exception e){
            e.printStackTrace();
        }

        // Clearing the flag stops the code 2 poll and makes any later call return at the guard.
        ConfigManager.getInstance().setAutoSelect(false);
        removeAllListeners();

        // 完成后发送ping结束事件
        EventBus.getDefault().post(new PingFinishedEvent());
        // 服务可以停止了
        stopService();
    }

    private void onPingTaskDone() {
        // Runs on the handler thread, so the count needs no lock.
        finishedTaskCount++;
        if (finishedTaskCount == totalTaskCount) {
            finishPinging();
        }
    }

    /**
     * Sorts a copy of the list by ascending ping and takes the fastest server. It replaces the
     * current server only when that ping is under 1000 ms or no server is set yet: with a best
     * ping of 1500 ms and a server already chosen, the current one is kept.
     */
    public void selectAutoServer() {
        if (listServerBean == null || listServerBean.isEmpty()) {
            return;
        }
        ArrayList<ServerBean> mList = new ArrayList<>();
        mList.addAll(listServerBean);
        Collections.sort(mList, new AutoServerComparator());
        if (mList.size() > 0) {
            ServerBean serverBean = mList.get(0);
            if (serverBean.getPingTime() < 1000 || ConfigManager.getInstance().getCurrentServer() == null) {
                ConfigManager.getInstance().saveCurrentServer(serverBean);
            }
        }
        ConfigManager.getInstance().setSelectedServerKey("auto_select_server");
    }

    /**
     * Same rule for the VIP list and its VIP current server; it also sets the selected-server key
     * to the auto value.
     */
    public void selectVipServer() {
        if (vipServerList == null || vipServerList.isEmpty()) {
            return;
        }
        ArrayList<ServerBean> mList = new ArrayList<>();
        mList.addAll(vipServerList);
        Collections.sort(mList, new VipServerComparator());
        if (mList.size() > 0) {
            ServerBean serverBean = mList.get(0);
            if (serverBean.getPingTime() < 1000 || ConfigManager.getInstance().getVipCurrentServer() == null) {
                ConfigManager.getInstance().saveVipCurrentServer(serverBean);
            }
        }
        ConfigManager.getInstance().setSelectedServerKey("auto_select_server");
    }

    public class AutoServerComparator implements Comparator<ServerBean> {
        @Override
        public int compare(ServerBean o1, ServerBean o2) {
            // Orders servers by ascending ping time, using the difference of the two times cast to
            // int.
            return (int) (o1.getPingTime() - o2.getPingTime());
        }
    }

    public class VipServerComparator implements Comparator<ServerBean> {

        @Override
        public int compare(ServerBean o1, ServerBean o2) {
            return (int) (o1.getPingTime() - o2.getPingTime());
        }
    }


    /**
     * Null is ignored; adding the same listener twice makes it notified twice.
     */
    public void addListener(DataLoadListener listener){
        if(listener != null){
            synchronized (listeners){
                listeners.add(listener);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start command, meeting the foreground requirement of
        // startForegroundService; the notification id 49999 is reused, so repeated starts update
        // one notification.
        startForeground(49999, NotificationHelper
                .createDefaultNotification(this,
                        getString(R.string.update_servers_config),
                        PathUtils.buildPath(".MAIN")));
        handleIntent(intent);
        // The default return value lets the system restart the service with a null intent, which
        // handleIntent turns into a stop.
        return super.onStartCommand(intent, flags, startId);
    }
}
