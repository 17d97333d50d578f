/*
 * Picks a preferred server from a country's server list, or from a plain list, by sorting that
 * list in place with one of the singleton comparators and returning its first element, which has
 * the lowest delay, ping or load. The compare methods hold the ordering rule that each comparator
 * delegates to. Every pick returns null for a null or empty list, and a successful pick leaves the
 * caller's list reordered.
 */
package com.free.allconnect.comparators;

import android.text.TextUtils;

import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServerSelector {
    /**
     * Each delay is cast to int before subtracting, and a negative result puts s1 first: delays 40
     * and 90 give -50, so the 40 server sorts ahead.
     */
    public static int compareDelay(ServerBean s1, ServerBean s2) {
        return (int) s1.getDelayTime() - (int) s2.getDelayTime();
    }

    public static ServerBean pickLowestDelay(CountryBean country) {
        List<ServerBean> servers = country.getSubItems();
        if (servers != null && !servers.isEmpty()) {
            Collections.sort(servers, DelayComparator.INSTANCE);
            return servers.get(0);
        } else {
            return null;
        }
    }

    public static int comparePing(ServerBean s1, ServerBean s2) {
        return (int)s1.getPingTime() - (int)s2.getPingTime();
    }

    public static ServerBean pickLowestPing(CountryBean country) {
        List<ServerBean> servers = country.getSubItems();
        if (servers != null && !servers.isEmpty()) {
            Collections.sort(servers, PingComparator.INSTANCE);
            return servers.get(0);
        } else {
            return null;
        }
    }

    /**
     * Keeps servers whose country equals the given one, in their original order, without changing
     * the input list; TextUtils.equals lets two null countries match.
     */
    public static List<ServerBean> filterByCountry(String country, List<ServerBean> servers) {
        ArrayList<ServerBean> rst = new ArrayList<>();
        for (ServerBean s : servers) {
            if (TextUtils.equals(country, s.getCountry())) {
                rst.add(s);
            }
        }
        return rst;
    }

    public static int compareLoad(ServerBean s1, ServerBean s2) {
        return s1.getLoad() - s2.getLoad();
    }

    /**
     * Unlike the country-based picks, this takes any list, such as the output of filterByCountry,
     * and sorts that list itself.
     */
    public static ServerBean pickLeastLoadedFromList(List<ServerBean> servers) {
        if (servers != null && !servers.isEmpty()) {
            Collections.sort(servers, LoadComparator.INSTANCE);
            return servers.get(0);
        } else {
            return null;
        }
    }

    public static int compareLoadAlt(ServerBean s1, ServerBean s2) {
        return s1.getLoad() - s2.getLoad();
    }

    public static ServerBean pickLeastLoaded(CountryBean country) {
        List<ServerBean> servers = country.getSubItems();
        if (servers != null && !servers.isEmpty()) {
            Collections.sort(servers, LoadOrderComparator.INSTANCE);
            return servers.get(0);
        } else {
            return null;
        }
    }
}
