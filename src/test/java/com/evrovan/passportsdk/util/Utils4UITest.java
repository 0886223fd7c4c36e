package com.evrovan.passportsdk.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evrovan.yhgamebox.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File MD5s in the passport SDK and the app, in the standard 32-digit form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Utils4UITest {

    @Test
    public void aFilesMd5KeepsItsLeadingZero() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "game.apk");
        Files.write(file.toPath(), "apk 12".getBytes(StandardCharsets.UTF_8));
        assertEquals("0d8e47663be2c2a8bd080e68e0c8f045", Utils4UI.getFileMD5FromPath(app, file.getPath()));
        assertEquals("0d8e47663be2c2a8bd080e68e0c8f045", Md5Utils.fileMd5Hex(file));
    }
}
