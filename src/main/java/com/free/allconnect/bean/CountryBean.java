/*
 * Country row in an expandable server list. As an AbstractExpandableItem, it holds ServerBean
 * children. Its level and item type are 0, while servers report 1. Delay, load and ping come from
 * whichever child server ServerSelector picks, and fall back to the country's own fields when none
 * is picked. Equality rests on countryName alone.
 */
package com.free.allconnect.bean;

import android.widget.ImageView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.comparators.ServerSelector;
import com.free.base.utils.CountryFlags;

import free.proxy.vpninfinite.R;

import com.squareup.picasso.Picasso;

public class CountryBean extends AbstractExpandableItem<ServerBean> implements MultiItemEntity {

    private String country;
    private String countryName;
    private int load;
    /**
     * Defaults to 1000. getDelayTime and getPingTime return this value when no server is picked
     * and setPingTime was never called.
     */
    private long pingTime = 1000;
    private boolean premium;



    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Only countryName is compared. Two beans with different country codes or children but the
        // same name are equal, and two beans with null names are also equal.
        String selfName = getCountryName();
        String otherName = ((CountryBean) obj).getCountryName();

        //如果其中有一个为空
        if (selfName == null || otherName == null) {
            //只要两个都为空，则返回true
            if (selfName == null && otherName == null) {
                return true;
            } else {
                return false;
            }
        }
        return selfName.equals(otherName);

    }

    @Override
    public int hashCode() {
        int result;
        String name = getCountryName();
        // Hashes the same name that equals compares, using 0 for a null name, so equal beans land
        // in the same bucket of a set or map.
        result = (name != null ? name.hashCode() : 0);
        return result;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public long getDelayTime() {
        ServerBean bestServer = ServerSelector.pickLowestDelay(this);
        if (bestServer != null) {
            return bestServer.getDelayTime();
        }
        // The fallback is pingTime, because the country has no separate delay field.
        return pingTime;
    }

    public int getLoad() {
        ServerBean bestServer = ServerSelector.pickLeastLoaded(this);
        if (bestServer != null) {
            return bestServer.getLoad();
        }
        return load;
    }

    public long getPingTime() {
        ServerBean bestServer = ServerSelector.pickLowestPing(this);
        if (bestServer != null) {
            return bestServer.getPingTime();
        }
        return pingTime;
    }

    public boolean isPremium() {
        return premium;
    }

    @Override
    public int getItemType() {
        // 0 is the same value as ServerBean.TYPE_COUNTRY.
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
    public void inflateCountryFlag(ImageView view) {
        try {
            // Picasso shows default_flag when the load fails. An exception thrown while building
            // the request, for example from the flag lookup, is caught and the same default is set
            // directly.
            Picasso.get().load(CountryFlags.getFlagResId(country)).error(R.drawable.default_flag).into(view);
        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.default_flag);
        }
    }
}
