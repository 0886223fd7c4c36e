/*
 * Starts or restarts a game archive download. It first checks external storage and makes sure the
 * download directory and its .nomedia file exist, then compares the request with the stored
 * record. A stored record with the same download URL version is downloaded again unless its status
 * is 3. A record with a different version has its files and record deleted on an IO thread, then
 * the download starts on the main thread. No stored record means a fresh download. startTask fills
 * in the paths, saves status 1 and queues a FileDownloader task whose GameDownloadListener carries
 * the record forward.
 */
package com.evrovan.yhgamebox.download2;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.pojo.GameInfo;
import com.evrovan.yhgamebox.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GameDownloader {
    private static final String TAG = "c";

    public static void startDownload(final GameInfo gameInfo) {
        try {
            if (!StorageUtils.isExternalStorageMounted()) {
                return;
            }
            if (!StorageUtils.isExternalStorageUsable()) {
                return;
            }

            // A null directory ends the call, as either failed storage check does, so nothing is
            // saved or queued.
            String downloadDir = StorageUtils.getDownloadDir();
            if (downloadDir == null) {
                return;
            }
            File cacheData = new File(downloadDir);
            if (!cacheData.exists()) {
                cacheData.mkdirs();
            }

            // A .nomedia file in the download directory keeps Android's media scanner from
            // indexing the downloaded files. If creating it fails, the download still goes on.
            String nomediaStr = downloadDir + File.separator + ".nomedia";
            File cacheNomedia = new File(nomediaStr);
            if (!cacheNomedia.exists()) {
                try {
                    cacheNomedia.createNewFile();
                } catch (IOException e) {
                }
            }

            final GameInfo existing = DbManager.getInstance().getGameById(gameInfo.getId());
            if (existing != null) {
                if (gameInfo.getDownloadUrlVersion().equals(existing.getDownloadUrlVersion())) {
                    // status 3: already finished
                    if (existing.getStatus() != 3) {
                        startTask(gameInfo);
                    }
                } else {
                    // The old version's files are deleted on an IO thread. The new download starts
                    // only after onNext is delivered on the main thread, so the old record is
                    // removed before saveDownloadGame writes the new one.
                    Observable.create(new Action1<Emitter<Integer>>() {
                        @Override
                        public void call(Emitter<Integer> integerEmitter) {
                            deleteGame(existing);
                            integerEmitter.onNext(1);
                        }
                    }, Emitter.BackpressureMode.NONE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            startTask(gameInfo);
                        }
                    });
                }
            } else {
                startTask(gameInfo);
            }
        } catch (Exception e) {
        }

    }

    /**
     * All paths come from the URL's last segment. Example: a URL ending in /games/puzzle.zip gives
     * gameFilePath <downloadDir>/puzzle.zip, dirName puzzle and pagePath puzzle/<pageName>. A URL
     * without '/' uses the whole URL as the file name, and a.tar.gz gives dirName a.tar.
     */
    private static void startTask(GameInfo gameInfo) {
        String url = gameInfo.getDownloadUrl();
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String gameFilePath = StorageUtils.getDownloadDir() + File.separator + fileName;
        String dirName = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        String dirPath = StorageUtils.getDownloadDir();
        // pagePath relies on the archive unpacking into dirPath with a top folder named dirName.
        // deleteGame and getPagePathWithSeparator both read it back.
        String pagePath = dirName + File.separator + gameInfo.getPageName();
        gameInfo.setGameFilePath(gameFilePath);
        gameInfo.setDownloadUrl(url);
        gameInfo.setPagePath(pagePath);
        gameInfo.setDirectoryPath(dirPath);
        // downloading
        gameInfo.setStatus(1);
        DbManager.getInstance().saveDownloadGame(gameInfo);
        final GameDownloadListener listener = new GameDownloadListener(gameInfo);
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(url)
                .setPath(gameFilePath)
                .setListener(listener);
        // Progress callbacks are limited to one, one automatic retry is allowed, and the task
        // requires Wi-Fi.
        task.setCallbackProgressTimes(1);
        task.setAutoRetryTimes(1);
        task.setWifiRequired(true);
        // The task is queued against this listener, and start(listener, true) then runs that
        // listener's queue serially. A new listener is made on each call, so each queue holds just
        // this one task.
        task.asInQueueTask().enqueue();

        FileDownloader.getImpl().start(listener, true);
    }


    private static void deleteGame(final GameInfo existing) {
        if(!TextUtils.isEmpty(existing.getGameFilePath())) {
            File gameF = new File(existing.getGameFilePath());
            if (gameF != null) {
                StorageUtils.deleteRecursively(gameF);
            }
        }
        if(!TextUtils.isEmpty(existing.getPagePath())) {
            // Only this game's unzipped folder: the first part of its pagePath, inside the download
            // directory that getDirectoryPath() names (shared by every offline game).
            File gameDirF = new File(existing.getDirectoryPath(), existing.getPagePath().split(File.separator)[0]);
            if (gameDirF != null) {
                StorageUtils.deleteRecursively(gameDirF);
            }
        }
        DbManager.getInstance().deleteDownloadGame(existing);
    }


    /**
     * Adds a leading separator so the result can be appended to GameServer.getBaseUrl().
     * GameServer.serve joins the request path onto the download directory, to which pagePath is
     * relative. Example: puzzle/index.html becomes /puzzle/index.html.
     */
    public static String getPagePathWithSeparator(GameInfo gameInfo) {
        return File.separator + gameInfo.getPagePath();
    }

}
