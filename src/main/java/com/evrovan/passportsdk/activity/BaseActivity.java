/*
 * Provides a shared shell for the SDK's screens. onCreate installs a base layout and binds its
 * title bar, content slot and toast strip, and the overridden setContentView methods then add each
 * subclass's own layout into that content slot instead of replacing the window. Subclasses fill
 * the title bar through the setTitle* methods after adding their layout. A loading overlay is
 * attached as a separate window through WindowManager by showLoading and removed by hideLoading or
 * onDestroy. showToastMessage fades a text strip in and schedules its fade-out through a Handler
 * message with what == 1.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.passportsdk.util.AnimationUtil;
import com.evrovan.passportsdk.util.ResourceUtil;

/**
 * 基类Activity，所有Activity应该继承此类，以便统一处理覆盖动画、头部标题、加载状态、提示消息。
 */
public class BaseActivity extends Activity {

	private static final String TAG = BaseActivity.class.getSimpleName();

    // 界面区域
    private FrameLayout contentLayout, titleLeftLayout, titleRightLayout;
    private ImageView titleLeftIcon,titleRightIcon;
    private TextView titleLeftText,titleText,titleRightText;
    private RelativeLayout loadingView;
    private RelativeLayout toastLayout;
    private TextView toastText;
    
    // 动画区域
	private AnimationUtil showToastAnimation,hideToastAnimation;
    
    // 加载区域
    private WindowManager windowManager;
    private WindowManager.LayoutParams loadingLayoutParams;

