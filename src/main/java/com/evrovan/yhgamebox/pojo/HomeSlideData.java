package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * A home banner slide. type picks what a tap opens; url carries its target (a page address or an
 * id).
 */
public class HomeSlideData implements Serializable {
    private int type;
    private String imgUrl;
    private String url;
    private String title;

    public int getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
