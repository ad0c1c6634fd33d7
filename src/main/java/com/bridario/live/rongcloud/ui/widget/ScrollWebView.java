/*
 * A WebView set up with JavaScript, a wide viewport and overview mode; a plain WebViewClient keeps
 * followed links inside the view. Each scroll reports its delta to the callback. It then reports
 * at most one more event: top when t is 0, or end when the content's bottom is within 1 px of the
 * view's bottom.
 */
package com.bridario.live.rongcloud.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for a room's web documents that keeps links inside itself and reports its scrolling,
 * including reaching the top and the end of the page.
 */
public class ScrollWebView extends WebView {
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ScrollWebView(Context context) {
        this(context, null);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient());
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback == null) return;
        mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
        if (t == 0) {
            mOnScrollChangedCallback.onPageTop(l, t, oldl, oldt);
        } else if (getContentHeight() * getScale() - (getHeight() + t) <= 1) {
            mOnScrollChangedCallback.onPageEnd(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);

        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);
    }
}
