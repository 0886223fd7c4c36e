package com.evrovan.yhgamebox;

/**
 * 用于配置图片框架的生成
 */
public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
