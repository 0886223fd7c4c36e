package com.evrovan.passportsdk.share.entity;

import com.evrovan.passportsdk.share.manager.IShareManager;

/**
 * What is shared, and as which kind of share.
 */
public class BaseShareObject {
    public IShareManager.ShareType shareType;
    public String title;
}
