package com.evrovan.udp.push.packet;

/**
 * The push server list from pushserver.do and how long it stays valid (ms).
 */
public class HostsConfig {
    private String timeInterval;
    private ServerAddress[] addresses;

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getExpires() {
        return timeInterval;
    }

    public void setAddresses(ServerAddress[] addresses) {
        this.addresses = addresses;
    }

    public ServerAddress[] getServers() {
        return addresses;
    }
}
