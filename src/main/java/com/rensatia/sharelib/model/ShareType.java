package com.rensatia.sharelib.model;

/**
 * Where a share goes.
 */
public enum ShareType {
    Unknown, QQ, QZone, Wechat, Moments, Weibo
}
