package com.evrovan.passportsdk.share.manager;

import android.app.Activity;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.BaseShareObject;

/**
 * 各类第三方分享的接口,通过分享工厂 ShareManagerFactory 创建
 */
public interface IShareManager {

    public static enum ShareType {
        SHARE_TO_QQ_TYPE_IMAGE_TEXT,    // QQ图文
        SHARE_TO_QQ_TYPE_IMAGE,         // QQ图片
        SHARE_TO_QQ_TYPE_AUDIO,         // QQ音频
        SHARE_TO_QQ_TYPE_APP,           // QQ APP

        SHARE_TO_QZONE_TYPE_IMAGE_TEXT, // QZONE图文
        SHARE_TO_QZONE_TYPE_APP,        // QZONE APP

        SHARE_TO_WECHAT_TYPE_TEXT,      // 微信文本
        SHARE_TO_WECHAT_TYPE_IMAGE,     // 微信图片
        SHARE_TO_WECHAT_TYPE_MUSIC,     // 微信音乐
        SHARE_TO_WECHAT_TYPE_VIDEO,     // 微信视频
        SHARE_TO_WECHAT_TYPE_WEBPAGE,   // 微信网页
        SHARE_TO_WECHAT_TYPE_APP,       // 微信APP
        SHARE_TO_WECHAT_TYPE_EMOJI,     // 微信emoji 表情

        SHARE_TO_WEIBO_TYPE_TEXT,       // 微博文本
        SHARE_TO_WEIBO_TYPE_IMAGE,      // 微博图片
        SHARE_TO_WEIBO_TYPE_MUSIC,      // 微博音乐
        SHARE_TO_WEIBO_TYPE_VIDEO,      // 微博视频
        SHARE_TO_WEIBO_TYPE_WEBPAGE,    // 微博网页
    }

    public static enum ShareRet {
      SHARE_START,  // 开始分享
      SHARE_SUCEE,  // 分享成功
      SHARE_CANCEL, // 分享被取消
      SHARE_FAIL    // 分享失败
    }

    /**
     * 判断QQ/微信/微博客户端是否安装
     * @param context                       当前Activity
     * @return                              True:表示存在
     */
    public boolean isInstalled(Activity context);

    /**
     * 开始分享
     * @param object                         分享的统一消息体
     * @param listener                      返回分享结果回调
     */
    public void share(BaseShareObject object, IResponseUIListener listener);


    /**
     * 释放资源
     */
    public void destroy();

}
