package com.evrovan.yhgamebox.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.pojo.Account;
import com.google.gson.Gson;

/**
 * Holds the current account, kept as JSON under ACCOUNT_INFO_KEY in the app's settings prefs so
 * it survives restarts. An account whose loginType is empty or "0" (as logout leaves it) is not
 * logged in.
 */
public class AccountManager {
    private static volatile AccountManager instance;

    private SharedPreferences prefs;
    private Account account;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the saved account, if any. Must run before the other calls.
     */
    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(
                AppConstants.SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(AppConstants.ACCOUNT_INFO_KEY, null);
        account = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                account = new Gson().fromJson(json, Account.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The account itself, not a copy; null when none is saved.
     */
    public synchronized Account getAccount() {
        return account;
    }

    public synchronized boolean isLoggedIn() {
        return account != null && !TextUtils.isEmpty(account.getLoginType())
                && !"0".equals(account.getLoginType());
    }

    public synchronized void saveAccount(Account newAccount) {
        account = newAccount;
        if (prefs != null) {
            prefs.edit().putString(AppConstants.ACCOUNT_INFO_KEY,
                    newAccount == null ? null : new Gson().toJson(newAccount)).apply();
        }
    }

    public synchronized void clearAccount() {
        account = null;
        if (prefs != null) {
            prefs.edit().remove(AppConstants.ACCOUNT_INFO_KEY).apply();
        }
    }
}
