/*
 * A Serializable bean whose public fields are read and written directly; toString renders them as
 * JSON through Gson.
 */
package com.evrovan.yhgamebox.pojo;

import com.google.gson.Gson;

import java.io.Serializable;

public class GamesBean implements Serializable {


    public String description;
    public String gameid;
    public String icon;
    public int renqi;
    public String tag;
    public String title;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
