/*
 * Routes push broadcasts inside the app by action. A service call is forwarded to PushService, and
 * a payload click becomes a click acknowledgement. A show request builds and posts a notification,
 * and a notification click becomes an app broadcast, then an acknowledgement, then a URL or app
 * launch. onReceive checks the push-enabled preference first and picks the branch by action.
 * showNotification's content intent is a broadcast back to this receiver with the notification
 * CLICK action, which closes the loop. getJsonString reads the message JSON as text, so missing
 * keys read as empty strings.
 */
package com.evrovan.udp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evrovan.udp.push.util.DeviceUtils2;
import com.evrovan.udp.push.util.PushLog;
import com.evrovan.udp.push.util.PushPrefs;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**  
* @ClassName: PushServiceReceiver  
* @Description: 消息被点击广播的接收类  
* 1、MESSAGE_CLICK 为开放给开发者使用的广播类型,action类型为"com.evrovan.pushservice.action.message.CLICK"    
* 请实现一个BroadcastReceiver去接收该消息；   
* 2、统计当前消息为点击的逻辑，将 CLICK_ACK 类型的 Intent 发给 PushService 去处理  
*     包括：消息本身自带 url 以及 点击弹出 BroadcastReceiver 被调用;
 */
public class PushServiceReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		// Both are needed by every branch, so the receiver returns before touching either when one
		// is null.
		if( context == null || intent == null)
		{
			return ;
		}
		
		try
		{
			// Every branch sits behind this preference, so with push off all actions are dropped,
			// including taps on notifications already on screen.
			if( !PushPrefs.isPushEnabled(context))
			{
				//如果 push 服务不可用，则不进行处理；
				return ;
			}
			String action = intent.getAction();
			// client -> PS
			if ("com.evrovan.pushservice.action.METHOD".equals(action))
			{
				// Reuses the incoming intent with its action and extras intact and only pins the
				// target component, so PushService gets the same call the client sent.
				intent.setClass(context, PushService.class);
				context.startService(intent);
			}
			else if ( "com.evrovan.pushservice.action.payload.CLICK".equals(action) )
			{
				
				// Only the app id and message id are copied into the acknowledgement; other extras
				// of the click are not forwarded.
				Intent clickAckIntent = new Intent("com.evrovan.pushservice.action.payload.CLICK_ACK");
				clickAckIntent.putExtra("app_id", intent.getStringExtra("app_id"));
				clickAckIntent.putExtra("message_id", intent.getStringExtra("message_id"));
				
				//如果有主服务的情况
				if( !TextUtils.isEmpty(DeviceUtils2.getMainServicePackage(context)))
				{
					// When DeviceUtils2 names a main service package, the ack is addressed by
					// class name to PushService inside that package instead of this app's own
					// copy.
					clickAckIntent.setClassName(DeviceUtils2.getMainServicePackage(context), PushService.class.getName());
					
				}
				else
				{
					clickAckIntent.setClass(context, PushService.class);
				}
				  
				
				context.startService(clickAckIntent);
			}
			else if ( "com.evrovan.pushservice.action.notification.SHOW".equals(action))
			{
				// With the notification preference off the show request is dropped silently, and
				// no earlier notification is cancelled or replaced.
				if( !PushPrefs.isNotificationEnabled(context))
				{
					return ;
				}
				// message_key becomes the notification id inside showNotification, so a later
				// message with the same key replaces the earlier notification.
				String messageId = intent.getStringExtra("message_id");
				String messageKey = intent.getStringExtra("message_key");
				showNotification(context, intent.getStringExtra("data"), 
					intent.getStringExtra("app_id"), messageId,
					intent.getStringExtra("payload"), messageKey);
			}
			else if ( "com.evrovan.pushservice.action.notification.CLICK".equals(action))
			{
				
				String appId = intent.getStringExtra("app_id");
				String messageId = intent.getStringExtra("message_id");
				String url = intent.getStringExtra("url");	//对应 value 为 payload 的 url 关键词；
				String payload = intent.getStringExtra("payload");
				String messageTitle = intent.getStringExtra("title");		//通知栏标题
				String messageText = intent.getStringExtra("text");		//通知栏正文
				
				
				// 首先，发送 push 端的广播，统一处理消息点击
				Intent sendBroadcastIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
				// Limiting the broadcast to this package keeps the click details inside the app
				// that owns the notification.
				sendBroadcastIntent.setPackage(context.getPackageName());
				
				sendBroadcastIntent.putExtra("payload", payload);
				sendBroadcastIntent.putExtra("url", url);
				sendBroadcastIntent.putExtra("title", messageTitle);
				sendBroadcastIntent.putExtra("text", messageText);
				// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 on; it lets the broadcast reach
				// receivers of an app in the stopped state.
				if(Build.VERSION.SDK_INT >= 12)
				{
					sendBroadcastIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				
				// The app broadcast goes out before the ack and any activity start, so receivers
				// see the click even if a later step throws into the catch below.
				context.sendBroadcast(sendBroadcastIntent);
				

				// 第二步， 发送统计信号到 push 服务端
				Intent serviceIntent = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
				
				serviceIntent.putExtra("app_id", appId);
				serviceIntent.putExtra("message_id", messageId);
				
				if( !TextUtils.isEmpty(DeviceUtils2.getMainServicePackage(context)))
				{
					serviceIntent.setClassName(DeviceUtils2.getMainServicePackage(context), PushService.class.getName());
				}
				else
				{
					serviceIntent.setClass(context, PushService.class);
				}
				
				context.startService(serviceIntent);

				// 第三步，打开对应的 url, 如果 url 为空且本应用没有点击广播接收者，则启动自己的应用;
				
				if( !TextUtils.isEmpty(url))
				{
					// A URL without an http or https scheme gets http prepended, so a bare host
					// and path still opens as a web view.
					if(!url.startsWith("http://") && !url.startsWith("https://")){
						url = "http://" + url;
					}
					
					Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					PackageManager pm = context.getPackageManager();
					// startActivity throws when no activity handles the intent, so the view is
					// started only when at least one resolves; with none, the tap opens nothing.
					List<ResolveInfo> activities = pm.queryIntentActivities(uriIntent, PackageManager.GET_ACTIVITIES);
					if (activities != null && activities.size() > 0) {
						context.startActivity(uriIntent);
					}
					
				}
				else
				{
					// 进行receiver 的过滤；
					Intent queryIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
					// Without a URL, the app is launched only if none of its own receivers handles
					// the message CLICK action, since such a receiver already got the broadcast
					// above.
					List<ResolveInfo> activities = context.getPackageManager().queryBroadcastReceivers(queryIntent, 0);

					boolean flag = false;
					
					if (activities != null && activities.size() > 0) {
						for (ResolveInfo info : activities) {
							String packageName = info.activityInfo.packageName;
							if(context.getPackageName().equals(packageName)) {
								flag = true;
								break;
							}
						}
					}

					// 本应用没有注册点击广播接收者时，直接启动应用
					if( !flag)
					{
						// getLaunchIntentForPackage returns null for a package without a launcher
						// activity, and the null check then skips the launch.
						Intent packageIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
						if(packageIntent != null)
						{
							context.startActivity(packageIntent);
						}
					}
					
				}
				
			}
			
		}catch(Exception e)
		{
			// Any exception thrown in a branch is written to both the log and the error log, and
			// the broadcast ends without rethrowing.
			PushLog.log(context, PushLog.format(0, PushLog.getStackTrace(e)));
			PushLog.writeErrorLog(context, PushLog.format(0, PushLog.getStackTrace(e)));
		}

	}
	
	/**
	 * 显示通知栏信息
	 * 
	 * @param context
	 * @param data
	 */
	private void showNotification(Context context,String data,String appId,String messageId,String payload,String messageKey){
		
		// Title, text and display options come from the JSON in data; payload and ids are only
		// carried in the click intent for the CLICK branch of onReceive.
		if(context == null){
			return;
		}
		
		try{
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				
				Intent clickintent = new Intent();
				clickintent.setAction("com.evrovan.pushservice.action.notification.CLICK");
				// The content intent targets this receiver explicitly with the notification CLICK
				// action, so a tap comes back to onReceive with these extras.
				clickintent.setClassName(context.getPackageName(),PushServiceReceiver.class.getName());
				if(Build.VERSION.SDK_INT >= 12)
				{
					clickintent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				
				// Data that is not a JSON object throws here, and the catch at the end prints it,
				// so no notification is posted.
				JSONObject extraJson = new JSONObject(data);
				
				// text 是属于推送的通知栏的正文内容
				String title = getJsonString(extraJson,"title");
				// Each value comes back as text, "" for a missing or JSON-null key; a numeric 0 in
				// the JSON reads as "0", so the "0" checks below accept numbers and strings alike.
				String text = getJsonString(extraJson,"text");
				String url = getJsonString(extraJson,"url");
				String logo = getJsonString(extraJson,"logo");
				String ring = getJsonString(extraJson,"ring");
				String vibrate = getJsonString(extraJson,"vibrate");
				String clearable = getJsonString(extraJson,"clearable");
				String display = getJsonString(extraJson,"display");
				String sound = getJsonString(extraJson, "sound");

				// 通知栏点击事件广播参数
				clickintent.putExtra("url", url);
				clickintent.putExtra("app_id", appId);
				clickintent.putExtra("message_id", messageId);
				clickintent.putExtra("clearable", clearable);
				clickintent.putExtra("payload", payload);
				clickintent.putExtra("title", title);
				clickintent.putExtra("text", text);

				// 获取包名
				String uri = context.getPackageName();
				// 取出之前的 message_key 作为通知 id，没有则随机生成;
				int clearableId = -1;
				// message_key must be a decimal int; text such as "abc" makes parseInt throw and
				// the catch drops the notification.
				if(!TextUtils.isEmpty(messageKey))
				{
					clearableId = Integer.parseInt(messageKey);
				}
				// Without a key, or with key "-1", a random id in 0..Integer.MAX_VALUE-1 is drawn,
				// so such notifications replace one another only by chance.
				if(clearableId == -1)
				{
					clearableId = (int)(Math.random()*Integer.MAX_VALUE);
				}
				// Cancelling the same tag and id first removes any notification posted earlier for
				// this key; the package name is the tag, which SGPushMessageService also uses when
				// cancelling on click.
				notificationManager.cancel(uri,clearableId);
				

				// 点击广播
				PendingIntent contentIntent = PendingIntent.getBroadcast(context, clearableId, clickintent,PendingIntent.FLAG_UPDATE_CURRENT);

				// The PendingIntent above uses the notification id as request code, giving one
				// PendingIntent per id; FLAG_UPDATE_CURRENT swaps in the new extras when an id is
				// reused.
				Notification notification = new Notification();
				//默认图片，如果logo没有配置则使用默认图
				int id = context.getResources().getIdentifier("sg_push_default_big_icon", "drawable", context.getPackageName());
				// The pattern matches any text starting with a digit, such as "12ic"; such logo or
				// sound values are never looked up as resource names and fall back to the
				// defaults.
				Pattern pattern = Pattern.compile("^(\\d+)(.*)");
				
				/** 当服务端不传输图标时，取app默认的图标。*/
				if(!TextUtils.isEmpty(logo) && !pattern.matcher(logo).matches()){
					// getIdentifier returns 0 for an unknown name, so only a drawable found in the
					// app replaces the default icon.
					int resId = context.getResources().getIdentifier(logo, "drawable", context.getApplicationContext().getPackageName());
					if (resId > 0) {
						id = resId;
					}
				}
				
				//设置图标
				notification.icon = id;
				//默认灯光
				notification.defaults = Notification.DEFAULT_LIGHTS;
				// Sound is off only for ring "0"; any other value, empty included, plays the named
				// raw resource or the default sound.
				if(!"0".equals(ring)){
					if(!TextUtils.isEmpty(sound)){
						if(!pattern.matcher(sound).matches()){
							int soundId = context.getResources().getIdentifier(sound, "raw", context.getApplicationContext().getPackageName());
							// An unknown raw name gives id 0, hence no URI, and the else branch
							// falls back to the default sound.
							Uri soundUri = soundId > 0 ? Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + soundId) : null;
							if(soundUri != null){
								notification.sound = soundUri;
							}else{
								notification.defaults |= Notification.DEFAULT_SOUND;
							}
						}else{
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
					}else{
						//没有特定铃声时只取默认的铃声
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
				
				// Vibration follows the same rule: only "0" turns it off.
				if(!"0".equals(vibrate)){
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				
				/*点击状态栏后如何处理 */
				if("0".equals(clearable)){
					//不可被清除，点击后取消
					notification.flags |= Notification.FLAG_NO_CLEAR;
					// clearable "0" blocks swipe dismissal while still cancelling on tap; every
					// other value only auto-cancels on tap.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				}else{
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				}
				
				//在通知栏显示
				if("0".equals(display)){	
					// display "0" posts nothing, but the cancel above has already removed any
					// earlier notification with this id.
					return;
				}else{
					// recoverBuilder rebuilds a builder from the icon, defaults and flags set so
					// far, and build() adds the title, text and click intent.
					notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
				}

				notification.tickerText = title;
				notification.when = System.currentTimeMillis(); // Time to show in the notification panel
				
				// Posted under the package-name tag and the chosen id, the same pair that later
				// cancels use.
				notificationManager.notify(uri,clearableId, notification);
	
		}catch(Exception e){
			// A failure while building or posting is only printed, and onReceive finishes
			// normally.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" for a null object or key, a missing key or a JSON null, and otherwise the value's
	 * toString, so a nested object comes back as its JSON text.
	 */
	private String getJsonString(JSONObject json, String key){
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
