package com.evrovan.plus.model.data;

import java.util.Map;

public class CustomEventData {
    public String id;
    public Map<String, String> attribs;
}
