/*
 * Holds a single country code, which stays null until it is set.
 */
package com.free.base.bean;

/**
 * Cached ip-api.com answer, stored as JSON under the ip-api key by AppSettings; fastjson maps it
 * through the getter and setter.
 */
public class IPApiBean {

    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
