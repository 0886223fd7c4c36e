/*
 * Keeps downloaded game apks and their download records in step with what is installed on the
 * device. onReceive takes the package name from each system package broadcast. Installs and
 * updates go to removeDownloadedApk, and real uninstalls go to handlePackageRemoved. Both helpers
 * find the download record by package name through TasksManagerDBController. They do the file and
 * database work on the io scheduler and deliver results on the main thread.
 */
package com.evrovan.yhgamebox.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.download.TaskModel;
import com.evrovan.yhgamebox.download.TasksManager;
import com.evrovan.yhgamebox.download.TasksManagerDBController;

import java.io.File;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 系统广播，用于监听apk状态
 */
public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions raised while reading the intent, such as a null action or data string, are
        // caught and printed rather than escaping onReceive; failures inside the Rx chains started
        // below are not covered by this block.
        try {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // The data string has the form "package:<name>", so dropping the 8-character
                // prefix turns "package:com.example.game" into "com.example.game".
                String packageName = intent.getDataString().substring(
                        "package:".length());

                // Once the package is installed or updated, the downloaded apk is no longer
                // needed, so its file is deleted and a toast is allowed.
                removeDownloadedApk(packageName,true);

            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String packageName = intent.getDataString().substring(
                        "package:".length());

                // During an update the system also sends a removal broadcast with EXTRA_REPLACING
                // set to true; the condition above skips it, so the download record is dropped
                // only on a real uninstall.
                handlePackageRemoved(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @brief 删除对应包的下载记录
     */
    private void handlePackageRemoved(final String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            // The lookup and deletions run on Schedulers.io because they touch the database and
            // download storage. The result and error callbacks run on the main thread and do
            // nothing, but supplying the error action stops a failure from surfacing as an
            // unhandled Rx error.
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    TaskModel taskModel = TasksManagerDBController.queryByPkgName(pkgName);
                    if (taskModel!=null) {
                        TasksManager.getInstance().deleteTask(taskModel);//删除taskModel
                        // The record is cleared in three places: deleteTask on the model,
                        // removeTask by its id narrowed to int, and FileDownloader.clear with that
                        // id and the stored path, so neither the task manager nor the download
                        // library keeps the task.
                        TasksManager.getInstance().removeTask((int) taskModel.getId());
                        FileDownloader.getImpl().clear((int) taskModel.getId(), taskModel.getGameName());

                    }
                    return null;
                }
            }).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Void>() {
                  @Override
                  public void call(Void aVoid) {
                      handleRemoveResult(aVoid);
                  }

                  public void handleRemoveResult(Void aVoid) {

                  }
              }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                      handleRemoveError(throwable);
                  }

                  public void handleRemoveError(Throwable throwable) {

                  }
              });

        }
    }


    /**
     * @brief 删除对应包的 apk 安装包
     */
    private void removeDownloadedApk(final String pkg,final boolean showToast) {
        // Emits the deleted apk's path at most once and then completes. When there is no record,
        // the path is empty or the file does not exist, only onCompleted is sent and no toast
        // appears.
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onStart();
                TaskModel taskModel = TasksManagerDBController.queryByPkgName(pkg);
                if (taskModel != null) {
                    // The record's getGameName value is used here as the apk file location, not as
                    // a display name.
                    String filePath = taskModel.getGameName();//apk 存储路径
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            file.delete();
                            subscriber.onNext(filePath);
                        }
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<String>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onNext(String deletedPath) {
                  showDeletedToast(deletedPath);
              }

              @Override
              public void onStart() {
                  super.onStart();
              }

              // Runs on the main thread through observeOn, which Toast needs. The application
              // instance from GameBoxApp serves as the context, and showToast is the flag captured
              // from the caller, true for install broadcasts.
              public void showDeletedToast(String deletedPath) {
                  if(showToast){
                      Toast.makeText(GameBoxApp.getInstance(),"apk 文件已经删除",Toast.LENGTH_SHORT).show();
                  }
              }
          });
    }
}
