/*
 * Opens the share dialog: startShareDialog puts the source into a Bundle as a Serializable and
 * starts DialogActivity with that Bundle as its extras.
 */
package com.rensatia.sharelib.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensatia.sharelib.model.IShareSource;
import com.rensatia.sharelib.ui.DialogActivity;

public class ShareDialogLauncher {

    private static final String TAG = "ShareCore";

    public static final String EXTRA_SHARE_BUNDLE = "key_share_bundle";


    /**
     * 携带 IShareSource 启动分享对话框 DialogActivity
     */
    public static void startShareDialog(Context context, IShareSource source) {
        // A null context or source is ignored silently: no activity starts and nothing is logged.
        if (null != context && null != source) {
            Intent intent = new Intent(context, DialogActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_SHARE_BUNDLE, source);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }


    }


}
