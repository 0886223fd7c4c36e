package com.evrovan.yhgamebox.push;

import java.io.Serializable;

/**
 * A page a push or the server asks the app to open. pageType picks the page (1 to 7 in
 * PushActionHandler); dataId or url names its target; id is what the click is acknowledged with.
 */
public class NewPushAction implements Serializable {
    private String id;
    private int pageType;
    private String dataId;
    private String url;
    private StrategyGame strategyGame;

    public String getId() {
        return id;
    }

    public int getPageType() {
        return pageType;
    }

    public String getDataId() {
        return dataId;
    }

    public String getUrl() {
        return url;
    }

    public StrategyGame getStrategyGame() {
        return strategyGame;
    }
}
