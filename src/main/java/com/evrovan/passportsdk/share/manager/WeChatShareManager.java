/*
 * Shares text, images, music, video, web pages, app data or emoji to WeChat through the Tencent
 * SDK, from one instance that getInstance creates lazily and destroy clears. share() first checks
 * the network and whether WeChat is installed, then passes the share object to the builder for its
 * share type. Each builder either returns a WXMediaMessage or reports a parameter error to
 * responseListener and returns null. A message that is built is wrapped in a SendMessageToWX
 * request, and auth type 2 is stored first. WeChat's result arrives later through callback(),
 * which clears that auth type and turns the SDK error code into a listener call.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.prefs.LoginPreferences;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.WeChatShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享
 */
public class WeChatShareManager extends ShareManagerImpl {

	private static final String TAG = "WeChatShareManager";

	/**
	 * Shared by share(), the builders and callback(); share() replaces it on every call that
	 * passes its checks, so a later callback reports to the listener of the most recent share.
	 */
	private IResponseUIListener responseListener;
	/**
	 * Stored as the application context taken in the constructor; destroy sets it to null.
	 */
	private Context context;
	/**
	 * Created and registered in the constructor; destroy sets it to null.
	 */
	public IWXAPI iwxapi;// 微信api

	/**
	 * Both text and description must be non-empty, where null and "" count as empty. Text is
	 * checked first, so when both are missing only the text error is reported. Like every builder,
	 * it reports through responseListener, which share() sets just before calling it, and returns
	 * null so that nothing is sent.
	 */
	private WXMediaMessage buildTextMessage(WeChatShareObject weChatShareObject) {
		WXTextObject textObj = new WXTextObject();
		if (TextUtils.isEmpty(weChatShareObject.text)) {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "文本不能为空");
			return null;
		}
		textObj.text = weChatShareObject.text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		if (TextUtils.isEmpty(weChatShareObject.description)) {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "描述不能为空");
			return null;
		}
		msg.description = weChatShareObject.description;
		return msg;

	}

	/**
	 * A local image path takes priority over a bitmap, and one of the two is required. A thumbnail
	 * is always required here.
	 */
	@SuppressWarnings("deprecation")
	private WXMediaMessage buildImageMessage(WeChatShareObject weChatShareObject) {
		WXImageObject imgObj;
		if (weChatShareObject.imageLocalPath != null) {
			imgObj = new WXImageObject();
			imgObj.setImagePath(weChatShareObject.imageLocalPath);
		} else if (weChatShareObject.imageBmp != null) {
			imgObj = new WXImageObject(weChatShareObject.imageBmp);
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "图片不能为空");
			return null;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		if (weChatShareObject.thumbByte != null) {
			msg.thumbData = weChatShareObject.thumbByte;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
			return null;
		}
		return msg;
	}

	/**
	 * The music URL and the thumbnail are required; title and description are copied even when
	 * null.
	 */
	private WXMediaMessage buildMusicMessage(WeChatShareObject weChatShareObject) {
		WXMusicObject music = new WXMusicObject();
		if (weChatShareObject.musicUrl != null) {
			music.musicUrl = weChatShareObject.musicUrl;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "音频url不能为空");
			return null;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = weChatShareObject.title;
		msg.description = weChatShareObject.description;
		if (weChatShareObject.thumbByte != null) {
			msg.thumbData = weChatShareObject.thumbByte;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
			return null;
		}
		return msg;
	}

	/**
	 * Same rules as music: the video URL and the thumbnail are required, and title and description
	 * are optional.
	 */
	private WXMediaMessage buildVideoMessage(WeChatShareObject weChatShareObject) {
		WXVideoObject video = new WXVideoObject();
		if (weChatShareObject.videoUrl != null) {
			video.videoUrl = weChatShareObject.videoUrl;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "视频url不能为空");
			return null;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = video;
		msg.title = weChatShareObject.title;
		msg.description = weChatShareObject.description;
		if (weChatShareObject.thumbByte != null) {
			msg.thumbData = weChatShareObject.thumbByte;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
			return null;
		}

		return msg;
	}

	/**
	 * The URL and the title are required (null only, not empty-string checks), and the thumbnail
	 * is optional, so this builder fails on fewer fields than the media builders.
	 */
	private WXMediaMessage buildWebpageMessage(WeChatShareObject weChatShareObject) {
		WXWebpageObject webPage = new WXWebpageObject();
		if (weChatShareObject.webpageUrl != null) {
			webPage.webpageUrl = weChatShareObject.webpageUrl;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "网页url不能为空");
			return null;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webPage;
		if (weChatShareObject.title != null) {
			msg.title = weChatShareObject.title;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "标题不能为空");
			return null;
		}
		msg.description = weChatShareObject.description;
		if (weChatShareObject.thumbByte != null) {
			msg.thumbData = weChatShareObject.thumbByte;
		}
		return msg;
	}

	/**
	 * Never fails. A non-empty file path wins over raw file data, neither has to be set, and
	 * extInfo is copied only when non-empty.
	 */
	private WXMediaMessage buildAppMessage(WeChatShareObject weChatShareObject) {
		WXAppExtendObject appData = new WXAppExtendObject();
		if (!TextUtils.isEmpty(weChatShareObject.appLocalFilePath)) {
			appData.filePath = weChatShareObject.appLocalFilePath;
		} else if (weChatShareObject.appFileData != null) {
			appData.fileData = weChatShareObject.appFileData;
		}
		if (!TextUtils.isEmpty(weChatShareObject.extInfo)) {
			appData.extInfo = weChatShareObject.extInfo;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = appData;
		msg.title = weChatShareObject.title;
		msg.description = weChatShareObject.description;
		if (weChatShareObject.thumbByte != null) {
			msg.thumbData = weChatShareObject.thumbByte;
		}
		return msg;
	}

	/**
	 * A non-empty emoji path wins over emoji data, and one of them is required. A thumbnail is
	 * required too.
	 */
	private WXMediaMessage buildEmojiMessage(WeChatShareObject weChatShareObject) {
		WXEmojiObject emoji = new WXEmojiObject();

		if (!TextUtils.isEmpty(weChatShareObject.emojiPath)) {
			emoji.emojiPath = weChatShareObject.emojiPath;
		} else if (weChatShareObject.emojiData != null) {
			emoji.emojiData = weChatShareObject.emojiData;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "表情不能为空");
			return null;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = emoji;
		msg.title = weChatShareObject.title;
		msg.description = weChatShareObject.description;

		if (weChatShareObject.thumbByte != null) {
			msg.thumbData = weChatShareObject.thumbByte;
		} else {
			responseListener.onFail(PassportConstant.ERR_CODE_WECHAT_PARAM_ERR, "缩略图不能为空");
			return null;
		}

		return msg;
	}

	/**
	 * appId must pass ConfigUtils.checkArgs before it is saved to preferences and used to create
	 * and register the API. The false argument turns off the SDK's signature check.
	 */
	private WeChatShareManager(Context context, String appId) {
		this.context = context.getApplicationContext();
		Logger.i(TAG, String.format("[WeChatShareManager] mContext=%s, mobileAppId=%s", this.context, appId));

		ConfigUtils.checkArgs("[WeChatShareManager] appId", appId);

		LoginPreferences loginPreferences = new LoginPreferences(this.context);
		loginPreferences.saveAppId(appId);
		iwxapi = WXAPIFactory.createWXAPI(this.context, appId, false);
		iwxapi.registerApp(appId);
	}

	private static WeChatShareManager instance = null;

	/**
	 * Synchronized lazy creation. context and appId are used only when no instance exists, so a
	 * later call with another appId still gets the first registration until destroy clears the
	 * instance.
	 */
	public static synchronized IShareManager getInstance(Context context, String appId) {
		if (null == instance) {
			instance = new WeChatShareManager(context, appId);
		}
		return instance;
	}

	/**
	 * The auth type is cleared before the listener check, so a share that is still pending is
	 * reset even when no listener is set. ERR_OK leads to onSuccess, and user cancel and auth
	 * denied both map to the cancel code. Send failure and any other code map to the fail code.
	 */
	public void callback(int errCode, String errMsg) {
		LoginPreferences loginPreferences = new LoginPreferences(this.context);
		loginPreferences.clearAuthType();
		if (responseListener == null) {
			Logger.i(TAG, "[callback] [share listener is null]");
			return;
		}
		switch (errCode) {
			case BaseResp.ErrCode.ERR_OK:
				JSONObject json = new JSONObject();
				try {
					json.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Inherited hook, given the enum name "WECHAT"; it runs before the listener is
				// told of success.
				onShareSuccess(context, ShareManagerFactory.ProviderType.WECHAT.name());
				Logger.i(TAG, "[callback] [share success]");
				responseListener.onSuccess(json);
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Logger.i(TAG, "[callback] [share cancel]");
				responseListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, errMsg);
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Logger.i(TAG, "[callback] [share auth denied]");
				responseListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, errMsg);
				break;

			case BaseResp.ErrCode.ERR_SENT_FAILED:
				Logger.i(TAG, "[callback] [share send fail]");
				responseListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, errMsg);
				break;

			default:
				Logger.i(TAG, "[callback] [share fail]" + " errCode=" + errCode + ",errMsg" + errMsg);
				responseListener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, errMsg);
				break;
		}
	}

	@Override
	public void destroy() {
		Logger.i(TAG, "[destroy] [call] mContext=" + context + ", mListener=" + responseListener + "," +
				" mInstance=" + instance + ", iwxapi=" + iwxapi);
		context = null;
		responseListener = null;
		iwxapi = null;
		instance = null;
	}

	@Override
	public boolean isInstalled(Activity activity) {
		if (null != iwxapi) {
			return iwxapi.isWXAppInstalled();
		}
		return false;
	}

	/**
	 * Sets the listener only when none is set, unlike share(), which overwrites it
	 * unconditionally.
	 */
	public void setIResponseUIListener(IResponseUIListener listener) {
		if (responseListener == null) {
			responseListener = listener;
		}
	}

	@Override
	public void share(BaseShareObject shareObject, IResponseUIListener uiListener) {
		String errMsg;
		int errCode;
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Logger.i(TAG, "##share## [share] [fail, no network]");
			errCode = PassportConstant.ERR_CODE_NO_NETWORK;
			errMsg = "网络不可用";

		} else if (!iwxapi.isWXAppInstalled()) {
			Logger.i(TAG, "##share## [share] [fail, wechat not installed]");
			errCode = PassportConstant.ERR_CODE_NOT_INSTALL;
			errMsg = "微信客户端未安装";
		} else {
			// Must come before the builders, because they report parameter errors through this
			// field.
			responseListener = uiListener;
			WeChatShareObject weChatShareObject = (WeChatShareObject) shareObject;
			WXMediaMessage msg = null;
			IShareManager.ShareType type = weChatShareObject.shareType;

			Logger.i(TAG, "##share## " + "[share] type=" + type);
			if (type == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_TEXT) {
				msg = buildTextMessage(weChatShareObject);
			} else if (type == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_IMAGE) {
				msg = buildImageMessage(weChatShareObject);
			} else if (type == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_MUSIC) {
				msg = buildMusicMessage(weChatShareObject);
			} else if (type == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_VIDEO) {
				msg = buildVideoMessage(weChatShareObject);
			} else if (type == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_WEBPAGE) {
				msg = buildWebpageMessage(weChatShareObject);
			} else if (type == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_APP) {
				msg = buildAppMessage(weChatShareObject);
			} else if (type == IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_EMOJI) {
				msg = buildEmojiMessage(weChatShareObject);
			}

			if (msg != null) {
				LoginPreferences loginPreferences = new LoginPreferences(context);
				// 2: 分享授权类型
				loginPreferences.setAuthType(2);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds, as a string, tags the request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// App and emoji requests keep the SDK's default scene. For other types, scene true
				// picks the timeline and false picks a chat session.
				if (type != IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_APP &&
						type != IShareManager.ShareType.SHARE_TO_WECHAT_TYPE_EMOJI) {
					// SendMessageToWX.Req.WXSceneSession是分享给朋友、WXSceneTimeline是分享到朋友圈
					req.scene = weChatShareObject.scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				}
				iwxapi.sendReq(req);
			}
			// Skips the failure call below, which is reached only after the network or install
			// check has set errCode and errMsg.
			return;
		}
		uiListener.onFail(errCode, errMsg);
	}
}
