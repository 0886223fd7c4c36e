/*
 * Hosts the QQ login SDK in a short-lived helper activity. start opens it for a result, onCreate
 * launches the SDK login with the listener held by QQLoginManager, and onActivityResult forwards
 * the SDK's result to that listener. A static instance field lets setAssistResult and finishAssist
 * close the helper from outside, and the result data travels under the extraData key. On
 * recreation the manager's state is restored from the saved bundle.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.QQLoginManager;
import com.evrovan.passportsdk.util.Logger;
import com.tencent.tauth.Tencent;

public class QQAssistActivity extends Activity {
    // 设置静态实例
    private static QQAssistActivity instance = null;

    /**
     * 向主Activity返回页面方式，关闭并返回结果
     * 
     * @param responseCode
     * @param extraData
     */
    public static void setAssistResult(int responseCode, String extraData) {
        // Does nothing when no helper is alive; the result is set before finishing so the caller
        // receives it.
        if (instance != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("extraData", extraData);

            instance.setResult(responseCode, resultIntent);
            finishAssist();
        }
    }

    /**
     * 从回调函数获取取结果的方法
     * 
     * @param responseCode
     * @param intent
     * @return
     */
    public static String extractResultData(int responseCode, Intent intent) {
        String data = null;
        // responseCode is not used; the method returns null when the intent, its extras or the
        // extraData key is missing.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            data = extras.getString("extraData");
        }

        return data;
    }

    /**
     * 关闭当前页面
     */
    public static void finishAssist() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    /**
     * 页面启动方法
     * 
     * @param activity
     */
    public static void start(Activity activity) {
        Intent assistIntent = new Intent(activity, QQAssistActivity.class);
        // The caller's onActivityResult receives the outcome under QQLoginManager.REQUEST_CODE.
        activity.startActivityForResult(assistIntent, QQLoginManager.REQUEST_CODE);

    }

    /**
     * 将QQ授权返回的结果交给QQ登录监听处理
     * 
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        try {
            Logger.i(QQAssistActivity.class.getSimpleName(), "[onActivityResult] [invoke QQ activity result data]");
            // NoSuchMethodError is caught, so a linked SDK without this static method only logs an
            // error.
            Tencent.onActivityResultData(requestCode, responseCode, intent, QQLoginManager.staticGetQQListener());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            Logger.e(QQAssistActivity.class.getSimpleName(), "[onActivityResult] error=" + e.toString());
        }
    }

    /**
     * 重写创建事件
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this; // save instance
        // 获取参数传递
        if (bundle == null) {
            // On a fresh start without a configured SDK instance and listener there is nothing to
            // run, so the helper closes at once.
            if (QQLoginManager.mTencent != null && QQLoginManager.mQQListener != null) {
                Logger.i(QQAssistActivity.class.getSimpleName(), "[onCreate] [invoke qq login]");
                QQLoginManager.mTencent.login(this, "all", QQLoginManager.mQQListener);
            } else {
                QQAssistActivity.finishAssist();
            }
        } else {
            if (QQLoginManager.mTencent == null) {
                Logger.i(QQAssistActivity.class.getSimpleName(), "[onCreate] [mTencent is null]");
                // After recreation the manager is rebuilt from the bundle written by
                // onSaveInstanceState; if that fails, the default listener receives a parameter
                // error.
                QQLoginManager qQLoginManager = (QQLoginManager) QQLoginManager.getInstance(getApplicationContext(), bundle);// 重新生成QQLoginManager实例
                if (qQLoginManager == null) {
                    Logger.i(QQAssistActivity.class.getSimpleName(), "[onCreate] [get instance form saveInstanceState is null]");
                    QQLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM, PassportConstant.ERROR_MSG_DEFAULT);

                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the QQLoginManager state so onCreate can rebuild the manager when the activity is
        // recreated.
        Logger.i(QQAssistActivity.class.getSimpleName(), "[onSaveInstanceState]");
        // 保留QQLoginManager实例信息
        QQLoginManager.saveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
