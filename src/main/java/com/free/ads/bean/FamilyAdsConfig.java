/*
 * Wraps the family_list JSON array as a list of ContentAdsBean entries, the same entry shape that
 * ContentAdsConfig uses for its ads list.
 */
package com.free.ads.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FamilyAdsConfig {
    @JSONField(name = "family_list")
    private List<ContentAdsBean> familyList;

    public void setFamilyList(List<ContentAdsBean> familyList) {
        this.familyList = familyList;
    }

    /**
     * Null when the JSON has no family_list.
     */
    public List<ContentAdsBean> getFamilyList() {
        return familyList;
    }

    @Override
    public String toString() {
        return "FamilyAdsConfig{" +
                "familyList=" + familyList +
                '}';
    }
}
