package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * One entry of a classify, style or collection list: id and name open its game list; thumb,
 * brief and size (game count text) describe it.
 */
public class CategoryItemData implements Serializable {
    private int id;
    private String name;
    private String thumb;
    private String brief;
    private String size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBrief() {
        return brief;
    }

    public String getSize() {
        return size;
    }
}
