/*
 * Keeps the signed-in user's profile fields in the private prefs file "<package>.pp_userinfo",
 * encrypted with EncryptTool. Each write encrypts its value and commits it, and each read fetches
 * the stored string and decrypts it. One process-wide instance is built from the application
 * context on the first getInstance call; it holds the prefs and a single shared editor. Its
 * methods are synchronized on that instance, so calls through it do not interleave.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.passportsdk.codec.EncryptTool;

import java.util.Map;

public class UserInfoPreferences {

    public static final String FILE_NAME = "pp_userinfo";
    public static final String PARAM_SGID = "sgid";
    public static final String PARAM_USERID = "userid";
    public static final String PARAM_UNIQNAME = "uniqname";
    /**
     * These key strings are what is stored on disk; changing one leaves values saved under the old
     * key unread.
     */
    public static final String PARAM_ACCOUNTTYPE = "accouttype";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_AVATAURL = "avataurl";
    public static final String PARAM_SSO = "sso_enable";
    public static final String PARAM_INFOTIME = "infotime";
    private Context context;
    private SharedPreferences sp;
    /**
     * The same editor is reused for every commit, so each commit also writes whatever else is
     * still pending in it.
     */
    private SharedPreferences.Editor editor;
    private static UserInfoPreferences instance;

    private UserInfoPreferences(Context context) {
        // Holding the application context means the singleton does not keep the caller's Activity
        // alive.
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences(this.context.getPackageName() + "." + FILE_NAME,
                Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public static synchronized UserInfoPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoPreferences(context);
        }
        return instance;
    }

    public synchronized void clearPrefs() {
        PrefsUtil.clearAll(editor);
    }

    //读取sgId
    public synchronized String readSGid() {
        // A missing key reads as "", for which decrypt returns null, so the string readers return
        // null when nothing is stored.
        String result = PrefsUtil.readString(sp, PARAM_SGID, "");
        String sgId = EncryptTool.decrypt(result);//解密
        return sgId;
    }

    //读取userid
    public synchronized String readUserId() {
        String result = PrefsUtil.readString(sp, PARAM_USERID, "");
        String userId = EncryptTool.decrypt(result);//解密
        return userId;
    }

    public synchronized String readUniqName() {
        String result = PrefsUtil.readString(sp, PARAM_UNIQNAME, "");
        String uniqName = EncryptTool.decrypt(result);//解密
        return uniqName;
    }

    public synchronized String readAccountType() {
        String result = PrefsUtil.readString(sp, PARAM_ACCOUNTTYPE, "");
        String accountType = EncryptTool.decrypt(result);//解密
        return accountType;
    }

    public synchronized int readGender() {
        try {
            String result = PrefsUtil.readString(sp, PARAM_GENDER, "");
            String gender = EncryptTool.decrypt(result);//解密
            // A missing or undecryptable value leaves gender null, and parseInt then throws, so
            // the catch turns it into 0. readInfoTime behaves the same way.
            return Integer.parseInt(gender);
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized String readAvataUrl() {
        String result = PrefsUtil.readString(sp, PARAM_AVATAURL, "");
        String url = EncryptTool.decrypt(result);//解密
        return url;
    }

    public synchronized long readInfoTime() {
        try {
            String result = PrefsUtil.readString(sp, PARAM_INFOTIME, "");
            String time = EncryptTool.decrypt(result);
            return Long.parseLong(time);
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized void writeSGid(String sgId) {
        // encrypt returns null for null or empty input, and putString with a null value removes
        // the key, so writing "" clears the stored value.
        PrefsUtil.commitString(editor, PARAM_SGID, EncryptTool.encrypt(sgId));
    }

    public synchronized void writeUserId(String userid) {
        PrefsUtil.commitString(editor, PARAM_USERID, EncryptTool.encrypt(userid));
    }

    public synchronized void writeUniqName(String uniqName) {
        PrefsUtil.commitString(editor, PARAM_UNIQNAME, EncryptTool.encrypt(uniqName));
    }

    public synchronized void writeAccountType(String accountType) {
        PrefsUtil.commitString(editor, PARAM_ACCOUNTTYPE, EncryptTool.encrypt(accountType));
    }

    public synchronized void writeGender(int gender) {
        // The gender is stored as decimal text before encryption (for example, 2 becomes "2") so
        // that readGender can parse it back.
        PrefsUtil.commitString(editor, PARAM_GENDER, EncryptTool.encrypt(gender+""));
    }

    public synchronized void writeMap(Map<String, Object> map) {
        // Each value is replaced in the caller's map by its encrypted String, so the map is
        // changed in place and all values reach commitMap as Strings. Every value must be
        // non-null, since toString is called on it.
        for (String key : map.keySet()) {
            Object value = map.get(key);
            map.put(key, EncryptTool.encrypt(value.toString()));
        }
        PrefsUtil.commitMap(editor, map);
    }

    public synchronized void writeAvataUrl(String url) {
        // putString opens the same "<package>.pp_userinfo" file, but with its own editor.
        PrefsUtil.putString(context, FILE_NAME, PARAM_AVATAURL, EncryptTool.encrypt(url));
    }

    public synchronized void writeInfoTime(long time) {
        // The time is stored as decimal text, which readInfoTime parses back with Long.parseLong.
        PrefsUtil.commitString(editor, PARAM_INFOTIME, EncryptTool.encrypt("" + time));
    }

}
