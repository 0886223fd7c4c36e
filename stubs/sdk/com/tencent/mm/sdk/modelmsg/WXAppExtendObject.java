/*
 * Stand-in for the WeChat SDK's app-data content (com.tencent.mm.sdk.modelmsg.WXAppExtendObject),
 * which no package registry serves.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
    public byte[] fileData;
}
