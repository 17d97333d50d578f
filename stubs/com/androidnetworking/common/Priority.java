// Stand-in for com.androidnetworking.common.Priority (library not served); requests run in arrival order.
package com.androidnetworking.common;

public enum Priority {
    /**
     * The library also has LOW, HIGH and IMMEDIATE.
     */
    MEDIUM
}
