package com.evrovan.plus.model;

/**
 * One reported event: type (0 session start, 1 session end, 2 page view, 3 page stay,
 * 4 exception, 5 event counts, 9 active times, 10 custom event), time, app version and its data.
 */
public class EventWrapper {
    public int type;
    public long ts;
    public String appVer;
    public Object data;

    public EventWrapper(int type, long ts, String appVer, Object data) {
        this.type = type;
        this.ts = ts;
        this.appVer = appVer;
        this.data = data;
    }
}
