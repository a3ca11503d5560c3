package com.evmeza.mayiyihuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its vertical scrolling: reaching the top of the page, reaching the end of
 * the page, or any other scroll.
 */
public class MyWebView extends WebView {

    public interface OnScrollChangeListener {
        /** The bottom of the page is in view. */
        void onPageEnd(int l, int t, int oldl, int oldt);

        /** The page is scrolled to its top. */
        void onPageTop(int l, int t, int oldl, int oldt);

        /** Any other scroll position. */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangeListener mOnScrollChangeListener;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener == null) return;
        // Content height is in CSS pixels; the scale turns it into view pixels.
        float contentHeight = getContentHeight() * getScale();
        if (t <= 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else if (t + getHeight() >= contentHeight) {
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
