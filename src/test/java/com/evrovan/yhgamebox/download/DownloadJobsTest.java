package com.evrovan.yhgamebox.download;

import static com.evrovan.yhgamebox.download.DownloadHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.ui.fragment.InstallPlayFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @BeforeClass
    public static void servers() {
        StubServer.ensureRunning();
    }

    /** The download button of the install-play row showing this game. */
    static TextView rowButton(View root, String gameName) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_game_name);
            if (name != null && gameName.equals(name.getText().toString())) {
                return row.findViewById(R.id.tv_game_download);
            }
        }
        return null;
    }

    @Test
    public void downloadFromRowCompletesAndIsSaved() {
        DownloadHost.connectDownloader();
        DownloadHost.onWifi(true);
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new InstallPlayFragment()).commitNow();
        View root = activity.findViewById(android.R.id.content);
        waitUntil("rows", () -> rowButton(root, "天空之城") != null);
        TextView button = rowButton(root, "天空之城");
        assertEquals("下载", button.getText().toString());

        button.performClick();
        String url = "http://data.example/apk/skycity-1.2.0.apk";
        waitUntil("completed", () -> {
            TaskModel t = TasksManager.getInstance().findTaskByPath(url);
            return t != null && TasksManager.getInstance().isInstalledStatus(
                    TasksManager.getInstance().queryStatus((int) t.getId(), t.getGameName()));
        });
        TaskModel task = TasksManagerDBController.queryByPkgName("com.example.skycity");
        assertNotNull(task);
        assertEquals(url, task.getFilePath());
        assertTrue(new File(task.getGameName()).isFile());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(task.getGameName(), install.getData().getPath());
    }
}
