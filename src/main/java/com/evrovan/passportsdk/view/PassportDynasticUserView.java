package com.evrovan.passportsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.entity.LoginUserInfo;
import com.evrovan.passportsdk.http.ImageDownloadTask;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.Utils4UI;

/**
 * Another app's logged-in user offered for single sign-on: the avatar, to be tapped, over the name.
 */
public class PassportDynasticUserView extends LinearLayout {
    private ImageView frontIv;

    public PassportDynasticUserView(Context context, LoginUserInfo user) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        frontIv = new ImageView(context);
        frontIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frontIv.setImageResource(context.getApplicationInfo().icon);
        int size = Utils4UI.dip2px(context, 64);
        addView(frontIv, new LayoutParams(size, size));

        TextView nameTv = new TextView(context);
        nameTv.setGravity(Gravity.CENTER);
        nameTv.setText(user.getUniqname());
        addView(nameTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            new ImageDownloadTask(user.getAvatarUrl(), new ImageDownloaderListener() {
                @Override
                public void onSucc(Object result) {
                    frontIv.setImageBitmap((Bitmap) result);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                }
            }, null).execute();
        }
    }

    public ImageView getFrontIv() {
        return frontIv;
    }
}
