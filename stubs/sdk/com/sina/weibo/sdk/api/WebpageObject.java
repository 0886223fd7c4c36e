/*
 * Stand-in for the Weibo SDK's web-page content (com.sina.weibo.sdk.api.WebpageObject), which no
 * package registry serves.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
