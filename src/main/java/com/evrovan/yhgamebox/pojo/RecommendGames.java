/*
 * A Serializable pair of a GameCategory list and a SearchResult, both null until set and returned
 * as stored by plain accessors.
 */
package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendGames implements Serializable {
    private ArrayList<GameCategory> recType;
    private SearchResult recGames;

    public ArrayList<GameCategory> getRecType() {
        return recType;
    }

    public void setRecType(ArrayList<GameCategory> recType) {
        this.recType = recType;
    }

    public SearchResult getRecGames() {
        return recGames;
    }

    public void setRecGames(SearchResult recGames) {
        this.recGames = recGames;
    }
}
