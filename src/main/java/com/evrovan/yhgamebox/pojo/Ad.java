/*
 * Holds one ad's settings as strings and converts some of them to typed values with fallbacks. Ads
 * sort by index, and toString renders the object as JSON with Gson.
 */
package com.evrovan.yhgamebox.pojo;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

public class Ad implements Serializable, Comparable<Ad> {
    /**
     * compareTo dereferences this on both ads, so both need it set before sorting.
     */
    private Integer index;
    private String pic;
    private String name;
    private String tip;
    private String clickType;
    private String clickDetail;
    private String showSecond;
    private String nextMin;
    private String firstShow;
    private String id;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getClickType() {
        return clickType;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getClickDetail() {
        return clickDetail;
    }

    public void setClickDetail(String clickDetail) {
        this.clickDetail = clickDetail;
    }

    @Override
    public int compareTo(@NonNull Ad ad) {
        return getIndex().compareTo(ad.getIndex());
    }

    /**
     * A null, empty or non-numeric value falls back to 3; for example, "5" gives 5 and "abc" gives
     * 3.
     */
    public int getShowSecond() {
        int showSecond = 3;
        try {
            showSecond = Integer.parseInt(this.showSecond);
        } catch (Exception e) {
        }
        return showSecond;
    }

    public void setShowSecond(String showSecond) {
        this.showSecond = showSecond;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Uses the same fallback as getShowSecond with a default of 30: "10" gives 10, and null gives
     * 30.
     */
    public int getNextMin() {
        int nextMin = 30;
        try {
            nextMin = Integer.parseInt(this.nextMin);
        } catch (Exception e) {
        }
        return nextMin;
    }

    public void setNextMin(String nextMin) {
        this.nextMin = nextMin;
    }

    /**
     * Only the exact string "1" counts as true; null, "0" and "true" all give false.
     */
    public boolean getFirstShow() {
        return "1".equals(firstShow);
    }

    public void setFirstShow(String firstShow) {
        this.firstShow = firstShow;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
