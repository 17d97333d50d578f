/*
 * Carries one connection state value; its field and accessors have the same shape as
 * ConnectionEvent, and the no-argument constructor leaves the state null.
 */
package com.free.allconnect.event;

import com.free.allconnect.service.AllStateService;

public class SetConnectionStateEvent {

    public AllStateService.ConnectState connectState;

    public SetConnectionStateEvent() {
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }


    public SetConnectionStateEvent(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }
}
