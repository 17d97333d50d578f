/*
 * Plain data holder for an IP lookup result that AppSettings saves and reloads as JSON through
 * fastjson; its getters and setters let fastjson map each JSON field onto the private field of the
 * same name.
 */
package com.free.base.bean;

public class IPBean {

    /**
     * AppSettings.getCountryFromIp reads this first among the IP-based sources; when it is null or
     * empty, the other cached lookup is used instead.
     */
    private String country;
    private String hostname;
    private String ip;
    private String loc;
    private String city;
    private String org;
    private String postal;
    private String region;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public String getLoc() {
        return loc;
    }

    public String getOrg() {
        return org;
    }

    public String getPostal() {
        return postal;
    }

    public String getRegion() {
        return region;
    }

    public void setCity(String city) {
        this.city= city;
    }

    public void setCountry(String country) {
        this.country= country;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setIp(String ip) {
        this.ip= ip;
    }

    public void setLoc(String loc) {
        this.loc= loc;
    }

    public void setOrg(String org) {
        this.org= org;
    }

    public void setPostal(String postal) {
        this.postal= postal;
    }

    public void setRegion(String region) {
        this.region= region;
    }
}
