package com.evrovan.yhgamebox.pojo;

import java.util.Date;

/**
 * A received push message as kept in the message list, stored through PushMsgDao. inOperation 1
 * with a valid inToUrl opens that page; otherwise gameId leads to the game.
 */
public class PushMsg {
    private Long id;
    private String msgId;
    private String title;
    private String content;
    private String imgUrl;
    private String gameId;
    private Integer inOperation;
    private String inToUrl;
    private boolean isRead;
    private Date createTime;

    public PushMsg() {
    }

    public PushMsg(Long id, String msgId, String title, String content, String imgUrl,
                   String gameId, Integer inOperation, String inToUrl, boolean isRead,
                   Date createTime) {
        this.id = id;
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.gameId = gameId;
        this.inOperation = inOperation;
        this.inToUrl = inToUrl;
        this.isRead = isRead;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public Integer getInOperation() {
        return inOperation;
    }

    public void setInOperation(Integer inOperation) {
        this.inOperation = inOperation;
    }

    public String getInToUrl() {
        return inToUrl;
    }

    public void setInToUrl(String inToUrl) {
        this.inToUrl = inToUrl;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
