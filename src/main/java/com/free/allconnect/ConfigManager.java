/*
 * Keeps the app's server configuration and connection state in one lazily created singleton: the
 * free and VIP server lists, the current server of each kind, the default-server and auto-mode
 * maps, port lists, and several mode flags. Most values are cached in fields and also written to
 * SpUtils preferences, often as fastjson text passed through DesCipher. Several getters fill an
 * empty cache first from preferences, then from the init response stored under
 * "pref_encode_server_response_key_6", which initServerConfig writes on first run, and some then
 * fall back to the bundled "server" asset. The country lists feed an expandable list that
 * addCurrentCountryItem and mergeDisplayItems rebuild around the current server.
 */
package com.free.allconnect;

import android.text.TextUtils;

import app.log.Logger;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.ads.AdsManager;
import com.free.ads.k.TransformHelper;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.InitResponse;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.comparators.ServerSelector;
import com.free.allconnect.event.IpInfoUpdateEvent;
import com.free.allconnect.service.AllStateService;
import com.free.base.AppSettings;
import com.free.base.bean.IPApiBean;
import com.free.base.bean.IPBean;
import com.free.base.helper.util.AppUtils;
import com.free.base.helper.util.SpUtils;
import com.free.base.helper.util.TimeUtils;
import com.free.base.helper.util.Utils;
import com.free.base.net.HttpFetcher;
import com.free.base.utils.AssetReader;
import com.free.base.utils.DesCipher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Only the two server lists are synchronized wrappers. The other fields and the three item lists
 * are plain, and every method reads and writes them without locking.
 */
public class ConfigManager {
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ConfigManager instance;
    /**
     * Written by setSelectedCountry and not read anywhere in this class.
     */
    public CountryBean selectedCountry = null;
    /**
     * Holds CountryBean entries, since mergeDisplayItems casts every element to CountryBean.
     * addCurrentCountryItem appends to it, and repeated countries stay until mergeDisplayItems
     * collapses them.
     */
    public List<MultiItemEntity> displayItems = new ArrayList<>();
    /**
     * Replaced wholesale by setFreeItems. findCountry searches this list when the current server
     * is not premium.
     */
    public List<MultiItemEntity> freeItems = new ArrayList<>();
    /**
     * Replaced wholesale by setPremiumItems. findCountry searches this list when the current
     * server is premium.
     */
    public List<MultiItemEntity> premiumItems = new ArrayList<>();
    public boolean refreshing = false;
    /**
     * Filled lazily by getVipServerList2 and replaced through setVipServerList, which also
     * persists it.
     */
    private List<ServerBean> vipServerList = Collections.synchronizedList(new ArrayList<>());
    private List<ServerBean> serverList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a country code to an ordered list of server ids. The key "A" holds the fallback list
     * used by getServerIdsByCountry.
     */
    private Map<String, List<String>> defaultServerMap = new HashMap<>();
    /**
     * Maps a country code to its allowed connect modes. The key "ALL" is the fallback used by
     * getAutoModeServers.
     */
    private Map<String, List<String>> autoModeMap = new HashMap<>();
    private ServerBean currentServer;
    private ServerBean currentVipServer;
    /**
     * Starts as DISABLED. Change it through setConnectState so the AppSettings rate flag stays in
     * step.
     */
    private AllStateService.ConnectState connectState = AllStateService.ConnectState.DISABLED;
    private boolean autoSelect;
    private boolean manualSelect;
    private boolean vipMode;
    /**
     * Only ever written, through setSelectedServerKey; no method here reads it.
     */
    private String selectedServerKey = "auto_select_server";
    /**
     * Compared with remoteTraffic in getTimeDiff as a point in time, and mirrored into AppSettings
     * through setLastTime.
     */
    private long localTraffic;
    private long remoteTraffic;
    /**
     * While true, saveCurrentServer and saveVipCurrentServer return without doing anything, so the
     * chosen servers cannot change.
     */
    private boolean serverLocked;
    /**
     * Recorded by initServerConfig; nothing in this class reads it back.
     */
    private boolean internalConfig;
    private boolean proxyEnabled;

    /**
     * Private so the only instance comes from getInstance.
     */
    private ConfigManager() {
    }

    /**
     * TextUtils.equals tolerates null, so an unknown country simply yields false.
     */
    private boolean isAeRegion() {
        return TextUtils.equals("AE", AppSettings.getCountry());
    }

