package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * A topic (special). topicType picks what a tap opens: a game by gameId, or the page at url;
 * the thumb_* fields are its pictures for the category page, the topic list and the detail page.
 */
public class Topic implements Serializable {
    private int id;
    private String title;
    private String thumb_index;
    private String thumb_list;
    private String thumb_detail;
    private int topicType;
    private String gameId;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb_index() {
        return thumb_index;
    }

    public String getThumb_list() {
        return thumb_list;
    }

    public String getThumb_detail() {
        return thumb_detail;
    }

    public void setThumb_detail(String thumb_detail) {
        this.thumb_detail = thumb_detail;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getGameId() {
        return gameId;
    }

    public String getUrl() {
        return url;
    }
}
