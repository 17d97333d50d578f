/*
 * Server entry from the init response, shown as a child row under a country. It carries connection
 * data (host, port, password, seeds, UDP flag), measurement results (ping time and timestamp,
 * reachability, socket connect time) and display data (country code and name, alias, load).
 * Equality and hashing go by host. getSeeds falls back to host when no seeds are set, and clone
 * copies only a subset of the fields.
 */
package com.free.allconnect.bean;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.base.utils.CountryFlags;

import free.proxy.vpninfinite.R;

import com.squareup.picasso.Picasso;

public class ServerBean extends AbstractExpandableItem implements MultiItemEntity {
    private int load;
    private String country;
    /**
     * country_name and alisa_name are read as the keys are written. The other fields bind under
     * their own names.
     */
    @JSONField(name = "country_name")
    private String countryName;
    private String host;
    private long pingTime;
    private long pingTimestamp;
    private boolean premium;
    private String password;
    private String seeds;
    /**
     * 主机可达性
     */
    private boolean reachable = false;


    /**
     * Level values for the expandable list. This class reports TYPE_CITY (1) for both level and
     * item type, and CountryBean reports 0.
     */
    public static final int TYPE_COUNTRY = 0;
    public static final int TYPE_CITY = 1;
    private boolean isUdp;

    private boolean socketCanConnected;
    private int port;
    /**
     * reachableTime and socketConnectTime start at 1000. clone does not copy them, so a clone
     * reads 1000 again.
     */
    private long reachableTime=1000;
    private long socketConnectTime=1000;
    @JSONField(name = "alisa_name")
    private String aliaName;

    @Override
    public boolean equals(Object obj) {
        // Two ServerBeans with equal hosts are equal regardless of port, protocol or any other
        // field. Every other case falls through to super.equals.
        if(obj instanceof  ServerBean && ((ServerBean) obj).getHost().equals(this.getHost()))
            return true;
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the host, with 0 for a null host.
        return getHost() == null ? 0 : getHost().hashCode();
    }

    public String getAliaName() {
        return aliaName;
    }

    public void setAliaName(String aliaName) {
        this.aliaName = aliaName;
    }

    public long getSocketConnectTime() {
        return socketConnectTime;
    }

    public void setSocketConnectTime(long socketConnectTime) {
        this.socketConnectTime = socketConnectTime;
    }

    public long getReachableTime() {
        return reachableTime;
    }

    public void setReachableTime(long reachableTime) {
        this.reachableTime = reachableTime;
    }

    public int getLoad() {
        return load;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public long getDelayTime() {
        // Delay and ping return the same pingTime value, because there is no separate delay field.
        return pingTime;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPassword() {
        return password;
    }

    public long getPingTime() {
        return pingTime;
    }

    public long getPingTimestamp() {
        return pingTimestamp;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getSeeds() {
        // TextUtils.isEmpty treats null and an empty string alike, so either yields host. For
        // example, seeds unset with host "a" returns "a".
        if(TextUtils.isEmpty(seeds))
            return host;
        else
            return seeds;
    }

    public boolean isSocketCanConnected() {
        return socketCanConnected;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSocketCanConnected(boolean socketCanConnected) {
        this.socketCanConnected = socketCanConnected;
    }

    @Override
    public int getLevel() {
        return TYPE_CITY;
    }

    @Override
    public int getItemType() {
        return TYPE_CITY;
    }

    @Override
    public String toString() {
        // The output starts and ends with a newline. It leaves out password, seeds, premium,
        // alias, reachability and the socket and reachable timings.
        return "\nServerBean{" +
                "load=" + load +
                ", country='" + country + '\'' +
                ", countryName='" + countryName + '\'' +
                ", host='" + host + '\'' +
                ", pingTime=" + pingTime +
                ", pingTimestamp=" + pingTimestamp +
                ", port='" + port + '\'' +
                ", isUdp=" + isUdp +
                '}'+"\n";
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setPingTimestamp(long pingTimestamp) {
        this.pingTimestamp = pingTimestamp;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSeeds(String seeds) {
        this.seeds = seeds;
    }

    public boolean isUdp() {
        return isUdp;
    }

    public void setUdp(boolean udp) {
        isUdp = udp;
    }

    @Override
    public ServerBean clone() {
        // Builds a fresh object through setters instead of copying all state. countryName,
        // password, seeds, premium, alias, pingTimestamp and the reachability and socket fields go
        // back to their defaults. The clone still equals the source because host is copied.
        ServerBean target=new ServerBean();
        target.setCountry(country);
        target.setHost(host);
        target.setLoad(load);
        target.setPingTime(pingTime);
        target.setPort(port);
        target.setUdp(isUdp);
        return target;
    }
    public void inflateCountryFlag(ImageView view) {
        try {
            // Same flag loading as CountryBean, keyed by this server's country code, with
            // default_flag shown both on load failure and on an exception.
            Picasso.get().load(CountryFlags.getFlagResId(country)).error(R.drawable.default_flag).into(view);
        } catch (Exception e) {
            e.printStackTrace();
            view.setImageResource(R.drawable.default_flag);
        }
    }

}
