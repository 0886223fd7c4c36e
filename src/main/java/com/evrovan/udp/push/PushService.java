package com.evrovan.udp.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.evrovan.udp.push.config.AppInfo2;
import com.evrovan.udp.push.config.PushConstants;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.exception.CrashHandler;
import com.evrovan.udp.push.statistics.ActiveStatistics;
import com.evrovan.udp.push.statistics.LbsStatistics;
import com.evrovan.udp.push.util.PushLog;
import com.evrovan.udp.push.util.PushPrefs;

public class PushService extends Service {

    // 消息参数
    public static final int MSG_INIT = 1;
    public static final int MSG_START = 2;

    public Handler handler;

    public HandlerThread handlerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();// 启动一个线程
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                case MSG_INIT:
                    try {
                        boolean success = PushSDK.getInstance(
                                getApplicationContext()).init();
                        PushLog.log("TAG", "PushSDK_Init "+success);
                        if (!success) {

                            Intent intent = new Intent(
                                    getApplicationContext(), PushService.class);
                            getApplicationContext().stopService(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_START:
                    try {
                        Intent intent = (Intent) msg.obj;
                        boolean success = PushSDK
                                .getInstance(getApplicationContext())
                                .handleIntent(intent);
                        String action = null,method= null,packageName= null;
                        if(intent!=null){
                            method=intent.getStringExtra("method");
                            action=intent.getAction();
                            packageName = intent.getStringExtra("package");
                        }
                        PushLog.log("TAG", "PushSDK doOnStart "+success+",action:"+action+",method:"+method+",packageName:"+packageName);
                        if (!success) {
                            Intent intent2 = new Intent(
                                    getApplicationContext(), PushService.class);
                            getApplicationContext().stopService(intent2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
                }
            }
        };
        
        AppInfo2.getInstance().init(this);
		PushPrefs.getPrefs(getApplicationContext(), "push_service_setting").edit()
    	.putBoolean("is_connected", false).commit();

        if(!PushConstants.debugEnabled){
        // 初始化异常捕获类
        CrashHandler crashHandler = CrashHandler.getInstance(this);
        if(!crashHandler.isEnabled()){
            crashHandler.enable();
        }
        }
        PushLog.log("TAG", "PushService onCreate");
        Message msg = new Message();
        msg.what = MSG_INIT;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Message msg = new Message();
        msg.what = MSG_START;
        msg.obj = intent;
        handler.sendMessage(msg);
        return Service.START_STICKY;
    }

    public void releaseHandler() {
        if (handler != null) {
            handler.removeMessages(MSG_INIT);
            handler.removeMessages(MSG_START);
        }
        handlerThread.getLooper().quit();
    }

    @Override
    public void onDestroy() {
        try {
            PushLog.log("TAG", "PushService onDestroy");
            releaseHandler();

            LbsStatistics.getInstance().stop(false);

            ActiveStatistics.getInstance(this).stop(false);

            ConnectionManager.getInstance(this).removeAllMessages();
            android.os.Process.killProcess(android.os.Process.myPid());

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
