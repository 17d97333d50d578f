/*
 * Orders servers by ascending ping time through one shared instance that delegates to
 * ServerSelector.comparePing, used when pickLowestPing sorts servers.
 */
package com.free.allconnect.comparators;

import com.free.allconnect.bean.ServerBean;

import java.util.Comparator;

public final class PingComparator implements Comparator<ServerBean> {

    public static final PingComparator INSTANCE = new PingComparator();

    private PingComparator() {
    }

    @Override
    public final int compare(ServerBean o1, ServerBean o2) {
        return ServerSelector.comparePing(o1, o2);
    }
}
