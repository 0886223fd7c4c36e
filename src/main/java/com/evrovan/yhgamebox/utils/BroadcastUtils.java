/*
 * Sends the app's internal notifications as intent broadcasts. Most carry only an action string;
 * the gift-center one also carries two int extras. The logout flow fetches the user profile,
 * stores it back with login type "0", posts a false login status on the bus, broadcasts the
 * recent-played change and finishes the calling activity.
 */
package com.evrovan.yhgamebox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrovan.yhgamebox.core.AccountManager;
import com.evrovan.yhgamebox.core.BusProvider;
import com.evrovan.yhgamebox.network.GameApiClient;
import com.evrovan.yhgamebox.network.NetworkSubscriber;
import com.evrovan.yhgamebox.pojo.Account;
import com.evrovan.yhgamebox.pojo.DataInfo;

public class BroadcastUtils {
	
	private static final String EMPTY_STRING  = "";

	/**
	 * No lifecycle transformer is passed, so the request is not tied to the activity's lifecycle.
	 * The captured activity is finished only when a non-null result arrives, and onError does
	 * nothing, so after a failure the activity stays open and the stored account is unchanged.
	 */
	public static void logout (final Activity activity) {
		GameApiClient.getInstance().getUserProfile(null, new NetworkSubscriber() {
			@Override
			public void onNext(Object o) {
				handleLogoutResult((DataInfo<Account>) o);
			}

			@Override
			public void onError(Throwable e) {
				
			}
			
			private void handleLogoutResult(DataInfo<Account> dataInfo) {
				if (dataInfo != null) {
					// Clearing runs before the save, so the account stored afterwards is the one
					// from the response, with login type "0".
					AccountManager.getInstance().clearAccount();
					Account account = dataInfo.getDatas();
					account.setLoginType("0");
					AccountManager.getInstance().saveAccount(account);
					BusProvider.getBus().post("tag_login_status", new Boolean(false));					
					// The broadcast is sent before finish, while the activity is still used as the
					// Context.
					sendRecentPlayedChanged(activity);
					activity.finish();
				}
			}
		});
	}
	
	public static void sendGiftCenterChanged (Context context, int position, int gameId) {
		Intent intent = new Intent();
        intent.setAction("action_notify_parent_changed");
        // The extra keyed as the child position carries the gameId argument, not an index, and
        // receivers of action_notify_parent_changed must read both ints by these keys.
        intent.putExtra("intent_key_gift_center_parent_pos", position);
        intent.putExtra("intent_key_gift_center_child_pos", gameId);
        context.sendBroadcast(intent);
	}
	
	public static void sendRecentPlayedChanged (Context context) {
		Intent intent = new Intent();
		intent.setAction("action_notify_recent_played_changed");
		context.sendBroadcast(intent);
	}
	
	public static void sendNewMsgArrived (Context context) {
		Intent intent = new Intent();
		intent.setAction("action_notify_new_msg_arrived");
		context.sendBroadcast(intent);
	}
	
	public static void sendRedNodeDisappear (Context context) {
		Intent intent = new Intent();
		intent.setAction("action_notify_red_node_disappear");
		context.sendBroadcast(intent);
	}
}
