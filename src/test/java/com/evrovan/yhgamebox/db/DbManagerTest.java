package com.evrovan.yhgamebox.db;

import static com.evrovan.yhgamebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.evrovan.yhgamebox.download.DownloadHost;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.download.TasksManagerDBController;
import com.evrovan.yhgamebox.pojo.PushMsg;
import com.evrovan.yhgamebox.pojo.SearchHis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The rules of the app's own tables: search keys, push messages and download records. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /** Rows are ordered by their millisecond stamps: let the clock move on between writes. */
    private static void nextMillis() throws InterruptedException {
        Thread.sleep(3);
    }

    /** What a DbManager callback answers, once the main looper has delivered it. */
    private static Object answer(Consumer<DbManager.Callback> call) {
        final AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new DbManager.Callback() {
            @Override
            public void onError(Throwable throwable) {
                answer.set(throwable);
            }

            @Override
            public void onOK(Object t) {
                answer.set(t);
            }
        });
        waitUntil("callback", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void searchHistoryKeepsTheLastEightKeysNewestFirst() throws InterruptedException {
        for (int i = 1; i <= 9; i++) {
            DbManager.getInstance().saveHisKeyWord("key" + i);
            nextMillis();
        }
        DbManager.getInstance().saveHisKeyWord("key3");

        List<String> keys = new ArrayList<>();
        for (SearchHis his : DbManager.getInstance().getHisKeyWord()) {
            keys.add(his.getKey());
        }
        assertEquals("[key3, key9, key8, key7, key6, key5, key4, key2]", keys.toString());
    }

    @Test
    public void messagesStayCountedButNoLongerUnreadOnceAllAreMarkedRead() {
        for (int i = 1; i <= 2; i++) {
            PushMsg msg = new PushMsg();
            msg.setMsgId("db-msg-" + i);
            msg.setTitle("消息" + i);
            msg.setContent("内容" + i);
            DbManager.getInstance().insertPushMsg(msg, RuntimeEnvironment.getApplication());
        }
        waitUntil("stored", () -> DbManager.getInstance().getDaoSession().getPushMsgDao().count() == 2);
        assertEquals(true, answer(DbManager.getInstance()::isHaveUnreadPushMsg));

        DbManager.getInstance().setAllMsgRead();
        assertEquals(false, answer(DbManager.getInstance()::isHaveUnreadPushMsg));
        assertEquals(2L, answer(DbManager.getInstance()::getMsgCount));
    }

    @Test
    public void aDownloadRecordIsFoundByPathPackageAndNameAfterARestart() throws InterruptedException {
        DownloadHost.freshProcess();
        String url = "http://data.example/apk/db-older.apk";
        TaskModel older = TasksManager.getInstance().insertTask("201", url, "com.example.dbolder",
                "旧游戏", "http://data.example/img/db-older.png", "旧游戏简介", "12.5M");
        nextMillis();
        TaskModel newer = TasksManager.getInstance().insertTask("202", "http://data.example/apk/db-newer.apk",
                "com.example.dbnewer", "新游戏", "http://data.example/img/db-newer.png", "新游戏简介", "8M");

        DbManager.getInstance().init(RuntimeEnvironment.getApplication());
        DownloadHost.freshProcess();
        TaskModel found = TasksManager.getInstance().findTaskByPath(url);
        assertNotSame(older, found);
        assertEquals(older, found);
        assertSame(found, TasksManager.getInstance().findTaskByPkgName("com.example.dbolder"));
        assertEquals(Arrays.asList("201", "旧游戏", "http://data.example/img/db-older.png", "旧游戏简介", "12.5M", older.getGameName()),
                Arrays.asList(found.getGameId(), found.getIconUrl(), found.getApkVersion(), found.getUrl(), found.getRemark(), found.getGameName()));
        assertEquals(found, TasksManagerDBController.queryByName("旧游戏"));
        assertEquals(Arrays.asList(newer, older), new TasksManagerDBController().queryTasksByTimestamp());
    }
}
