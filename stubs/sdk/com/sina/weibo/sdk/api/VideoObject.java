/*
 * Stand-in for the Weibo SDK's video content (com.sina.weibo.sdk.api.VideoObject), which no package
 * registry serves.
 */
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
