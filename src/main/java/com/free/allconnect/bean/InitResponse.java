/*
 * Model of the init response, parsed with fastjson. JSONField annotations map short or snake_case
 * keys such as tcp, udp, auto, default_server2, vip_servers and set_location onto camelCase
 * fields. config, method, test_url, servers and tester bind under their own names. The model
 * carries port lists, server lists, proxy settings, ad settings and the nested ConfigBean. Each
 * getter returns the stored field as is, so lists, maps and nested beans are null when their key
 * is missing.
 */
package com.free.allconnect.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitResponse {

    @JSONField(name = "family_config")
    private FamilyAdsConfig familyAdsConfig;

    /**
     * The top-level tcp and udp lists are separate from the tcp and udp lists in config.ports.
     * Nothing here merges or compares the two sets of lists.
     */
    @JSONField(name = "tcp")
    private ArrayList<Integer> tcpPorts;

    @JSONField(name = "udp")
    private ArrayList<Integer> udpPorts;
    /**
     * Both auto and default_server2 map string keys to lists of strings, and this class does not
     * check their contents.
     */
    @JSONField(name = "auto")
    private Map<String, List<String>> autoModeMap;
    private ConfigBean config;
    /**
     * The field is named defaultServers, but the key read is default_server2. A plain
     * default_server key in the JSON is not bound here.
     */
    @JSONField(name = "default_server2")
    private Map<String, List<String>> defaultServers;
    private String method;
    /**
     * Keeps -1 when min_version is absent. The other int fields, msg_interval and set_location,
     * read 0 in that case.
     */
    @JSONField(name = "min_version")
    private int minVersion = -1;
    @JSONField(name = "msg_interval")
    private int msgInterval;

    /**
     * Has no annotation, so it is read under the key test_url as written, and tester is read under
     * tester.
     */
    private String test_url;

    private List<ServerBean> servers;
    @JSONField(name = "smart_proxy")
    private List<String> smartProxy;
    @JSONField(name = "proxy_port")
    private Map<String, String> proxyPort;

    @JSONField(name = "ads_config")
    private ContentAdsConfig contentAdsConfig;

    /**
     * vip_servers fills a ServerBean list that is separate from servers. Both lists use the same
     * ServerBean mapping, including its country_name and alisa_name keys.
     */
    @JSONField(name = "vip_servers")
    private List<ServerBean> vipServerList;

    @JSONField(name = "set_location")
    private int adLocation;

    private List<String> tester;

 /**
  * proxyAllow is public and also has a getter and a setter, so callers can read or replace it
  * either directly or through them.
  */
 @JSONField(name = "proxy_allow")
    public List<String> proxyAllow;

    public ArrayList<Integer> getTcpPorts() {
        return tcpPorts;
    }

public void setTcpPorts(ArrayList<Integer> tcpPorts) {
        this.tcpPorts = tcpPorts;
    }

    public ArrayList<Integer> getUdpPorts() {
        return udpPorts;
    }

public void setUdpPorts(ArrayList<Integer> udpPorts) {
        this.udpPorts = udpPorts;
    }

    public int getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(int adLocation) {
        this.adLocation = adLocation;
    }

    public List<String> getProxyAllow() {
        return proxyAllow;
    }

    public void setProxyAllow(List<String> proxyAllow) {
        this.proxyAllow = proxyAllow;
    }

    public List<ServerBean> getVipServerList() {
        return vipServerList;
    }

    public void setVipServerList(List<ServerBean> vipServerList) {
        this.vipServerList = vipServerList;
    }

    public ContentAdsConfig getContentAdsConfig() {
        return contentAdsConfig;
    }

    public void setContentAdsConfig(ContentAdsConfig contentAdsConfig) {
        this.contentAdsConfig = contentAdsConfig;
    }

    public Map<String, String> getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Map<String, String> proxyPort) {
        this.proxyPort = proxyPort;
    }

    public FamilyAdsConfig getFamilyAdsConfig() {
        return familyAdsConfig;
    }

    public void setFamilyAdsConfig(FamilyAdsConfig familyAdsConfig) {
        this.familyAdsConfig = familyAdsConfig;
    }

    public List<String> getTester() {
        return tester;
    }

    public void setTester(List<String> tester) {
        this.tester = tester;
    }

    public List<ServerBean> getServers() {
        return servers;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }



    public Map<String, List<String>> getAutoModeMap() {
        return autoModeMap;
    }

    public void setAutoModeMap(Map<String, List<String>> autoModeMap) {
        this.autoModeMap = autoModeMap;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public Map<String, List<String>> getDefaultServers() {
        return defaultServers;
    }

    public void setDefaultServers(Map<String, List<String>> defaultServer) {
        this.defaultServers = defaultServer;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getMsgInterval() {
        return msgInterval;
    }

    public void setMsgInterval(int msgInterval) {
        this.msgInterval = msgInterval;
    }

    public String getTest_url() {
        return test_url;
    }

    public void setTest_url(String test_url) {
        this.test_url = test_url;
    }

    public List<String> getSmartProxy() {
        return smartProxy;
    }

    public void setSmartProxy(List<String> smartProxy) {
        this.smartProxy = smartProxy;
    }

}
