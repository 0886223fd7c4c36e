/*
 * Dispatches intents sent to this service by action. Clicks are acknowledged and opened, show
 * requests go to the shared SGNotificationManager, and payload messages are deduplicated and
 * forwarded to the app. Bind results update the stored client id and are forwarded, and connection
 * state changes are rebroadcast. The click branch runs before the push-enabled check, so clicks
 * are acknowledged even while push is off. Forwarding goes through sendIntent, which prefers the
 * app's pkg.push.PushReceiveService when declared and otherwise broadcasts; launchAppFallback uses
 * the same service lookup to decide whether a URL-less click starts the app.
 */
package com.evrovan.udp.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.udp.push.notification.SGNotificationManager;
import com.evrovan.udp.push.storage.MessageDeduplicator;
import com.evrovan.udp.push.util.DeviceUtils2;
import com.evrovan.udp.push.util.PushLog;
import com.evrovan.udp.push.util.PushPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SGPushMessageService
 * @Description: 搜狗推送服务 内部分发服务（dispatch的作用）
 * 
 * 1、接收发送过来的 Intent；
 * 2、并根据action 来进行针对性的处理；
 */
public class SGPushMessageService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request is dispatched before the default return value is used; a restart with
		// a null intent ends at dispatchIntent's null check.
		dispatchIntent(this, intent);
		PushLog.log("TAG", "SGPushMessageService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent i) {
        // Binding is not supported; the service works only through start requests.
        return null;
    }
	//---------------------------------------------------
	//		dispatchIntent--接收信息后标准分配 positive dispatch--
	//---------------------------------------------------
	
	private void dispatchIntent(Context context, Intent intent) {
		if(context == null || intent == null){
			return;
		}
		try {
			String action = intent.getAction();
			
			// The click branch is a plain if outside the chain below, so it runs regardless of the
			// push-enabled check; the chain has no CLICK case, so nothing else runs for a click.
			if("com.evrovan.pushservice.action.notification.CLICK".equals(action)){
				//无论推送服务是否可用都需要报ack给服务端；
				dealCommonMsgClick(context, intent);
			}
			
			// With push disabled the service stops itself after any click handling, dropping show,
			// receive, bind and state intents.
			if( !PushPrefs.isPushEnabled(context))
			{
				//如果 push 服务不可用，则不进行处理；
				stopSelf();
				return ;
			}
			
			if("com.evrovan.pushservice.action.notification.SHOW".equals(action)) //通知栏逻辑处理
				dealNotificationShow(context, intent);
			else if("com.evrovan.pushservice.action.message.RECEIVE".equals(action))
				dealPayloadMsgReceive(context, intent);
			else if("com.evrovan.pushservice.action.bind.RECEIVE".equals(action))
				dealPushBind(context, intent);
			else if ("com.evrovan.pushservice.action.pushstate.conn".equals(action)) {//链接成功
				// Connection state arriving here is rebroadcast by sendPushState under the same
				// action string.
				sendPushState(context, true);
			} else if ("com.evrovan.pushservice.action.pushstate.unconn".equals(action)) {//链接失败
				sendPushState(context, false);
			}
		
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The state broadcast has no package set, so receivers for these actions in any app can get
	 * it, stopped apps included from API 12 on.
	 */
	private void sendPushState(Context context, boolean isConn) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent();
		if (isConn) {
			intent.setAction("com.evrovan.pushservice.action.pushstate.conn");
		} else {
			intent.setAction("com.evrovan.pushservice.action.pushstate.unconn");
		}
		if(Build.VERSION.SDK_INT >= 12) {//进行Intent的标注；
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		context.sendBroadcast(intent);
	}
	
	//---------------------------------------------------
	//		dealPushBind--处理push绑定协议 positive dispatch--
	//---------------------------------------------------
	private void dealPushBind(Context context, Intent intent){
		if(context == null || intent == null){
			return;
		}
		
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPushBind()-tag1"));
    	PushPrefs.saveVersion(context, "4.1");
    	PushPrefs.saveVersion(context, PushApi.getSdkVersion());
		
    	PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPushBind()-tag2"));
		// getExtras returns null for an intent without extras; the getString call then throws, and
		// dispatchIntent's catch ends the bind before anything is forwarded.
		Bundle b = intent.getExtras();
		String clientid = b.getString("clientid");
		// The client id is stored before forwarding, so it is kept even when no receiver or
		// service of the app takes the bind intent.
		PushPrefs.setClientId(context, clientid);
		String msg = b.getString("msg");
		
        Intent bindIntent = new Intent("com.evrovan.pushservice.action.bind.RECEIVE");
        PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPushBind()-tag3"));
        // Setting the package makes sendIntent try the app's own PushReceiveService before falling
        // back to a broadcast.
        bindIntent.setPackage(context.getPackageName());
        bindIntent.putExtra("clientid", clientid);
        bindIntent.putExtra("msg", msg);
        PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPushBind()-tag4"));
        if(Build.VERSION.SDK_INT >= 12) {//进行Intent的标注；
        	PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPushBind()-tag5"));
			bindIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
        PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPushBind()-tag6"));
        sendIntent(context, bindIntent);
	}
	
	//------------------------------------------------------
	//		dealPayloadMsgReceive--处理透传信息--positive dispatch--
	//------------------------------------------------------
	private void dealPayloadMsgReceive(Context context, Intent intent){
		if(context == null || intent == null){
			return;
		}
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPayloadMsgReceive()-tag1"));
		Bundle b = intent.getExtras();
		String payload = b.getString("payload");
		String messageId = b.getString("message_id");
		String sendTimes = b.getString("send_times");
		String appId = b.getString("app_id");
		
		//message去重
		boolean result = MessageDeduplicator.getInstance(this).checkMessage(messageId, sendTimes);
		if(!result){
			return;
		}
        // The forwarded intent keeps only payload, app id and message id; send_times serves only
        // the duplicate check.
        Intent recIntent = new Intent("com.evrovan.pushservice.action.message.RECEIVE");
        PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPayloadMsgReceive()-tag2"));
        recIntent.setPackage(context.getPackageName());
        recIntent.putExtra("payload", payload);
        recIntent.putExtra("app_id", appId);
        recIntent.putExtra("message_id", messageId);
        PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPayloadMsgReceive()-tag3"));
        if(Build.VERSION.SDK_INT >= 12) {//进行Intent的标注；
        	PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPayloadMsgReceive()-tag4"));
			recIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
        
        PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPayloadMsgReceive()-tag5"));
		
        sendIntent(context, recIntent);
        PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealPayloadMsgReceive()-tag6"));
	}
	
	

	//------------------------------------------------------
	//		dealNotificationShow--处理通知信息显示--positive dispatch--
	//------------------------------------------------------
	/**
	 * 处理消息通知操作，先判断是否接收消息，再决定是否处理消息通知
	 * 
	 * @param context
	 * @param intent
	 */
	private void dealNotificationShow(Context context, Intent intent){
		if (context == null || intent == null) {
			return;
		}
		// Show requests are dropped while the notification preference is off.
		if (!PushPrefs.isNotificationEnabled(context)) {
			return;
		}
		// The shared instance is loaded with this intent before show, so the two calls must stay
		// in this order for show to use the state set by init.
		SGNotificationManager.getInstance().init(context, intent);
		SGNotificationManager.getInstance().show();
	}
	//------------------------------------------------------
	//		dealCommonMsgClick--处理通知信息点击操作,（推送通用）--positive dispatch--
	//------------------------------------------------------
	/**
	 * 处理消息通知点击事件
	 */
	private void dealCommonMsgClick(Context context, Intent intent) {
		
		if(context == null || intent == null){
			return;
		}
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag1"));
		
		
		String appId = intent.getStringExtra("app_id");
		String messageId = intent.getStringExtra("message_id");
		String messageKey = intent.getStringExtra("message_key");
		String url = intent.getStringExtra("url");
		String payload = intent.getStringExtra("payload");
		String messageTitle = intent.getStringExtra("title");
		String messageText = intent.getStringExtra("text");
		
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag2"));
		// 首先，发送 push 端的广播给用户，统一处理消息点击
		Intent sendBroadcastIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
		// The app-facing click broadcast carries ids, payload, URL, title, text and icon URL, and
		// it is sent before the acks and any launch.
		sendBroadcastIntent.setPackage(context.getPackageName());
		
		sendBroadcastIntent.putExtra("message_id", messageId);
		sendBroadcastIntent.putExtra("app_id", appId);
		sendBroadcastIntent.putExtra("payload", payload);
		sendBroadcastIntent.putExtra("url", url);
		sendBroadcastIntent.putExtra("title", messageTitle);
		sendBroadcastIntent.putExtra("text", messageText);
		
		sendBroadcastIntent.putExtra("icon_url", intent.getStringExtra("icon_url"));
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag3"));
		if(Build.VERSION.SDK_INT >= 12) {//进行Intent的标注；
			PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag4"));
			sendBroadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag5"));
		sendIntent(context, sendBroadcastIntent);
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag6"));
		// 第二步， 发送统计信号和给服务端；
		Intent serviceIntent = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
		serviceIntent.putExtra("app_id", appId);
		serviceIntent.putExtra("message_id", messageId);
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag7"));
		
		// 需要针对多服务的情况，发给所有服务的包名
		ArrayList<String> pkgNames = DeviceUtils2.getPushAppList(context);
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag8"));
		// A null list skips all acks; otherwise the same intent is re-targeted at PushService in
		// each listed package and started once per package.
		if(pkgNames != null){
			
			PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag9"));
		    for(int i = 0; i < pkgNames.size(); i++){
		    	
		    	PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag10"));
			    // 精确到PushService的级别；
		    	serviceIntent.setComponent(new ComponentName(pkgNames.get(i), PushService.class.getName()));		    	
			    context.startService(serviceIntent);	
			}
		    PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag11"));
		}
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag12"));
		

		// 通知栏消除
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// The notification is cancelled with the package name as tag and message_key as id, the
		// pair PushServiceReceiver.showNotification posts under; a non-numeric key throws here and
		// dispatchIntent's catch skips the URL step.
		if (!TextUtils.isEmpty(messageKey)) {
			notificationManager.cancel(context.getPackageName(),Integer.parseInt(messageKey));
		}
		PushLog.log(this, PushLog.format(2, "SGPushMessageService.dealCommonMsgClick()-tag13"));
		// 第三步，打开对应的 url, 如果 url 为空，则视情况打开对应的包的launcher; 
		if(!TextUtils.isEmpty(url)){
			// A URL without an http or https scheme gets http prepended before it is parsed.
			if(!url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://" + url;
			}
			
			Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PackageManager pm = context.getPackageManager();
			// The view starts only when some activity resolves it, since startActivity throws when
			// none does.
			List<ResolveInfo> activities = pm.queryIntentActivities(uriIntent, PackageManager.GET_ACTIVITIES);
			if (activities != null && activities.size() > 0) {
				context.startActivity(uriIntent);
			}	
		}else{
			// With no URL, launchAppFallback decides whether the app itself should be started.
			launchAppFallback(context);
		}
	}

    /**
     * getServiceInfo throws when the app declares no pkg.push.PushReceiveService, and only that
     * path can launch the app; when the service exists, the method does nothing. In the exception
     * path, the app starts only if none of its own receivers handles the message CLICK action.
     */
    private void launchAppFallback(Context context) {
        try {
            // 应用有自己的 PushReceiveService 时不拉起应用
            context.getPackageManager().getServiceInfo(new ComponentName(context.getPackageName(), context.getPackageName() + ".push.PushReceiveService"), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            // 进行receiver 的过滤，本应用没有点击广播接收者时才拉起应用；
            Intent queryIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
            List<ResolveInfo> activities = context.getPackageManager().queryBroadcastReceivers(queryIntent, 0);
            boolean flag = false;
            if (activities != null && activities.size() > 0) {
                for (ResolveInfo info : activities) {
                    String packageName = info.activityInfo.packageName;
                    if (context.getPackageName().equals(packageName)) {
                        flag = true;
                        break;
                    }
                }
            }
            if (!flag) {
                Intent packageIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (packageIntent != null) {
                    context.startActivity(packageIntent);
                }
            }
        }
    }
	
	//------------------------------------------------------
	//		sendIntent--优先交给应用的 PushReceiveService，否则发送广播--
	//------------------------------------------------------
	private void sendIntent(Context context, Intent intent){
		if(intent == null || context == null){
			return;
		}
		
		// The service name is built from the package, so an intent without one can only be
		// broadcast.
		if(intent.getPackage() == null){
			PushLog.log(context, "SGPushMessageService.sendIntent.1");
			context.sendBroadcast(intent);
			return;
		}
		try{
			PushLog.log(context, "SGPushMessageService.sendIntent.2");
			// For package pkg the lookup is pkg.push.PushReceiveService; getServiceInfo throws
			// NameNotFoundException when it is not declared, which sends control to the broadcast
			// in the catch.
			context.getPackageManager().getServiceInfo(new ComponentName(intent.getPackage(),intent.getPackage()+".push.PushReceiveService"), PackageManager.GET_META_DATA);
			PushLog.log(context, "SGPushMessageService.sendIntent.3");
			// setClassName(Context, String) takes the package from the context; callers here
			// always set the intent's package to the context's package, so both name the same app.
			intent.setClassName(context, intent.getPackage()+".push.PushReceiveService");
			context.startService(intent);
			
			
		}catch(Exception e){
			PushLog.log(context, "SGPushMessageService.sendIntent.4");
			// Any failure in the lookup or the start falls back to broadcasting the same intent.
			context.sendBroadcast(intent);
		}
	}
	
	//------------------------------------------------------
	//		getJsonString--内部方法，方便提取json的value--
	//------------------------------------------------------
	private String getJsonString(JSONObject json, String key){
		// Returns "" for a null object or key, a missing key or a JSON null, and otherwise the
		// value's toString.
		if(json == null || key == null){
			return "";
		}
		if(!json.isNull(key)){
			try {
				return json.get(key).toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}
		return "";
	}
	
	
}
