/*
 * Application object that routes start-up by process. onCreate installs the crash handler and
 * finds which of the app's processes it runs in. The main process is then fully initialised, the
 * channel process only registers push, and the webgame process gets nothing more. It also offers
 * main-thread posting and tracks foreground time: onAppStarted stamps the start, onAppPaused arms
 * a 30-second timer that ends the session and reports usage, and onAppResumed disarms it.
 */
package com.evrovan.yhgamebox;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.bumptech.glide.request.target.ViewTarget;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.plus.SogouPlus;
import com.evrovan.yhgamebox.config.AppConstants;
import com.evrovan.yhgamebox.config.SettingsPrefs;
import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.db.DbManager;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.DataInfo;
import com.evrovan.yhgamebox.push.PushIntentService;
import com.evrovan.yhgamebox.receive.NetStatusReceiver;
import com.evrovan.yhgamebox.receive.WifiConnectChangedReceiver;
import com.evrovan.yhgamebox.stat.PingBackReporter;
import com.evrovan.yhgamebox.utils.ApkInstaller;
import com.evrovan.yhgamebox.utils.CrashHandler;
import com.evrovan.yhgamebox.utils.MobileIdUtils;
import com.evrovan.yhgamebox.utils.StorageUtils;
import com.evrovan.yhgamebox.utils.TimerManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mta.track.StatisticsDataAPI;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.belnenix.client.core.ITokenListener;
import com.belnenix.client.core.MixPushClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;

import org.xwalk.core.XWalkPreferences;

public class GameBoxApp extends MultiDexApplication implements ITokenListener {

    private static final String TAG = "GameBoxApp";
    /**
     * Process kinds set by detectProcess from the process name; processType stays 0 when nothing
     * matches, and onCreate then initialises nothing further.
     */
    private static final int PROCESS_MAIN = 0x01;
    private static final int PROCESS_WEBGAME = 0x02;
    private static final int PROCESS_CHANNEL = 0x03;

    /**
     * Assigned in the constructor, which the framework runs before onCreate, so getInstance throws
     * only if called before the Application exists.
     */
    private static GameBoxApp instance;
    public boolean sessionEnded = true;
    NetStatusReceiver netStatusReceiver;
    WifiConnectChangedReceiver wifiReceiver;
    private Handler mainHandler = new Handler(); //指向主线程looper的Handler对象
    /**
     * 当前进程的类型
     */
    int processType = 0;

    //app后台计时器
    private String backgroundTimerId = null;

    //app active的起始时间，用于计算当前次的active时常
    long lastActiveTime = -1;

    //当前开启的activity的数量
    private int activityCount = 0;

    public GameBoxApp() {
       //设置全局私有变量
       instance = this;
    }

    /**
     * 获取单例
     */
    public static GameBoxApp getInstance() {
        if (instance == null) {
            throw new RuntimeException("call getApp too early!!!");
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first so failures in the rest of start-up reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // Must run before the branch below, since processType is 0 until a process name matches.
        detectProcess();
        if (processType == PROCESS_MAIN) {
            initMainProcess();
        } else if (processType == PROCESS_CHANNEL) {
            initPush();
        }
    }

    /**
     * 主进程初始化
     */
    private void initMainProcess() {
        // Gives Glide a resource id for its view tags so the app's own View.setTag calls do not
        // clash with Glide's.
        ViewTarget.setTagId(R.id.tag_glide);
        AppConstants.loadMobileGameShow();
        initStorageLocation();
        configureXWalk();
        initCrashReport();
        registerNetReceivers();
        initStat();
        initPush();
        AccountManager.getInstance().init(this);
        DbManager.getInstance().init(this);

        SogouPlus.setAppId(ApkInstaller.getConfigValue("SOGOUPLUS_APPID"));
        SogouPlus.setChannel(AppConstants.getChannel());
        // Starts the periodic alive ping, then sends an app-open event and uploads events cached
        // earlier.
        startStatTimer();
        PingBackReporter.getInstance().reportOpenApp();
        PingBackReporter.getInstance().uploadCachedEvents();
        initDownloader();
    }

    private void initDownloader() {

        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = false;

        // Downloads use plain URL connections with 15000 ms connect and read timeouts and bypass
        // any system proxy.
        FileDownloader.init(
                getApplicationContext(),
                new com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker()
                        .connectionCreator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator(new com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15000)
                                .readTimeout(15000)
                                .proxy(Proxy.NO_PROXY)
                        )));

