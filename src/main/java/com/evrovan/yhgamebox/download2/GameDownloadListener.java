/*
 * Updates a game's stored record as the FileDownloader library reports on its download task. The
 * states are unzipping (2), finished (3) and failed (101), and each is written through DbManager
 * from the GameInfo handed in. The other callbacks do nothing.
 */
package com.evrovan.yhgamebox.download2;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.utils.ZipUtils;

import java.io.File;

public class GameDownloadListener extends FileDownloadListener {

    /**
     * This is the same object startTask saves before it queues the task, so each status change
     * here rewrites that game's record.
     */
    private GameInfo gameInfo;
    private static final String TAG = "a";


    public GameDownloadListener(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * The library calls this before completed, and not on the main thread. The archive is unpacked
     * into getDirectoryPath() while status 2 is stored, and anything unzipping throws leaves this
     * callback.
     */
    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
        // unzipping
        gameInfo.setStatus(2);
        DbManager.getInstance().updateDownloadGame(gameInfo);
        ZipUtils.unzipFile(new File(gameInfo.getGameFilePath()), gameInfo.getDirectoryPath());
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        // finished
        gameInfo.setStatus(3);
        DbManager.getInstance().updateDownloadGame(gameInfo);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable throwable) {
        // failed
        gameInfo.setStatus(101);
        DbManager.getInstance().updateDownloadGame(gameInfo);
    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }

    @Override
    protected void pending(BaseDownloadTask task, int i, int i1) {

    }

    @Override
    protected void progress(BaseDownloadTask task, int i, int i1) {

    }

    @Override
    protected void paused(BaseDownloadTask task, int i, int i1) {

    }

}
