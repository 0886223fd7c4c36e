/*
 * A Serializable holder of three GameCategory lists, index, wangyou and danji, each with a plain
 * getter and setter.
 */
package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class AllCategory implements Serializable {


    /**
     * Each list stays null until its setter is called, and the getter returns the stored list
     * itself.
     */
    private ArrayList<GameCategory> index;
    private ArrayList<GameCategory> wangyou;
    private ArrayList<GameCategory> danji;

    public ArrayList<GameCategory> getIndex() {
        return index;
    }

    public void setIndex(ArrayList<GameCategory> index) {
        this.index = index;
    }

    public ArrayList<GameCategory> getWangyou() {
        return wangyou;
    }

    public void setWangyou(ArrayList<GameCategory> wangyou) {
        this.wangyou = wangyou;
    }

    public ArrayList<GameCategory> getDanji() {
        return danji;
    }

    public void setDanji(ArrayList<GameCategory> danji) {
        this.danji = danji;
    }
}
