/*
 * Runnable that, when run on whatever thread or executor takes it, asks the held AllConnectService
 * to disconnect the VPN.
 */
package com.free.allconnect.service;

public final class DisconnectTask implements Runnable {

    public final AllConnectService service;

    public DisconnectTask(AllConnectService allConnectService) {
        this.service = allConnectService;
    }

    @Override
    public final void run() {
        this.service.disconnectVPN();
    }
}
