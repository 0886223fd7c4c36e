/*
 * Stand-in for the Weibo SDK's music content (com.sina.weibo.sdk.api.MusicObject), which no package
 * registry serves.
 */
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public String defaultText;
}
