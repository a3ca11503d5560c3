package com.evmeza.mayiyihuo.view.snapscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Two full-height pages stacked on top of each other. Pulling up at the end of the top page
 * brings in the bottom page; pulling down at the top of the bottom page goes back to the top
 * page. The pages follow the finger and snap to one page when it lifts.
 */
public class McoySnapPageLayout extends ViewGroup {

    /** One page of the layout. */
    public interface McoySnapPage {
        /** The view shown as this page. */
        View getRootView();

        /** True when the page's content cannot scroll further up. */
        boolean isAtTop();

        /** True when the page's content cannot scroll further down. */
        boolean isAtBottom();
    }

    /** Share of the page height the finger must travel for the other page to be kept. */
    private static final float SNAP_RATIO = 0.15f;

    private McoySnapPage mTopPage;
    private McoySnapPage mBottomPage;
    private int mCurrentPage;
    private boolean mDragging;
    private float mDownY;
    private final int mTouchSlop;

    public McoySnapPageLayout(Context context) {
        this(context, null);
    }

    public McoySnapPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSnapPages(McoySnapPage topPage, McoySnapPage bottomPage) {
        removeAllViews();
        mTopPage = topPage;
        mBottomPage = bottomPage;
        addPage(topPage.getRootView());
        addPage(bottomPage.getRootView());
        mCurrentPage = 0;
        scrollTo(0, 0);
    }

    private void addPage(View page) {
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, width, (i + 1) * height);
        }
        if (changed) {
            scrollTo(0, mCurrentPage * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTopPage == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (shouldStartDrag(ev.getY() - mDownY)) {
                    mDragging = true;
                    followFinger(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTopPage == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && shouldStartDrag(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                if (mDragging) {
                    followFinger(ev.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    float dy = ev.getY() - mDownY;
                    int target = mCurrentPage;
                    if (Math.abs(dy) > getHeight() * SNAP_RATIO) {
                        target = dy < 0 ? 1 : 0;
                    }
                    snapToPage(target);
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) snapToPage(mCurrentPage);
                mDragging = false;
                return true;
        }
        return true;
    }

    /** A pull up at the end of the top page, or down at the top of the bottom page. */
    private boolean shouldStartDrag(float dy) {
        if (mCurrentPage == 0) {
            return dy < -mTouchSlop && mTopPage.isAtBottom();
        }
        return dy > mTouchSlop && mBottomPage.isAtTop();
    }

    private void followFinger(float y) {
        int height = getHeight();
        int scroll = (int) (mCurrentPage * height - (y - mDownY));
        scrollTo(0, Math.max(0, Math.min(height, scroll)));
    }

    private void snapToPage(int page) {
        mCurrentPage = page;
        scrollTo(0, page * getHeight());
    }

    /**
     * Whether {@code view} or any visible view inside it can still scroll in {@code direction}
     * (negative: up, positive: down).
     */
    static boolean canScrollVertically(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof WebView) {
            // A WebView's scroll position is its own scrollY over the page's scaled height.
            WebView web = (WebView) view;
            if (direction < 0) return web.getScrollY() > 0;
            @SuppressWarnings("deprecation")
            float contentHeight = web.getContentHeight() * web.getScale();
            return web.getScrollY() + web.getHeight() < (int) contentHeight;
        }
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollVertically(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }
}
