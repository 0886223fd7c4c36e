/*
 * Stand-in for the WeChat SDK's music content (com.tencent.mm.sdk.modelmsg.WXMusicObject), which no
 * package registry serves.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
