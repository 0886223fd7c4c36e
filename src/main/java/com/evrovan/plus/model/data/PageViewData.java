package com.evrovan.plus.model.data;

public class PageViewData {
    public long start;
    public long interval;
    public long duration;
    public String page;
}
