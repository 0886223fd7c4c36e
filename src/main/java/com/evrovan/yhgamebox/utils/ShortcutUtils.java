/*
 * Asks the home-screen launcher to add a shortcut by broadcasting its install-shortcut intent. The
 * shortcut opens EntranceActivity with a shortcutToMain extra. Any Exception or Error is printed
 * and swallowed, so callers get no sign of failure.
 */
package com.evrovan.yhgamebox.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.activity.EntranceActivity;

public class ShortcutUtils {

    public static void createShortcut(Context context) {
        try {
            // This is the intent the shortcut fires. MAIN plus LAUNCHER matches a normal app
            // launch, and setFlags replaces any flags already on the intent with
            // FLAG_ACTIVITY_CLEAR_TASK alone.
            Intent shortcutIntent = new Intent(context.getApplicationContext(),EntranceActivity.class);
            Bundle shortCutBundle = new Bundle();
            shortCutBundle.putBoolean("shortcutToMain", true);
            shortcutIntent.putExtras(shortCutBundle);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // Asks the launcher not to add a second shortcut that duplicates an existing one.
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.drawable.shortcut));
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            // The broadcast is fire-and-forget; whether the launcher acted on it is never reported
            // back.
            context.sendBroadcast(addShortcutIntent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

}
