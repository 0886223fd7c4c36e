package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds the app's toasts. makeToast and makeToastFromResId only build; the caller shows.
 */
public class ToastUtils {

    public static Toast makeToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToastFromResId(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /**
     * Shows text under an icon in the middle of the screen: a tick for type 1 (success), a cross
     * otherwise.
     */
    public static void showIconToast(Context context, String text, int type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(android.R.drawable.toast_frame);

        ImageView icon = new ImageView(context);
        icon.setImageResource(type == 1 ? android.R.drawable.checkbox_on_background
                : android.R.drawable.ic_delete);
        layout.addView(icon);

        TextView message = new TextView(context);
        message.setText(text);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