    // 消息区域
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideToastView();
                    break;
            }
        }
    };
    
    /**
     * 获取titleLeft层的图标引用。
     * 
     * @return titleLeft层的图标
     */
    public ImageView getTitleLeftIcon(){
    	return titleLeftIcon;
    }
    
    /**
     * 设置titleLeft层的ImageView按钮。
     * 
     * @param iconId 图标Id对象
     * @param listener 点击监听器
     */
	public void setTitleLeftButton(int iconId,View.OnClickListener listener) {
		// Reveals the left slot and puts the listener on the icon itself, so the clicked view is
		// the icon; subclasses match its id passport_activity_base_title_left_iv in their onClick.
		titleLeftLayout.setVisibility(View.VISIBLE);
		titleLeftIcon.setImageResource(iconId);
		titleLeftIcon.setOnClickListener(listener);
	}

	/**
	 * 设置标题区域的文字，该函数需在继承此类的子类中主动调用。
	 * 
	 * @param titleResource 标题资源
	 */
	public void setTitleText(String titleResource) {
		titleText.setText(titleResource);
	}

	/**
	 * 设置titleRight层的TextView按钮。
	 * 
	 * @param text
	 * @param iconId
	 * @param listener
	 */
	public void setTitleRightButton(String text, int iconId,View.OnClickListener listener) {
		titleRightLayout.setVisibility(View.VISIBLE);
		// iconId becomes the text view's background rather than a separate icon, and the listener
		// sits on the text view, so clicks report the passport_activity_base_title_right_tv id.
		titleRightText.setBackgroundResource(iconId);
		titleRightText.setText(text);
		titleRightText.setOnClickListener(listener);
	}

    /**
     * 显示加载视图对象。
     */
    public synchronized void showLoading() {
        // The loading view is attached to the window manager as its own window, not to the content
        // tree; a null parent means it is not attached, so repeated calls add it only once.
        if (null == loadingView.getParent()) {
            try {
                windowManager.addView(loadingView, loadingLayoutParams);
            } catch (IllegalStateException e) {
                // If the manager still holds the view, it is removed and added again so the
                // overlay ends up shown.
                windowManager.removeView(loadingView);
                windowManager.addView(loadingView, loadingLayoutParams);
            }
        }
    }

    /**
     * 隐藏加载视图对象。
     */
    public synchronized void hideLoading() {
        // Detaches only when attached, and an IllegalStateException from removeView is ignored.
        // Both methods are synchronized on the activity, so a show and a hide from different
        // threads do not interleave their check and add/remove steps.
        if (null != loadingView.getParent()) {
            try {
                windowManager.removeView(loadingView);
            } catch (IllegalStateException e) {
                // do nothing
            }
        }
    }

    /**
     * 显示提示消息框，没有背景遮罩，默认显示时间为3秒。
     * 
     * @param message 提示消息
     */
	public void showToastMessage(final String message) {
		// Posted to the UI thread so callers on other threads can use it; the view and handler
		// work below must run there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				toastText.setText(message);
				showToastView();
				// Earlier pending hide messages are dropped, so the latest message gets its full
				// 3000 ms.
				toastHandler.removeMessages(1);
				// Example: a call at t=0 fades the strip in over 1000 ms; at t=3000 ms the handler
				// starts a 1000 ms fade-out, so the message is gone at about 4000 ms.
				toastHandler.sendEmptyMessageDelayed(1, 3000);
			}
		});
	}

	/**
	 * 结束Activity时，设置向右推出的切换动画。
	 */
	@Override
	public void finish() {
		// The slide-right pair is applied right after super.finish() so it replaces the default
		// closing transition.
		super.finish();
		overridePendingTransition(ResourceUtil.getAnimId(this,"passport_push_right_in"),
				ResourceUtil.getAnimId(this,"passport_push_right_out"));
	}
	
	/**
	 * Activity创建时，设置向左推入的切换动画并初始化控件和动画。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this precedes the base
		// layout below.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// super.setContentView installs the base shell; this class's own overrides only add into
		// contentLayout, which is still null here, so they would ignore the call.
		super.setContentView(ResourceUtil.getLayoutId(this,"passport_activity_base"));

		overridePendingTransition(ResourceUtil.getAnimId(this,"passport_push_left_in"),
				ResourceUtil.getAnimId(this,"passport_push_left_out"));
		
		// Order matters: initViews binds contentLayout before a subclass's onCreate adds its
		// layout, and setAnimationListeners needs the objects that initAnimations creates.
		initViews();
		initAnimations();
		setAnimationListeners();
	}
	
	/**
	 * Activity销毁时，做预置回收处理。
	 */
	@Override
	protected void onDestroy() {
		// Drops a pending fade-out and detaches the overlay window before destruction, so neither
		// outlives the activity.
		toastHandler.removeMessages(1);
		hideLoading();
		super.onDestroy();
	}

	/**
	 * 设置Activity显示的资源布局（底部内容层）。
	 * 
	 * @param layoutResID 布局Id
	 */
	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated without a parent and appended to the content slot; each call adds
		// another child rather than replacing the previous one, and calls made before initViews
		// are ignored.
		if (null != contentLayout) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(layoutResID, null, false);
			contentLayout.addView(contentView);
		}
	}

	/**
	 * 设置Activity显示的视图（底部内容层）。
	 * 
	 * @param contentView 内容视图
	 */
	@Override
	public void setContentView(View contentView) {
		if (null != contentLayout) {
			contentLayout.addView(contentView);
		}
	}

	/**
	 * 设置Activity显示的视图和布局属性（底部内容层）。
	 * 
	 * @param contentView 内容视图
	 * @param layoutParams 布局属性
	 */
	@Override
	public void setContentView(View contentView, ViewGroup.LayoutParams layoutParams) {
		if (null != contentLayout) {
			contentLayout.addView(contentView, layoutParams);
		}
	}
	
	/**
	 * 初始化控件，绑定资源到控件引用。
	 */
	private void initViews() {
		contentLayout = (FrameLayout) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_content"));
		
		// 显示头部标题层和控件
		titleLeftLayout = (FrameLayout) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_title_left"));
		titleLeftIcon = (ImageView) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_title_left_iv"));
		titleLeftText = (TextView) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_title_left_tv"));
		titleRightLayout = (FrameLayout) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_title_right"));
		titleRightIcon = (ImageView) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_title_right_iv"));
		titleRightText = (TextView) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_title_right_tv"));
		titleText = (TextView) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_title_tv"));
		
		// 初始化Toast相关组件
        toastLayout = (RelativeLayout) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_toast"));
        toastText = (TextView) super.findViewById(ResourceUtil.getId(this,"passport_activity_base_toast_tv"));

		// 初始化Loading相关组件
        LayoutInflater layoutInflater = this.getLayoutInflater();
        loadingView = (RelativeLayout) layoutInflater.inflate(ResourceUtil.getLayoutId(this,"passport_view_loading"), null, false);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // A full-screen translucent application window used as the loading overlay;
        // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON is the only flag set.
        loadingLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, PixelFormat.TRANSLUCENT);
	}
	
	/**
	 * 初始化所有动画对象。
	 */
	private void initAnimations(){
		// 显示提示消息。
		showToastAnimation = new AnimationUtil();
		// The show animation runs alpha 0.0 to 1.0 over 1000 ms; the hide animation below is its
		// exact reverse.
		showToastAnimation.setAlpha(0.0F, 1.0F);
		showToastAnimation.setDuration(1000);
		
		// 隐藏提示消息。
		hideToastAnimation = new AnimationUtil();
		hideToastAnimation.setAlpha(1.0F, 0.0F);
		hideToastAnimation.setDuration(1000);
	}
	
	
	/**
	 * 添加各个动画对象的监听接口。
	 */
	private void setAnimationListeners(){
		// 为显示提示控件层添加动画监听。
		showToastAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The strip turns visible when the fade-in starts, so it never appears at full
				// opacity before the animation.
				BaseActivity.this.toastLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		// 为隐藏提示控件层添加动画监听。
		hideToastAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE keeps the strip's space in the layout; it is hidden
				// only after the 1000 ms fade-out completes.
				BaseActivity.this.toastLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * 执行显示提示动画。
	 */
	private void showToastView(){
		// startAnimation replaces any running animation, so a new message cuts off a fade that is
		// still in progress.
		toastLayout.setAnimation(showToastAnimation);
		toastLayout.startAnimation(showToastAnimation);
	}
	
	/**
	 * 执行隐藏提示动画。
	 */
	private void hideToastView(){
		toastLayout.setAnimation(hideToastAnimation);
		toastLayout.startAnimation(hideToastAnimation);
	}

}
