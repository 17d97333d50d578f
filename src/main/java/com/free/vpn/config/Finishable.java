/*
 * Lets a screen be shut through a single close call.
 */
package com.free.vpn.config;

public interface Finishable {
    void close();
}
