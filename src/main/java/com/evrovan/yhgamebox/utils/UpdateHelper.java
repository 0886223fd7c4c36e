/*
 * Asks the server for the newest app build and downloads it. checkUpdate compares the reported
 * version number with this build's and either shows a confirm dialog or, if asked, a toast.
 * checkUpdateAndDownload skips the dialog, starts the download at once and then finishes its
 * activity. Both paths choose a save directory by storage permission, take the file name from the
 * last URL segment, and call downloadApk. downloadApk drives one notification through the
 * FileDownloader callbacks and launches the installer when the download completes. The singleton
 * keeps no state, and all data passes through parameters and callback closures.
 */
package com.evrovan.yhgamebox.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.yhgamebox.GameBoxApp;
import com.evrovan.yhgamebox.R;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.pojo.NewAppInfo;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.ui.activity.BaseActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.File;

/**
 * 检测版本更新实用类
 */
public class UpdateHelper {

	public static final String TAG = "CheckUpdateHelper";

	public static final int UPDATE_FLAG = 1;

	/**
	 * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static UpdateHelper instance = new UpdateHelper();

	public static UpdateHelper getInstance() {
		return instance;
	}

	/**
	 * 检测版本更新
	 * 
	 * @param activity
	 *            activity
	 * @param isShowToast
	 *            未更新是否提示Toast
	 */
	public void checkUpdate(final BaseActivity activity, final boolean isShowToast) {
		// Binding to the DESTROY event ends the request stream when the activity is destroyed, so
		// a late response does not reach the dialog code.
		com.trello.rxlifecycle.LifecycleTransformer lifecycle = activity.bindUntilEvent(ActivityEvent.DESTROY);
		GameApiClient.getInstance().getNewAppInfo(lifecycle, new NetworkSubscriber() {
			@Override
			public void onNext(Object o) {
				handleUpdateInfo((DataInfo<NewAppInfo>) o);
			}

			// A failed request shows nothing, whether or not isShowToast is set.
			@Override
			public void onError(Throwable e) {

			}

			private void handleUpdateInfo(DataInfo<NewAppInfo> dataInfo) {
				if (dataInfo != null) {
					NewAppInfo newAppInfo = dataInfo.getDatas();
					if (newAppInfo != null) {
						// 224 is the version number of this build
						if (newAppInfo.getVersionNum() > 224) {
							showUpdateDialog(activity, newAppInfo);
						} else {
							// Equal or lower versions, for example 224 or 200, end here and show a
							// toast only when isShowToast is true.
							if (isShowToast) {
								ToastUtils.makeToast(activity, "您已经安装了最新版本哦", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Makes the same request but downloads without asking. The activity is finished in every
	 * outcome: onError finishes it, and handleDownloadInfo finishes it after any toast, after a
	 * null result, or after the download has been queued.
	 */
	public void checkUpdateAndDownload(final BaseActivity activity) {
		com.trello.rxlifecycle.LifecycleTransformer lifecycle = activity.bindUntilEvent(ActivityEvent.DESTROY);
		GameApiClient.getInstance().getNewAppInfo(lifecycle, new NetworkSubscriber() {
			@Override
			public void onNext(Object o) {
				handleDownloadInfo((DataInfo<NewAppInfo>) o);
			}

			@Override
			public void onError(Throwable e) {
				activity.finish();
			}

			private void handleDownloadInfo(DataInfo<NewAppInfo> dataInfo) {
				if (dataInfo != null) {
					NewAppInfo newAppInfo = dataInfo.getDatas();
					if (newAppInfo != null) {
						String appName = activity.getResources().getString(R.string.app_name);
						// getApkDir is used only when storage permission is granted; otherwise
						// getExternalApkDir is tried. An empty result from either one ends in the
						// storage toast.
						boolean hasPermission = FileUtils.hasStoragePermission(activity);
						String saveDir = StorageUtils.getApkDir();
						if (!hasPermission) {
							saveDir = StorageUtils.getExternalApkDir();
						}
						
						if (TextUtils.isEmpty(saveDir)) {
							ToastUtils.makeToast(activity, "请检查手机是否有SD卡或者存储空间已满", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.isEmpty(newAppInfo.getApkUrl())) {
							ToastUtils.makeToast(activity, "获取下载地址失败", Toast.LENGTH_SHORT).show();
						} else {
							String downloadUrl = newAppInfo.getApkUrl();
							// The file name is everything after the last slash, so a URL ending in
							// /files/game.apk gives game.apk. A URL with no slash is used whole,
							// because lastIndexOf returns -1.
							String nameUrl = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
							String srcPath = new File(saveDir, nameUrl).getPath();
							// appName serves as both the notification title and the ticker. 8192
							// is the notification id, so every download started here updates the
							// same notification.
							downloadApk(activity, downloadUrl, appName, appName + "", srcPath, 8192);
						}
					}
				}
				// The download is only queued at this point, so it and its notification carry on
				// after the activity finishes, while the completed callback still passes this
				// activity to installApk.
				activity.finish();
			}

		});

	}

	/**
	 * Reuses the logout dialog layout and fills its message with the current version, the new
	 * version name and the server's update log.
	 */
	private void showUpdateDialog(final BaseActivity activity, final NewAppInfo newAppInfo) {
		View layout = View.inflate(activity, R.layout.logout_dialog, null);
		TextView tvOk = (TextView) layout.findViewById(R.id.btn_ok);
		TextView tvCancel = (TextView) layout.findViewById(R.id.btn_cancel);
		TextView tvMsg = (TextView) layout.findViewById(R.id.tv_msg);

		tvCancel.setBackgroundColor(activity.getResources().getColor(R.color.gray));
		tvOk.setBackgroundColor(activity.getResources().getColor(R.color.blue));
		// The current version text is written here as 2.2.4, while the check in checkUpdate uses
		// 224, so both must change together for a new build.
		tvMsg.setText("您现在的版本2.2.4\n最新版本为" + newAppInfo.getVersionName() + "\n" + newAppInfo.getUpdateLog());
		tvCancel.setText("");
		tvOk.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		dialog.show();
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked only when the button is tapped. Without a connection a
				// busy toast shows and nothing downloads, and the dialog closes in either case.
				if (!NetStatusReceiver.isConnected()) {
					ToastUtils.makeToast(activity, activity.getString(R.string.string_http_data_busy), Toast.LENGTH_SHORT).show();
				} else {
					String appName = activity.getResources().getString(R.string.app_name);
					boolean hasPermission = FileUtils.hasStoragePermission(activity);
					String saveDir = StorageUtils.getApkDir();
					if (!hasPermission) {
						saveDir = StorageUtils.getExternalApkDir();
					}
					if (TextUtils.isEmpty(saveDir)) {
						ToastUtils.makeToast(activity, "请检查手机是否有SD卡或者存储空间已满", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(newAppInfo.getApkUrl())) {
						ToastUtils.makeToast(activity, "获取下载地址失败", Toast.LENGTH_SHORT).show();
					} else {
						String downloadUrl = newAppInfo.getApkUrl();
						String nameUrl = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
						String srcPath = new File(saveDir, nameUrl).getPath();
						// newAppInfo.getApkUrl() is the same value already held in downloadUrl.
						downloadApk(activity, newAppInfo.getApkUrl(), appName, appName + "", srcPath, 8192);
					}
				}
				dialog.dismiss();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 下载Apk
	 * 
	 * @param url
	 *            下载链接
	 * @param title
	 *            通知栏标题
	 * @param appTitle
	 *            通知栏提示文字
	 * @param srcPath
	 *            文件存放地址
	 * @param notification_id
	 *            NotificationId
	 */
	private void downloadApk(final BaseActivity activity, String url, final String title, final String appTitle, final String srcPath, final int notification_id) {
		// setForceReDownload(true) makes the library fetch the file again even if one already
		// exists at srcPath. start() queues the task and returns at once, and the listener
		// callbacks report progress on the notification.
		com.liulishuo.filedownloader.FileDownloader.getImpl().create(url).setPath(srcPath).setForceReDownload(true).setListener(new com.liulishuo.filedownloader.FileDownloadListener() {

			@Override
			protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
				showDownloadNotification(title, appTitle, "", 0, null, notification_id);

			}

			@Override
			protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
				// Progress is a byte percentage: 3,000 of 10,000 gives 30, a multiple of 3, so it
				// refreshes. 29 is a multiple of none of 3, 7 or 11, so that step is skipped.
				int progress = (int) (((float) soFarBytes / totalBytes) * 100);
				// only refresh the notification on some steps to limit updates
				if (progress % 3 == 0 || progress % 7 == 0 || progress % 11 == 0) {
					showDownloadNotification(title, appTitle, "", progress, null, notification_id);
				}
			}

			@Override
			protected void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
				// Passing 100 shows the checking text with no percent sign after it.
				showDownloadNotification(title, appTitle, "校验中,请稍候...", 100, null, notification_id);

			}

			@Override
			protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
				// The path makes the notification open the installer when tapped, and installApk
				// also launches it right away.
				showDownloadNotification(title, appTitle, "下载完成,点击安装", 100, task.getTargetFilePath(), notification_id);
				FileUtils.installApk(activity, new File(task.getTargetFilePath()));
			}

			@Override
			protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
				// An error, like a warning, shows progress 100 with empty text, which leaves the
				// status line blank instead of showing a percentage.
				showDownloadNotification(title, appTitle, "", 100, null, notification_id);
			}

			@Override
			protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
				showDownloadNotification(title, appTitle, "", 100, null, notification_id);
			}

			@Override
			protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

			}

			@Override
			protected void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

			}

			@Override
			protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private void showDownloadNotification(String title, String ticker, String contentText, int progress, String path,
			int notification_id) {
		// Each call builds a new notification and posts it under the same id, so it replaces the
		// previous one instead of stacking.
		RemoteViews customProgressView = new RemoteViews(GameBoxApp.getInstance().getPackageName(), R.layout.layout_notify_download);
		customProgressView.setImageViewResource(R.id.custom_progress_icon, R.drawable.ic_launcher);
		customProgressView.setTextViewText(R.id.tv_custom_progress_title, title);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(GameBoxApp.getInstance());
		builder.setContent(customProgressView).setWhen(System.currentTimeMillis()).setTicker(ticker).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_launcher);
		// Below 100 the percentage is appended, so empty text with 42 shows "42%". At 100 only
		// contentText shows.
		customProgressView.setTextViewText(R.id.tv_custom_progress_status, contentText + (progress < 100 ? progress + "%" : ""));
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			PendingIntent pendingIntent = PendingIntent.getActivity(GameBoxApp.getInstance(), 0, intent, 0);
			builder.setContentIntent(pendingIntent);
		}
		Notification notification = builder.build();
		// Assigning the deprecated contentView field after build is why the method suppresses
		// deprecation warnings.
		notification.contentView = customProgressView;
		NotificationManager manager = (NotificationManager) GameBoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notification_id, notification);

	}
}
