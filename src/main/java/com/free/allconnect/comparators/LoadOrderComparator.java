/*
 * Orders servers by ascending load through one shared instance delegating to
 * ServerSelector.compareLoadAlt, which pickLeastLoaded uses to sort a country's server list.
 */
package com.free.allconnect.comparators;

import com.free.allconnect.bean.ServerBean;

import java.util.Comparator;

public final class LoadOrderComparator implements Comparator<ServerBean> {

    public static final LoadOrderComparator INSTANCE = new LoadOrderComparator();

    private LoadOrderComparator() {
    }

    @Override
    public final int compare(ServerBean o1, ServerBean o2) {
        return ServerSelector.compareLoadAlt(o1, o2);
    }
}
