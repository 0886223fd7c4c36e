package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pictures for BigPicActivity and the index of the one shown first.
 */
public class BigPicsInfo implements Serializable {
    private ArrayList<String> imgs;
    private int index;

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
