package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * A big-picture feed row (ResultsBean type 1). imgType/imgDetail say what a tap on the picture
 * does, btnType/btnDetail what the button does (4 download, 3 play, 2 detail, 1 web page).
 * pkgInfo is only set for downloadable games.
 */
public class BigPicBean extends ObjBean {
    private String img;
    private String imgTitle;
    private String icon;
    private String iconTitle;
    private int imgType;
    private String imgDetail;
    private int btnType;
    private String btnDetail;
    private String gameId;
    private String gameName;
    private String playText;
    private String activityStatus;
    private PkgInfo pkgInfo;

    /**
     * A row without a picture is not shown.
     */
    public boolean isValid() {
        return img != null && img.length() > 0;
    }

    public String getImg() {
        return img;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public int getImgType() {
        return imgType;
    }

    public String getImgDetail() {
        return imgDetail;
    }

    public int getBtnType() {
        return btnType;
    }

    public String getBtnDetail() {
        return btnDetail;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPlayText() {
        return playText;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public PkgInfo getPkgInfo() {
        return pkgInfo;
    }

    /**
     * Package name and size text of the APK the download button fetches.
     */
    public static class PkgInfo implements Serializable {
        private String pkgName;
        private String pkgSize;

        public String getPkgName() {
            return pkgName;
        }

        public String getPkgSize() {
            return pkgSize;
        }
    }
}
