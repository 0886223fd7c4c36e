package com.evrovan.udp.push.packet;

/**
 * A push server address, written as "host:port".
 */
public class ServerAddress {
    private final String host;
    private final String port;

    public ServerAddress(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress fromString(String address) {
        int colon = address.lastIndexOf(':');
        if (colon < 0) {
            return new ServerAddress(address, "");
        }
        return new ServerAddress(address.substring(0, colon), address.substring(colon + 1));
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
