/*
 * Event object carrying one connection state, set through the constructor or setter and read
 * through the public field or getter; the no-argument constructor leaves it null.
 */
package com.free.allconnect.event;

import com.free.allconnect.service.AllStateService;

public class ConnectionEvent {
    public AllStateService.ConnectState connectState;

    public ConnectionEvent() {
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }

    public ConnectionEvent(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }
}
