package com.evrovan.plus.model.data;

/**
 * Time spent in one activity during a session.
 */
public class ActivityData2 {
    public String page;
    public long duration;

    public ActivityData2(String page, long duration) {
        this.page = page;
        this.duration = duration;
    }
}
