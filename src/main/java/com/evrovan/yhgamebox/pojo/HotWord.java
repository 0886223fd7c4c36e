package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * A hot search keyword.
 */
public class HotWord implements Serializable {
    private String keyName;

    public String getKeyName() {
        return keyName;
    }
}
