package com.evrovan.plus.model.data;

import java.util.Map;

public class EventCountData {
    public Map<String, Integer> counts;
    public long start;
}
