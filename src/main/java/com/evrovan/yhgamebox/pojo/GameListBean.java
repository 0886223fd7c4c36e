package com.evrovan.yhgamebox.pojo;

import java.util.List;

/**
 * A titled game list in the home feed (ResultsBean type 2). type and subType name the category
 * screen its "more" entry opens.
 */
public class GameListBean extends ObjBean {
    private String title;
    private String type;
    private int subType;
    private List<GameInfo> h5games;

    /**
     * A list without games is not shown.
     */
    public boolean isValid() {
        return h5games != null && h5games.size() > 0;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public List<GameInfo> getH5games() {
        return h5games;
    }
}
