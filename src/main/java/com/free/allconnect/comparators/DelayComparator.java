/*
 * Orders servers by ascending delay time through one shared instance that delegates to
 * ServerSelector.compareDelay, so lower delays sort first.
 */
package com.free.allconnect.comparators;

import com.free.allconnect.bean.ServerBean;

import java.util.Comparator;

public final class DelayComparator implements Comparator<ServerBean> {
    public static final DelayComparator INSTANCE = new DelayComparator();

    private DelayComparator() {
    }

    @Override
    public final int compare(ServerBean o1, ServerBean o2) {
        return ServerSelector.compareDelay(o1, o2);
    }
}
