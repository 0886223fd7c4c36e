package com.evrovan.udp.push.packet;

/**
 * The connect time measured for one server; sorts fastest first and prints as "host:port".
 */
public class ServerSpeed implements Comparable<ServerSpeed> {
    private String host;
    private String port;
    private long time;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPort() {
        return port;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int compareTo(ServerSpeed other) {
        return time < other.time ? -1 : (time == other.time ? 0 : 1);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
