package com.evrovan.plus.model.data;

import java.util.List;

public class ActiveTimeData {
    public List<Long> active;
}
