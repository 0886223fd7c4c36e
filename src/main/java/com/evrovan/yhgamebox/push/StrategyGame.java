package com.evrovan.yhgamebox.push;

import java.io.Serializable;

/**
 * The game a strategy (guide) push is about.
 */
public class StrategyGame implements Serializable {
    private String id;
    private String name;
    private String alias;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
