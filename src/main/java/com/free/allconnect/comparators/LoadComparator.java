/*
 * Orders servers by ascending load through one shared instance that delegates to
 * ServerSelector.compareLoad, which pickLeastLoadedFromList uses for sorting.
 */
package com.free.allconnect.comparators;

import com.free.allconnect.bean.ServerBean;

import java.util.Comparator;

public final class LoadComparator implements Comparator<ServerBean> {

    public static final LoadComparator INSTANCE = new LoadComparator();

    private LoadComparator() {
    }

    @Override
    public final int compare(ServerBean o1, ServerBean o2) {
        return ServerSelector.compareLoad(o1, o2);
    }
}
