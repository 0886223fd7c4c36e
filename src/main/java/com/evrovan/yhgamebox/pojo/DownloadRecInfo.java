/*
 * A Serializable record of one entry in a DownloadRecInfo list. It holds identifiers, a name, two
 * image strings and several int codes. Each value is stored and returned as given through its
 * getter and setter, with no checks.
 */
package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

public class DownloadRecInfo implements Serializable {


    /**
     * id and targetGameid are both strings, so comparing them needs equals rather than ==.
     */
    private String id;
    private String targetGameid;
    private String name;
    private String iconImg;
    private String coverImg;
    /**
     * Three fields pair an int code with a string: iconType with iconDetail, btnType with
     * btnDetail, and coverType with coverDetail. Unset ints read 0 and unset strings read null.
     */
    private int iconType;
    private String iconDetail;
    private int btnType;
    private String btnDetail;
    private int coverType;
    private String coverDetail;
    private String system;
    /**
     * sortWeight and status are plain ints that default to 0; nothing in this class orders or
     * filters by them.
     */
    private int sortWeight;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetGameid() {
        return targetGameid;
    }

    public void setTargetGameid(String targetGameid) {
        this.targetGameid = targetGameid;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getIconDetail() {
        return iconDetail;
    }

    public void setIconDetail(String iconDetail) {
        this.iconDetail = iconDetail;
    }

    public int getBtnType() {
        return btnType;
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    public String getBtnDetail() {
        return btnDetail;
    }

    public void setBtnDetail(String btnDetail) {
        this.btnDetail = btnDetail;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public String getCoverDetail() {
        return coverDetail;
    }

    public void setCoverDetail(String coverDetail) {
        this.coverDetail = coverDetail;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
