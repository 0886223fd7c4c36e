/*
 * A WebView that passes each scroll change to one optional listener after the base class has
 * handled it.
 */
package com.evrovan.yhgamebox.ui.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewScroll extends WebView {

    public WebViewScroll(Context context) {
        super(context);
    }

    public WebViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // With no callback set, scrolling behaves as in a plain WebView.
        if (scrollCallback != null) {
            scrollCallback.onScrolled(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    /**
     * Only one listener is held at a time. Setting a new one replaces the old, and setting null
     * removes it.
     */
    private OnScrollChangedCallback scrollCallback;

    public OnScrollChangedCallback getScrollCallback() {
        return scrollCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }


    /**
     * Implement in the activity/fragment/view that you want to listen to the webview
     */
    public interface OnScrollChangedCallback {
        /**
         * Receives the new scroll offsets followed by the previous ones, x before y.
         */
        public void onScrolled(int left, int top, int oldLeft, int oldTop);
    }
}
