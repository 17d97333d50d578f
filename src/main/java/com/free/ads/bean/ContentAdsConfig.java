/*
 * Holds the parsed app-level config. It keeps a status code, meant to match one of the three
 * constants, and a list of ContentAdsBean entries, read from the JSON keys app_status and
 * ads_list.
 */
package com.free.ads.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ContentAdsConfig {
    @JSONField(name = "app_status")
    private int appStatus;
    @JSONField(name = "ads_list")
    private List<ContentAdsBean> adsList;

    /**
     * If the JSON omits app_status, appStatus stays at the int default of 0, which reads as
     * APP_STATUS_NORMAL.
     */
    public static final int APP_STATUS_NORMAL = 0;//运营中
    public static final int APP_STATUS_PAUSED_STILL_CAN_USE = 1;//下架 用户可以继续使用
    public static final int APP_STATUS_PAUSED = 2;//下架

    public List<ContentAdsBean> getAdsList() {
        // Null when the JSON has no ads_list.
        return adsList;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAdsList(List<ContentAdsBean> adsList) {
        this.adsList = adsList;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    @Override
    public String toString() {
        return "ContentAdsConfig{" +
                "appStatus=" + appStatus +
                ", adsList=" + adsList +
                '}';
    }
}
