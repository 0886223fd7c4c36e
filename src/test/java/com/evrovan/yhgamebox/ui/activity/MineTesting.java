package com.evrovan.yhgamebox.ui.activity;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.download.DownloadHost;
import com.evrovan.yhgamebox.ui.fragment.MineFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the user-centre tests read from the API stand-in, and the phone login they start from. */
final class MineTesting {

    private MineTesting() {
    }


    /** A stand-in inspection page, e.g. "/__stub/sms". */
    static JsonElement stub(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://games.example" + path).openConnection();
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                return new JsonParser().parse(scanner.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** The code the stand-in last sent to this phone, or null. */
    static String smsCode(String phone) {
        JsonElement code = stub("/__stub/sms").getAsJsonObject().get(phone);
        return code == null ? null : code.getAsString();
    }

    /** Asks for a code on the screen (phone field, get-code button) and waits until the stand-in has issued one. */
    static String requestCode(final Activity screen, final String phone) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.btn_get_code).performClick();
        waitUntil("countdown after the code was sent", () -> !screen.findViewById(R.id.btn_get_code).isEnabled());
        return smsCode(phone);
    }

    /** The main screen, started as the app starts it (with FileDownloader's service bound). */
    static MainActivity mainScreen() {
        DownloadHost.connectDownloader();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Switches the main screen to the mine tab and returns the tab's view. */
    static View mineTab(final MainActivity main) {
        main.findViewById(R.id.mineItem).performClick();
        waitUntil("mine tab", () -> mineView(main) != null);
        return mineView(main);
    }

    private static View mineView(MainActivity main) {
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.TAG);
        return mine == null ? null : mine.getView();
    }

    /** Clicks, and starts the activity the click asked for, which must be of the given type. */
    static <T extends Activity> T startedFrom(Runnable click, Class<T> type) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        click.run();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs in on the login screen with the code the stand-in sent to this phone. */
    static void loginOn(final LoginActivity2 login, String phone) {
        ((EditText) login.findViewById(R.id.et_code)).setText(requestCode(login, phone));
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", login::isFinishing);
    }
}
