/*
 * Holds the tcp and udp port lists of ConfigBean.ports. Each list is null when its key is absent.
 */
package com.free.allconnect.bean;

import java.util.List;

public class PortsBean {

    private List<Integer> tcp;
    private List<Integer> udp;

    public List<Integer> getTcp() {
        return tcp;
    }

    public List<Integer> getUdp() {
        return udp;
    }

    public void setTcp(List<Integer> tcp) {
        this.tcp = tcp;
    }

    public void setUdp(List<Integer> udp) {
        this.udp = udp;
    }
}
