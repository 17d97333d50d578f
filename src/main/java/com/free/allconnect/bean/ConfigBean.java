/*
 * Plain data holder for the config section of the init response, with one getter and one setter
 * per field. The snake_case accessor names give property names equal to the snake_case JSON keys.
 * This lets fastjson, which parses the enclosing InitResponse, fill each field by key.
 */
package com.free.allconnect.bean;

public class ConfigBean {

    /**
     * These flags are ints, not booleans. ad_enable and allow_self_use_vpn default to 1, and
     * enable_connect_fail_log and p2p_enable default to 0. Each keeps its default when its key is
     * absent from the JSON.
     */
    private int ad_enable=1;
    private int allow_self_use_vpn =1;
    private String config_file;
    private int enable_connect_fail_log=0;
    private String last_update;
    private int p2p_enable=0;
    /**
     * port_timeout and use_udp have no initializer, so they read 0 when absent. config_file,
     * last_update and ports read null.
     */
    private int port_timeout;
    private PortsBean ports;
    private int use_udp;

    public int getAd_enable() {
        return ad_enable;
    }

    public int getAllow_self_use_vpn() {
        return allow_self_use_vpn;
    }

    public String getConfig_file() {
        return config_file;
    }

    public int getEnable_connect_fail_log() {
        return enable_connect_fail_log;
    }

    public String getLast_update() {
        return last_update;
    }

    public int getP2p_enable() {
        return p2p_enable;
    }

    public int getPort_timeout() {
        return port_timeout;
    }

    public PortsBean getPorts() {
        return ports;
    }

    public int getUse_udp() {
        return use_udp;
    }

    public void setAd_enable(int ad_enable) {
        this.ad_enable = ad_enable;
    }

    public void setAllow_self_use_vpn(int allow_self_use_vpn) {
        this.allow_self_use_vpn = allow_self_use_vpn;
    }

    public void setConfig_file(String config_file) {
        this.config_file = config_file;
    }

    public void setEnable_connect_fail_log(int enable_connect_fail_log) {
        this.enable_connect_fail_log = enable_connect_fail_log;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public void setP2p_enable(int p2p_enable) {
        this.p2p_enable = p2p_enable;
    }

    public void setPort_timeout(int port_timeout) {
        this.port_timeout = port_timeout;
    }

    public void setPorts(PortsBean ports) {
        this.ports = ports;
    }

    public void setUse_udp(int use_udp) {
        this.use_udp = use_udp;
    }
}
