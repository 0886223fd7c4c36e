/*
 * Restarts push through the same PushApi.startPush call on boot completion, device unlock and
 * connectivity changes, and unbinds push for a package that was fully removed.
 */
package com.evrovan.udp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrovan.udp.push.util.PushLog;

/**
 * @ClassName: SystemReceiver
 * @Description: 搜狗推送服务 开机、解锁、网络变化时启动推送；应用卸载时解除绑定；
 * 
 */
public class SystemReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		try
		{
			
			if (Intent.ACTION_BOOT_COMPLETED.equals(action))
			{
				PushApi.startPush(context, false, false);
			} else if (Intent.ACTION_USER_PRESENT.equals(action))
			{
				PushApi.startPush(context, false, false);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				PushApi.startPush(context, false, false);
			} else if (android.content.Intent.ACTION_PACKAGE_REMOVED.equals(action)
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {       //接收应用卸载事件
				// Updates set EXTRA_REPLACING and are skipped by the check above; the data URI has
				// the form package:name, so the scheme-specific part is the bare package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				PushApi.unbindPush(context, packageName);
			}
		} catch (Exception e)
		{
			// Errors go to both logs and are not rethrown, so a failed start or unbind does not
			// crash the receiver.
			PushLog.log(context, PushLog.format(0, PushLog.getStackTrace(e)));
			PushLog.writeErrorLog(context, PushLog.format(0, PushLog.getStackTrace(e)));
		}

	}
}
