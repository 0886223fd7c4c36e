package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the games of one classify, style or collection, with their total.
 */
public class CategoryDetailWithList implements Serializable {
    private int total;
    private List<GameInfo> h5gameVOList;

    public int getTotal() {
        return total;
    }

    public List<GameInfo> getH5gameVOList() {
        return h5gameVOList;
    }
}
