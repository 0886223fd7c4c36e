package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * The newest app version the server offers for self-update.
 */
public class NewAppInfo implements Serializable {
    private int versionNum;
    private String versionName;
    private String updateLog;
    private String apkUrl;

    public int getVersionNum() {
        return versionNum;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
