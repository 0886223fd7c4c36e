package com.evrovan.passportsdk.entity;

/**
 * A third-party sign-in the caller already holds (Huawei): its token, user id and nickname.
 */
public class BaseExtraEntity {
    private String accessToken;
    private String uid;
    private String uniqname;

    public BaseExtraEntity(String accessToken, String uid, String uniqname) {
        this.accessToken = accessToken;
        this.uid = uid;
        this.uniqname = uniqname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getUniqname() {
        return uniqname;
    }
}