    /**
     * Tries three sources in order: the in-memory map, the JSON saved under
     * "pref_auto_mode_list_key_6", then the auto-mode map of the stored init response or the
     * bundled default. Each step runs only while the map is still null or empty.
     */
    private Map<String, List<String>> getAutoModeMap() {
        if (autoModeMap == null || autoModeMap.isEmpty())
            try {
                String mapData = SpUtils.getDefaultInstance().getString("pref_auto_mode_list_key_6");
                Logger.logDebug("getAutoModeMap = " + mapData);
                // The cast is unchecked, because fastjson returns a generic structure. A parse
                // failure is caught and leaves the map null or empty, so the fallback below runs.
                autoModeMap = (Map<String, List<String>>) JSON.parse(mapData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Fall back to the cached server response, then to the bundled default config
        if (autoModeMap == null || autoModeMap.isEmpty()) {
            try {
                InitResponse response = getInitResponse();
                if (response.getAutoModeMap() != null) {
                    // setAutoModeMap also persists the map, so the next cold start is served from
                    // preferences. Because it ignores null, the map stays empty if both responses
                    // lack it.
                    setAutoModeMap(response.getAutoModeMap());
                } else {
                    setAutoModeMap(getDefaultInitResponse().getAutoModeMap());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return autoModeMap;
    }

    /**
     * Looks up the ordered server ids for a country and falls back to the "A" entry when the
     * country is missing or empty. For example, if "DE" has no entry, the list under "A" is
     * returned. The result is null when neither key exists, and both callers catch the resulting
     * exception.
     */
    private List<String> getServerIdsByCountry(String country) {
        List<String> serverIds = getDefaultServerMap().get(country);
        if (serverIds == null || serverIds.isEmpty()) {
            serverIds = getDefaultServerMap().get("A");
        }
        return serverIds;
    }

    /**
     * Loads from preferences first. The stored-response fallback runs only when the field is null
     * after that step, not when it is an empty map.
     */
    private Map<String, List<String>> getDefaultServerMap() {
        if (defaultServerMap == null || defaultServerMap.isEmpty())
            try {
                defaultServerMap = (Map<String, List<String>>) JSON.parse(SpUtils.getDefaultInstance().getString("pref_default_server_key_6"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (defaultServerMap == null) {
            try {
                String destString = DesCipher.decryptString(SpUtils.getDefaultInstance().getString("pref_encode_server_response_key_6"));
                InitResponse initResponse = JSON.parseObject(destString, InitResponse.class);
                // setDefaultServerMap ignores null and otherwise writes the map back under
                // "pref_default_server_key_6", so the next call reads it from preferences.
                setDefaultServerMap(initResponse.getDefaultServers());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultServerMap;
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls cheap, and the
     * second test inside the lock stops two threads from each creating an instance.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private boolean isIranRegion() {
        return TextUtils.equals("IR", AppSettings.getCountry());
    }

    public boolean isAutoOrManual() {
        return isAutoSelect() || isManualSelect();
    }

    public boolean isManualSelect() {
        return manualSelect;
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

    public boolean isVipMode() {
        return vipMode;
    }

    /**
     * Reads the "is_vip" preference on every call rather than caching it, so a change from
     * saveVipFlag takes effect at once.
     */
    public boolean isVip() {
        boolean isVip = SpUtils.getDefaultInstance().getBoolean("is_vip");
        Logger.logDebug("isVip = " + isVip);
        return isVip;
    }

    public boolean isConnected() {
        return connectState == AllStateService.ConnectState.CONNECTED;
    }

    /**
     * Starts two independent asynchronous lookups. Each one that succeeds saves its bean in
     * AppSettings and posts its own IpInfoUpdateEvent, so subscribers may get zero, one or two
     * events per call, in an order this code does not fix.
     */
    public void loadIpInfo() {
        Logger.logDebug("start load IpInfo...");
        HttpFetcher.fetchAsync(AppSettings.getIpInfoUrl(), new HttpFetcher.FetchCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.logDebug("IpInfo load success response.body = " + response);
                    IPBean ipBean = JSON.parseObject(response, IPBean.class);
                    AppSettings.saveIpBean(ipBean);
                    EventBus.getDefault().post(new IpInfoUpdateEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                try {
                    Logger.logDebug("IpInfo load failed response = " + errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        HttpFetcher.fetchAsync(AppSettings.getIpApiUrl(), new HttpFetcher.FetchCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.logDebug("IpApi load success response.body = " + response);
                    IPApiBean ipApiBean = JSON.parseObject(response, IPApiBean.class);
                    AppSettings.saveIpApiBean(ipApiBean);
                    EventBus.getDefault().post(new IpInfoUpdateEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                try {
                    Logger.logDebug("IpApi load failed response = " + errorMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies into the existing list instead of replacing the reference, so anyone already holding
     * freeItems sees the new contents.
     */
    public void setFreeItems(List<MultiItemEntity> freeItems) {
        this.freeItems.clear();
        this.freeItems.addAll(freeItems);
    }

    public void setPremiumItems(List<MultiItemEntity> premiumItems) {
        this.premiumItems.clear();
        this.premiumItems.addAll(premiumItems);
    }

    /**
     * A null argument is ignored. Otherwise the cached list is replaced in place and written to
     * preferences straight away.
     */
    public void setServerList(List<ServerBean> serverList) {
        if (this.serverList == null || serverList == null) return;
        this.serverList.clear();
        this.serverList.addAll(serverList);
        saveServerList();
    }

    public void setVipServerList(List<ServerBean> vipServerList) {
        if (this.vipServerList == null || vipServerList == null) return;
        this.vipServerList.clear();
        this.vipServerList.addAll(vipServerList);
        saveVipServerList();
    }

    /**
     * Serializes the whole list to JSON, passes it through DesCipher.encryptString and stores it
     * under "pref_server_list_key_6". Any failure is logged and swallowed.
     */
    public void saveServerList() {
        try {
            String encode = DesCipher.encryptString(JSON.toJSONString(serverList));
            SpUtils.getDefaultInstance().putString("pref_server_list_key_6", encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getInsVersion reads this value back. It treats a stored 0 as "not yet saved".
     */
    public void saveInsVersion(int version) {
        SpUtils.getDefaultInstance().putInt("pref_ins_ver_key", version);
    }

    public void saveVipServerList() {
        try {
            String encode = DesCipher.encryptString(JSON.toJSONString(vipServerList));
            SpUtils.getDefaultInstance().putString("pref_vip_server_list_key_6", encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    /**
     * Ignores null. The field is assigned before serializing, so memory is updated even if writing
     * the preference fails.
     */
    public void setAutoModeMap(Map<String, List<String>> autoModeMap) {
        if (autoModeMap == null) return;
        try {
            this.autoModeMap = autoModeMap;
            String mapJson = JSON.toJSONString(autoModeMap);
            Logger.logDebug("setAutoModeMap = " + mapJson);
            SpUtils.getDefaultInstance().putString("pref_auto_mode_list_key_6", mapJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same value is also stored as the AppSettings launch time.
     */
    public void setRemoteTraffic(long remoteTraffic) {
        this.remoteTraffic = remoteTraffic;
        AppSettings.getInstance().setLaunchTime(remoteTraffic);
    }

    public void setLocalTraffic(long localTraffic) {
        this.localTraffic = localTraffic;
        AppSettings.getInstance().setLastTime(localTraffic);
    }

    /**
     * CONNECTED sets the AppSettings rate flag and DISABLED clears it. Every other state leaves
     * the flag as it was.
     */
    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
        if (connectState == AllStateService.ConnectState.CONNECTED) {
            AppSettings.getInstance().setRateDone(true);
        } else if (connectState == AllStateService.ConnectState.DISABLED) {
            AppSettings.getInstance().setRateDone(false);
        }
    }

    public void setServerLocked(boolean serverLocked) {
        this.serverLocked = serverLocked;
    }

    /**
     * getConnectMode reads this back and replaces it with "AUTO" when the region's auto-mode list
     * does not contain it.
     */
    public void saveConnectMode(String mode) {
        SpUtils.getDefaultInstance().putString("pref_current_connect_mode_key_6", mode);
    }

    /**
     * Does nothing when the server is locked or the bean is null. The field is set before
     * encryption, so the in-memory choice holds even if persisting fails, and the selection time
     * is stored next to the server.
     */
    public void saveCurrentServer(ServerBean serverBean) {
        if (isServerLocked() || serverBean == null) return;
        currentServer = serverBean;
        try {
            String encode = DesCipher.encryptString(JSON.toJSONString(serverBean));
            SpUtils.getDefaultInstance().putString("pref_encode_current_server_key_6", encode);
            SpUtils.getDefaultInstance().putLong("pref_current_server_select_time_key_6", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the user's country server ids in order and saves the least-loaded server of the first
     * id that has any. For example, with ids ["US","DE"] and no US servers, it picks the
     * least-loaded DE server. It returns false when nothing matches or an exception occurs. It
     * still returns true when a locked server makes saveCurrentServer ignore the pick.
     */
    public boolean selectFirstServer() {
        try {
            List<String> serverIds = getServerIdsByCountry(AppSettings.getCountry());
            for (String serverId : serverIds) {
                List<ServerBean> serversByCountryCode = ServerSelector.filterByCountry(serverId, getServerList());
                ServerBean pickLeastLoadedFromList = ServerSelector.pickLeastLoadedFromList(serversByCountryCode);
                if (pickLeastLoadedFromList != null) {
                    saveCurrentServer(pickLeastLoadedFromList);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setDefaultServerMap(Map<String, List<String>> defaultServerMap) {
        if (defaultServerMap == null) return;
        try {
            this.defaultServerMap = defaultServerMap;
            SpUtils.getDefaultInstance().putString("pref_default_server_key_6", JSON.toJSONString(defaultServerMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedCountry(CountryBean selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    /**
     * Always returns a new, non-null list. It holds the country's modes, or the "ALL" modes when
     * the country has none, and it is empty on failure. For example, with the map
     * {"ALL":["AUTO","TCP"]} and country "IR", it returns ["AUTO","TCP"].
     */
    public List<String> getAutoModeServers(String country) {
        List<String> serverIds = new ArrayList<>();
        try {
            Map<String, List<String>> map = getAutoModeMap();
            if (map != null) {
                List<String> strings = map.get(country);
                if (strings == null || strings.isEmpty()) {
                    strings = map.get("ALL");
                }
                if (strings != null) {
                    serverIds.addAll(strings);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverIds;
    }

    public void logInsVersion() {
        try {
            Logger.logDebug("userInsVer = " + getInsVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<String> getRegionAutoModeServers() {
        return getAutoModeServers(AppSettings.getCountry());
    }

    /**
     * Requires a current server; a null one throws here. The VIP current server is used only when
     * vipMode is on and the user is VIP. The country is taken from the matching item list, or
     * built fresh from the server's fields.
     */
    public void addCurrentCountryItem() {
        ServerBean serverBean;
        if (vipMode) {
            if (isVip()) {
                serverBean = getVipCurrentServer();
            } else {
                serverBean = getCurrentServer();
            }
        } else {
            serverBean = getCurrentServer();
        }

        CountryBean currentCountry = findCountry(serverBean.getCountryName());

        if (currentCountry == null) {
            currentCountry = new CountryBean();
            currentCountry.setCountry(serverBean.getCountry());
            currentCountry.setCountryName(serverBean.getCountryName());
            currentCountry.setPingTime(serverBean.getPingTime());
            currentCountry.setLoad(serverBean.getLoad());
            currentCountry.addSubItem(serverBean);
        }

        List<ServerBean> currentServers = new ArrayList<>();

        // Keep only the server currently connected to, if any
        for (ServerBean serverBean2 : currentCountry.getSubItems()) {
            if (getInstance().isConnected() && TextUtils.equals(serverBean.getHost(), serverBean2.getHost())) {
                currentServers.add(serverBean2);
                break;
            }
        }
        // When the bean came from freeItems or premiumItems, clearing here empties that shared
        // bean's list as well. setSubItems then attaches the new one-item or empty list.
        currentCountry.getSubItems().clear();
        currentCountry.setSubItems(currentServers);
        // Appended without checking for duplicates. mergeDisplayItems later folds a repeated
        // country into a single entry.
        displayItems.add(currentCountry);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public long getRemoteTraffic() {
        return remoteTraffic;
    }

    public void saveMsgInterval(int msgInterval) {
        SpUtils.getDefaultInstance().putInt("pref_msg_interval", msgInterval);
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public void setManualSelect(boolean manualSelect) {
        this.manualSelect = manualSelect;
    }

    /**
     * Which list is searched depends on the current server's premium flag, not on countryName.
     * That server is read from the fields directly, with no lazy load, so it must already be set.
     * Returns the first CountryBean whose name is equal, or null.
     */
    public CountryBean findCountry(String countryName) {
        if (TextUtils.isEmpty(countryName)) return null;
        List<MultiItemEntity> country = new ArrayList<>();
        ServerBean serverBean;
        if (vipMode) {
            if (isVip()) {
                serverBean = currentVipServer;
            } else {
                serverBean = currentServer;
            }
        } else {
            serverBean = currentServer;
        }
        country.clear();
        if (serverBean.isPremium()) {
            country.addAll(premiumItems);
        } else {
            country.addAll(freeItems);
        }
        for (int i = 0; i < country.size(); i++) {
            CountryBean countryBean = (CountryBean) country.get(i);
            if (countryName.equals(countryBean.getCountryName())) {
                return countryBean;
            }
        }
        return null;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    /**
     * A saved mode survives only if the region's auto-mode list contains it; otherwise the result
     * is "AUTO". For example, a saved "UDP" with list ["AUTO","TCP"] gives "AUTO". Because
     * getAutoModeServers never returns null, a missing mode also becomes "AUTO" unless the list
     * contains it.
     */
    public String getConnectMode() {
        String mode = SpUtils.getDefaultInstance().getString("pref_current_connect_mode_key_6");
        List<String> autoModeServers = getAutoModeServers(AppSettings.getCountry());
        if (autoModeServers != null && autoModeServers.indexOf(mode) == -1) {
            mode = "AUTO";
        }
        if (TextUtils.isEmpty(mode)) {
            return "AUTO";
        }
        return mode;
    }

    public void setSelectedServerKey(String serverKey) {
        selectedServerKey = serverKey;
    }

    /**
     * Lazily loads the server from preferences. If that throws, selectFirstServer picks and saves
     * one, which sets currentServer unless the server is locked.
     */
    public ServerBean getCurrentServer() {
        if (currentServer == null)
            try {
                String decode = DesCipher.decryptString(SpUtils.getDefaultInstance().getString("pref_encode_current_server_key_6"));
                currentServer = JSON.parseObject(decode, ServerBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                ConfigManager.getInstance().selectFirstServer();
            }

        // A fixed IP from the settings overrides the stored server address, when there is one
        boolean enableFixIp = SpUtils.getDefaultInstance().getBoolean("key_enable_fix_ip");
        String fixIp = SpUtils.getDefaultInstance().getString("key_fix_ip");
        if (enableFixIp && !TextUtils.isEmpty(fixIp) && currentServer != null) {
            // The override is written into the cached bean itself. It therefore stays on that
            // object after the setting is switched off, until currentServer is replaced.
            currentServer.setHost(fixIp);
            currentServer.setSeeds(fixIp);
        }

        return currentServer;
    }

    public void saveSmartProxy(List<String> stringList) {
        try {
            SpUtils.getDefaultInstance().putString("pref_smart_proxy", JSON.toJSONString(stringList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input is ignored, so getTcpPorts keeps falling back to its defaults and saving
     * them again.
     */
    public void saveTcpPorts(List<Integer> tcpPorts) {
        if (tcpPorts == null || tcpPorts.isEmpty()) return;
        SpUtils.getDefaultInstance().putString("pref_tcp_list_key_6", JSON.toJSONString(tcpPorts));
    }

    public void saveUdpPorts(List<Integer> udpPorts) {
        if (udpPorts == null || udpPorts.isEmpty()) return;
        SpUtils.getDefaultInstance().putString("pref_udp_list_key_6", JSON.toJSONString(udpPorts));
    }

    /**
     * Uses the stored response when there is one, otherwise the bundled asset. Decryption and
     * parse errors are not caught here and reach the caller.
     */
    public InitResponse getInitResponse() {
        String encodeServerData = SpUtils.getDefaultInstance().getString("pref_encode_server_response_key_6");
        if (!TextUtils.isEmpty(encodeServerData)) {
            String destString = DesCipher.decryptString(encodeServerData);
            InitResponse initResponse = JSON.parseObject(destString, InitResponse.class);
            return initResponse;
        }
        return getDefaultInitResponse();
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
    }

    /**
     * Builds a new list from displayItems. The first occurrence of each country, compared with
     * CountryBean equality, is kept and collapsed. A repeat is merged into the kept entry and then
     * pruned against the current premium and free lists, and the merged bean takes the kept
     * entry's place.
     */
    public List<MultiItemEntity> mergeDisplayItems() {

        List<MultiItemEntity> displayItems = new ArrayList<>();
        List<MultiItemEntity> premium = new ArrayList<>();
        List<MultiItemEntity> free = new ArrayList<>();

        premium.addAll(premiumItems);
        free.addAll(freeItems);

        for (int i = 0; i < this.displayItems.size(); i++) {
            CountryBean countryBean = (CountryBean) this.displayItems.get(i);
            // Runs for every entry, repeats included, so no country starts expanded.
            countryBean.setExpanded(false);
            if (!displayItems.contains(countryBean)) {
                displayItems.add(countryBean);
            } else {
                // Merge the servers of a repeated country, dropping those no longer in the premium/free lists
                boolean isPremiumContains = false;
                if (premium.contains(countryBean)) {
                    isPremiumContains = true;
                    List<ServerBean> serverOld = new ArrayList<>();
                    List<ServerBean> serverNew = new ArrayList<>();
                    serverOld.addAll(((CountryBean) displayItems.get(displayItems.indexOf(countryBean))).getSubItems());
                    serverNew.addAll(((CountryBean) premium.get(premium.indexOf(countryBean))).getSubItems());
                    // Takes the union of the kept entry's servers and the repeat's servers. For
                    // example, kept [S1] plus repeat [S2,S3] gives [S1,S2,S3].
                    for (ServerBean serverBean : countryBean.getSubItems()) {
                        if (!serverOld.contains(serverBean)) {
                            serverOld.add(serverBean);
                        }
                    }

                    Iterator<ServerBean> serverBeanIterator = serverOld.iterator();
                    while (serverBeanIterator.hasNext()) {
                        ServerBean serverBean = serverBeanIterator.next();
                        // Only premium servers missing from the premium country are dropped here.
                        // Free servers are left for the free check.
                        if (!serverNew.contains(serverBean)) {
                            if (serverBean.isPremium()) {
                                serverBeanIterator.remove();
                            }
                        }
                    }
                    countryBean.getSubItems().clear();
                    countryBean.setSubItems(serverOld);
                    displayItems.set(displayItems.indexOf(countryBean), countryBean);
                }
                if (free.contains(countryBean)) {
                    List<ServerBean> serverOld = new ArrayList<>();
                    List<ServerBean> serverNew = new ArrayList<>();
                    // Reads the kept index, which may already hold the bean merged by the premium
                    // branch, so the two merges add up.
                    serverOld.addAll(((CountryBean) displayItems.get(displayItems.indexOf(countryBean))).getSubItems());
                    serverNew.addAll(((CountryBean) free.get(free.indexOf(countryBean))).getSubItems());
                    for (ServerBean serverBean : countryBean.getSubItems()) {
                        if (!serverOld.contains(serverBean)) {
                            serverOld.add(serverBean);
                        }
                    }
                    Iterator<ServerBean> serverBeanIterator = serverOld.iterator();
                    while (serverBeanIterator.hasNext()) {
                        ServerBean serverBean = serverBeanIterator.next();
                        // Free servers missing from the free country are dropped. A missing
                        // premium server is dropped only if the country was not in the premium
                        // list. For example, if S1 is free and the free Germany has [S2,S3], then
                        // [S1,S2,S3] becomes [S2,S3].
                        if (!serverNew.contains(serverBean)) {
                            if (!serverBean.isPremium()) {
                                serverBeanIterator.remove();
                            } else {
                                if (!isPremiumContains) {
                                    serverBeanIterator.remove();
                                }
                            }
                        }
                    }
                    countryBean.getSubItems().clear();
                    countryBean.setSubItems(serverOld);
                    displayItems.set(displayItems.indexOf(countryBean), countryBean);
                } else {
                    if (!isPremiumContains) {
                        // A repeated country found in neither list removes the kept entry too, so
                        // the country disappears from the result.
                        displayItems.remove(countryBean);
                    }
                }
            }
        }

        return displayItems;
    }

    public void saveVipFlag(boolean vip) {
        Logger.logDebug("isVip = " + vip);
        SpUtils.getDefaultInstance().putBoolean("is_vip", vip);
    }

    /**
     * Like saveCurrentServer, but for the VIP keys: it is ignored when locked or null, and memory
     * is updated before persisting.
     */
    public void saveVipCurrentServer(ServerBean serverBean) {
        if (isServerLocked() || serverBean == null) return;
        currentVipServer = serverBean;
        try {
            String encode = DesCipher.encryptString(JSON.toJSONString(serverBean));
            SpUtils.getDefaultInstance().putString("pref_encode_vip_current_server_key_6", encode);
            SpUtils.getDefaultInstance().putLong("pref_current_vip_server_select_time_key_6", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "server" asset, decrypts and parses it. Failures are not caught here.
     */
    public InitResponse getDefaultInitResponse() {
        String encodeServerData = AssetReader.readAsset("server");
        String destString = DesCipher.decryptString(encodeServerData);
        InitResponse initResponse = JSON.parseObject(destString, InitResponse.class);
        return initResponse;
    }

    /**
     * Unlike selectFirstServer, only the first server id is tried. For example, with ids
     * ["US","DE"] and no US VIP servers, it returns false even if DE has some. A null or empty id
     * list throws, which is caught and gives false.
     */
    public boolean selectFirstVipServer() {
        try {
            List<String> serverIds = getServerIdsByCountry(AppSettings.getCountry());
            String serverId = serverIds.get(0);

            List<ServerBean> filteredServers = ServerSelector.filterByCountry(serverId, getVipServerList2());
            ServerBean selectedServer = ServerSelector.pickLeastLoadedFromList(filteredServers);

            if (selectedServer == null) {
                return false;
            }
            saveVipCurrentServer(selectedServer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<ServerBean> getServerList() {
        // When this check fails, the cached list is returned as it is, without any lazy loading.
        if (AdsManager.getInstance().hashKey.contains(TransformHelper.transform(Utils.getPackageName()))) {
            try {
                if (serverList == null) {
                    serverList = new ArrayList<>();
                }

                // Loads only when the cache is empty. If the preference is absent, the servers of
                // the stored init response are used and persisted through setServerList. If the
                // preference holds an empty list, the cache stays empty.
                if (serverList.isEmpty()) {
                    String encodeServerListString = SpUtils.getDefaultInstance().getString("pref_server_list_key_6");
                    if (!TextUtils.isEmpty(encodeServerListString)) {
                        String decodeServerListString = DesCipher.decryptString(encodeServerListString);
                        List<ServerBean> filterServers = JSON.parseArray(decodeServerListString, ServerBean.class);
                        if (filterServers != null && !filterServers.isEmpty()) {
                            serverList.clear();
                            serverList.addAll(filterServers);
                        }
                    } else {
                        InitResponse initResponse = JSON.parseObject(DesCipher.decryptString(SpUtils.getDefaultInstance().getString("pref_encode_server_response_key_6")), InitResponse.class);
                        setServerList(initResponse.getServers());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return serverList;
    }

    /**
     * Returns "AE" or "IR" for those countries and "ALL" for any other.
     */
    public String getRegionCode() {
        if (isAeRegion()) {
            return "AE";
        } else if (isIranRegion()) {
            return "IR";
        }
        return "ALL";
    }

    public List<Integer> getTcpPorts() {
        List<Integer> tcpPorts = JSON.parseArray(SpUtils.getDefaultInstance().getString("pref_tcp_list_key_6"), Integer.class);
        if (tcpPorts == null) {
            tcpPorts = new ArrayList<>();
        }
        // An empty result, including one from a missing preference, becomes the defaults 443 and
        // 8080, which are saved at once.
        if (tcpPorts.isEmpty()) {
            tcpPorts.add(443);
            tcpPorts.add(8080);
            saveTcpPorts(tcpPorts);
        }
        return tcpPorts;
    }

    public List<Integer> getUdpPorts() {
        List<Integer> udpPorts = JSON.parseArray(SpUtils.getDefaultInstance().getString("pref_udp_list_key_6"), Integer.class);
        if (udpPorts == null) {
            udpPorts = new ArrayList<>();
        }
        // Same as getTcpPorts, with the defaults 800 and 119.
        if (udpPorts.isEmpty()) {
            udpPorts.add(800);
            udpPorts.add(119);
            saveUdpPorts(udpPorts);
        }
        return udpPorts;
    }

    /**
     * Computes the value once and then returns the stored one. For example, version code 120 with
     * the guide not on its first open gives 119, which is saved and returned. A computed 0 is
     * saved but treated as unsaved, so it is recomputed on every call.
     */
    public int getInsVersion() {
        int userInsVersion = SpUtils.getDefaultInstance().getInt("pref_ins_ver_key", 0);
        if (userInsVersion != 0) {
            return userInsVersion;
        }
        boolean guideFirstOpen = AppSettings.isGuideFirstOpen();
        int versionCode = AppUtils.getVersionCode();
        if (!guideFirstOpen) {
            versionCode--;
        }
        saveInsVersion(versionCode);

        return versionCode;
    }

    /**
     * Unlike getCurrentServer, it picks no fallback server and applies no fixed-IP override, so it
     * returns null when nothing was stored.
     */
    public ServerBean getVipCurrentServer() {
        if (currentVipServer == null)
            try {
                String encodeCurrentServer = SpUtils.getDefaultInstance().getString("pref_encode_vip_current_server_key_6");
                if (!TextUtils.isEmpty(encodeCurrentServer)) {
                    String decodeCurrentServer = DesCipher.decryptString(encodeCurrentServer);
                    currentVipServer = JSON.parseObject(decodeCurrentServer, ServerBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return currentVipServer;
    }

    /**
     * Same gate and lazy loading as getServerList, but with the VIP preference key and the VIP
     * list of the init response.
     */
    public List<ServerBean> getVipServerList2() {
        if (AdsManager.getInstance().hashKey.contains(TransformHelper.transform(Utils.getPackageName()))) {
            try {
                if (vipServerList == null) {
                    vipServerList = new ArrayList<>();
                }
                if (vipServerList.isEmpty()) {
                    String encodeServerListString = SpUtils.getDefaultInstance().getString("pref_vip_server_list_key_6");
                    if (!TextUtils.isEmpty(encodeServerListString)) {
                        String decodeServerListString = DesCipher.decryptString(encodeServerListString);
                        List<ServerBean> filterServers = JSON.parseArray(decodeServerListString, ServerBean.class);
                        if (filterServers != null && !filterServers.isEmpty()) {
                            vipServerList.clear();
                            vipServerList.addAll(filterServers);
                        }
                    } else {
                        InitResponse initResponse = JSON.parseObject(DesCipher.decryptString(SpUtils.getDefaultInstance().getString("pref_encode_server_response_key_6")), InitResponse.class);
                        setVipServerList(initResponse.getVipServerList());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vipServerList;
    }

    /**
     * When localTraffic is earlier, it returns the span from remoteTraffic to now. When it is
     * later, it returns the span between the two. Both calls pass 1000 as the unit argument. Equal
     * values, or a remoteTraffic of 0 or less, give 0.
     */
    public long getTimeDiff() {
        if (localTraffic < remoteTraffic && remoteTraffic > 0L)
            return TimeUtils.getTimeSpanByNow(remoteTraffic, 1000);
        else if (localTraffic > remoteTraffic && remoteTraffic > 0L)
            return TimeUtils.getTimeSpan(localTraffic, remoteTraffic, 1000);
        return 0L;
    }

    /**
     * The first-init flag defaults to true, so only the first call stores the encoded response as
     * given, clears the flag, and records the load source and time. Later calls only update
     * internalConfig.
     */
    public void initServerConfig(boolean internal, String encodedServerInfo) {
        internalConfig = internal;
        boolean configFirstInit = SpUtils.getDefaultInstance().getBoolean("pref_config_first_init_key_6", true);
        if (configFirstInit) {
            Logger.logObject("load from internal server config...");
            SpUtils.getDefaultInstance().putString("pref_encode_server_response_key_6", encodedServerInfo);
            SpUtils.getDefaultInstance().putBoolean("pref_config_first_init_key_6", false);
            SpUtils.getDefaultInstance().putString("load_source", "data_load_from_local");
            SpUtils.getDefaultInstance().putLong("load_time", System.currentTimeMillis());
        }
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public boolean isServerLocked() {
        return serverLocked;
    }
}
