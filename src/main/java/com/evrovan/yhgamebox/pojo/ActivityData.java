package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of activities: feed rows (type 1 rows are the pictures) and the total count.
 */
public class ActivityData implements Serializable {
    private int count;
    private List<ResultsBean> indexItems;

    public int getCount() {
        return count;
    }

    public List<ResultsBean> getIndexItems() {
        return indexItems;
    }
}
