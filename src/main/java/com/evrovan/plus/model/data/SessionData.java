package com.evrovan.plus.model.data;

import java.util.List;

public class SessionData {
    public long start;
    public long duration;
    public long interval;
    public List<ActivityData2> activities;
}
