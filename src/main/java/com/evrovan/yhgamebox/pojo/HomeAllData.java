/*
 * A Serializable container of three DataInfo results, each exposed as a public field.
 */
package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeAllData implements Serializable {

    public DataInfo<RecommendGames> recommendData;
    public DataInfo<ArrayList<GameInfo>> hotData;
    public DataInfo<SearchResult> recentData;
}
