package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * One row of the home or activity feed, built by ResultBeanDeserializer: type 1 holds a
 * BigPicBean, type 2 a GameListBean; obj stays null for other types.
 */
public class ResultsBean implements Serializable {
    public int type;
    public ObjBean obj;
}