        // Progress callbacks to the UI thread are posted at most every 100 ms, and up to 12
        // downloads may use the network at once.
        FileDownloader.setGlobalPost2UIInterval(100);
        FileDownloader.getImpl().setMaxNetworkThreadCount(12);
    }

    private void detectProcess() {
        //判断当前的启动进程
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
            // A null or empty list leaves processType at 0.
            if (running == null || running.isEmpty()) {
                return;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : running) {
                // Only the entry with this process's pid is compared. Its name is lowercased and
                // checked against the package name and the :webgame and :channel names; any
                // exception leaves processType unchanged.
                if (appProcess.pid != android.os.Process.myPid()) {
                    continue;
                }
                //默认的情况，即启动没有子进程时的情况
                if (appProcess.processName.toLowerCase(Locale.US).equals(
                        "com.evrovan.yhgamebox")) {
                	processType = PROCESS_MAIN;
                } else if (appProcess.processName.toLowerCase(Locale.US).equals("com.evrovan.yhgamebox:webgame")) {
                	processType = PROCESS_WEBGAME;
                } else if (appProcess.processName.toLowerCase(Locale.US).equals("com.evrovan.yhgamebox:channel")) {
                    processType = PROCESS_CHANNEL;
                }
            }
        } catch (Exception unused) {
        }
    }

    private void startStatTimer() {
        // Runs reportAppAlive(true) first after a delay of 10, then with a period of 10 * 60 *
        // 1000 = 600000.
        TimerManager.getInstance().scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                PingBackReporter.getInstance().reportAppAlive(true);
            }
        }, 10, 10 * 60 * 1000);
    }

    private void configureXWalk() {
        // WebView设置
        XWalkPreferences.setValue("animatable-xwalk-view", true);
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkPreferences.setValue("allow-universal-access-from-file", false);
        XWalkPreferences.setValue("javascript-can-open-window", true);
        XWalkPreferences.setValue("remote-debugging", false);
        XWalkPreferences.setValue("support-multiple-windows", true);
    }

    //注册推送服务
    private void initPush() {
        MixPushClient.init(true, null);
        MixPushClient.setPushIntentService(PushIntentService.class);
        // Registers this object as the ITokenListener, so the push token arrives in tokenListener.
        MixPushClient.registerPush(this, this);
    }

    @Override
    public void tokenListener(String token, String vendor) {
        // The token goes to the server only while NetStatusReceiver reports a connection,
        // otherwise this callback drops it; the reply and errors are ignored.
        if (NetStatusReceiver.isConnected()) {
            GameApiClient.getInstance().registerPush(token, vendor, new NetworkSubscriber<DataInfo<Object>>() {

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(DataInfo<Object> data) {
                }
            });
        }
    }

    private void initCrashReport() {
        Context context = getApplicationContext();
        //获取当前包名
        String packageName = context.getPackageName();
        //获取当前进程名
        String processName = readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(AppConstants.getChannel());  //设置渠道
        strategy.setAppVersion("ONLINE_V2.2.4");  //App的版本名
        //设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, AppConstants.apiHost, false, strategy);
        CrashReport.setUserId(MobileIdUtils.getMobileId());
    }

    private void registerNetReceivers() {
        netStatusReceiver = new NetStatusReceiver();
        // Both receivers are registered at runtime for the connectivity and Wi-Fi state broadcasts
        // and kept in fields for later access.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netStatusReceiver, intentFilter);

        wifiReceiver = new WifiConnectChangedReceiver();
        IntentFilter wifiIntentFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiReceiver, wifiIntentFilter);

    }

    /**
     * 获取WIFI状态变化的BroadcastReceiver
     */
    public WifiConnectChangedReceiver getWifiReceiver() {
        return wifiReceiver;
    }

    private void initStat() {
        StatConfig.setDebugEnable(false);
        StatConfig.setAutoExceptionCaught(true);
        // Sessions time out after 30 * 60 * 1000 = 1800000 ms, thirty minutes.
        StatConfig.setSessionTimoutMillis(30 * 60 * 1000);
        StatConfig.setAppKey(getApplicationContext(), "YOUR_MTA_APP_KEY");
        StatConfig.setInstallChannel(getApplicationContext(), AppConstants.getChannel());
        StatConfig.setCustomUserId(this, MobileIdUtils.getMobileId());
        //启动统计
        StatService.setContext(this);
        StatService.registerActivityLifecycleCallbacks(this);
        StatService.trackCustomEvent(this, "onCreate", "" + AppConstants.getChannel());
        StatisticsDataAPI.instance(this);
    }

    private static String readProcessName(int pid) {
        BufferedReader bufferedReader = null;
        try {
            // cmdline holds the process name padded with NUL characters; trim removes them because
            // NUL is below the space character.
            bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Any read failure ends here with null, after finally has closed the reader.
        return null;
    }

    public void postToMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        if (mainHandler != null) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    public void removeFromMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    /**
     * app退回后台时的处理
     */
    public void onAppPaused() {

        //结束上一次尚未结束的后台计时器
        cancelBackgroundTimer();
        // Cancelling first keeps at most one pending timer. If the app stays in the background for
        // 30 * 1000 = 30000 ms, the session is marked ended and usage is reported without those 30
        // s.
        backgroundTimerId = TimerManager.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                //统计active时常，并上报
                GameBoxApp.this.sessionEnded = true;
                GameBoxApp.this.reportUsageTime(false, true);
            }
        }, 30 * 1000);
    }

    /**
     * 取消后台计时器
     */
    private void cancelBackgroundTimer() {
        if (backgroundTimerId != null) {
            TimerManager.getInstance().cancel(backgroundTimerId);
            backgroundTimerId = null;
        }
    }

    /**
     * app进入前台
     */
    public void onAppResumed() {
        // Returning within 30 s cancels the pending timer, so the session continues and no usage
        // is reported.
        cancelBackgroundTimer();
        sessionEnded = false;
    }

    public void onAppStarted() {
        // Each start restarts the interval that reportUsageTime measures from lastActiveTime.
        incrementActivityCount();
        lastActiveTime = System.currentTimeMillis();
    }

    public void reportUsageTime(boolean isForce, boolean uploadNow) {
        long now = System.currentTimeMillis();
        long duration;
        // The forced path counts all time since lastActiveTime, while the timer path subtracts the
        // 30000 ms it waited after the pause. Example: start at T, pause at T+120000, timer fires
        // at T+150000, so duration = 150000 - 30000 = 120000 ms, reported as "120".
        if (isForce) {
            duration = now - lastActiveTime;
        } else {
            duration = now - lastActiveTime - 30 * 1000;
        }

        duration = duration / 1000;
        PingBackReporter.getInstance().reportAppUsed(duration + "", uploadNow);
    }

    /**
     * Synchronized so reads and increments from different threads see a consistent count.
     */
    public synchronized int getActivityCount() {
        return activityCount;
    }

    public synchronized void incrementActivityCount() {
        activityCount++;
    }

    /**
     * 初始化区分用户的标记，保存到本地
     */
    public void initStorageLocation() {
        //新老用户
        if (SettingsPrefs.getNewUserStatus() == -1) {
            File file = StorageUtils.getGameBoxDir();
            if (file.exists()) {
                SettingsPrefs.saveNewUserStatus(0);
            } else {
                //新用户
                SettingsPrefs.saveNewUserStatus(1);
            }
        }
    }
}
