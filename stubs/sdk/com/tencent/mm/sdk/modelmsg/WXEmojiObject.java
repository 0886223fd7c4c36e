/*
 * Stand-in for the WeChat SDK's emoji content (com.tencent.mm.sdk.modelmsg.WXEmojiObject), which
 * no package registry serves.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
    public byte[] emojiData;
}
