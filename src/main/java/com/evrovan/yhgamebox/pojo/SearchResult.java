package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of games with the total count the server reports.
 */
public class SearchResult implements Serializable {
    private int count;
    private List<GameInfo> datas;

    public int getCount() {
        return count;
    }

    public List<GameInfo> getDatas() {
        return datas;
    }
}
