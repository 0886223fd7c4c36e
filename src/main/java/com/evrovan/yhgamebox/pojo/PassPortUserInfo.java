/*
 * Holds a user's profile fields with plain accessors and turns them into an Account in two ways.
 * convertAccount builds a new Account that includes the given login type. getNewAccount overwrites
 * identity fields on the Account already held. Both set the app id from
 * MobileIdUtils.getMobileId(). toString renders the whole object, including the nested account, as
 * JSON with Gson.
 */
package com.evrovan.yhgamebox.pojo;

import com.google.gson.Gson;
import com.evrovan.yhgamebox.utils.MobileIdUtils;

import java.io.Serializable;

public class PassPortUserInfo implements Serializable {

    private Account account;
    private String unionid;
    private String userid;
    private String tel;
    private String tiny_avatar;
    private String uid;
    private String large_avatar;
    private String uniqname;
    private int gender;
    private String sgid;
    private String mid_avatar;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTiny_avatar() {
        return tiny_avatar;
    }

    public void setTiny_avatar(String tiny_avatar) {
        this.tiny_avatar = tiny_avatar;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLarge_avatar() {
        return large_avatar;
    }

    public void setLarge_avatar(String large_avatar) {
        this.large_avatar = large_avatar;
    }

    public String getUniqname() {
        return uniqname;
    }

    public void setUniqname(String uniqname) {
        this.uniqname = uniqname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSgid() {
        return sgid;
    }

    public void setSgid(String sgid) {
        this.sgid = sgid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMid_avatar() {
        return mid_avatar;
    }

    public void setMid_avatar(String mid_avatar) {
        this.mid_avatar = mid_avatar;
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Leaves the held account untouched. loginType becomes a string, so 2 gives "2". userid,
     * uniqname and large_avatar become the openid, user name and head URL.
     */
    public Account convertAccount(int loginType) {
        Account converted = new Account();
        converted.setOpenid(this.userid);
        converted.setUserName(this.uniqname);
        converted.setLoginType(loginType+"");
        converted.setAppid(MobileIdUtils.getMobileId());
        converted.setHeadUrl(this.large_avatar);
        return converted;
    }

    /**
     * Changes and returns the held object itself, so every holder of that Account sees the new
     * values. Its login type is left as it was, and null is returned when no account is set.
     */
    public Account getNewAccount() {
        if(account != null) {
            account.setOpenid(this.getUserid());
            account.setUserName(this.getUniqname());
            account.setAppid(MobileIdUtils.getMobileId());
            account.setHeadUrl(this.getLarge_avatar());
            return account;
        }else{
            return null;
        }
    }
}
