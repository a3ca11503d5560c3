/*
 * Shows one title view per page of a ViewPager's adapter in a horizontally scrolling row and
 * paints an indicator bar and an underline beneath them. setViewPager must come first: it stores
 * the pager, registers PageListener and builds the tabs, and before it a rebuild does nothing.
 * PageListener writes mCurrentPosition and mCurrentPositionOffset from the pager's callbacks, and
 * onDraw reads them to place the indicator. Each callback is then passed on to the optional
 * delegate. A tab's index in mTabsContainer equals its page position, and styling, scrolling and
 * drawing all rely on that.
 */
package com.evmeza.mayiyihuo.view.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of page titles over a ViewPager. The current page's title is marked by an indicator bar that
 * follows the pager while it scrolls; a thin underline runs along the whole strip. Tapping a title
 * selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; it holds only the TextViews made by addTab, which
     * updateTabStyles relies on when it casts each child.
     */
    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * Page at the left of the pager's viewport while scrolling; mCurrentPositionOffset is the
     * fraction, from 0 up to below 1, moved towards the next page.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private int mIndicatorColor = 0xFFC7201A;
    private int mUnderlineColor = 0x1A000000;
    private int mTextColor = 0xFF333333;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private boolean mShouldExpand;
    private final int mTabPadding;
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the strip's width when the tabs are narrower, so weighted
        // tabs in expand mode have room and the underline spans the whole strip.
        setFillViewport(true);
        // The indicator and underline are painted in this view's own onDraw, so drawing must stay
        // enabled for it.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);
        // Sizes are dp converted to pixels and truncated; at density 2.625 the indicator is 7px,
        // the underline 2px and the tab padding 42px.
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) (1 * density);
        mTabPadding = (int) (16 * density);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Added rather than set, so listeners the pager already has keep working.
        pager.addOnPageChangeListener(new PageListener());
        // Read before the tabs are built, so updateTabStyles marks the right tab as selected.
        mCurrentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Only one delegate is kept; it receives each callback after the strip has updated itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        // Restyles the existing tabs; tabs built later get the color because notifyDataSetChanged
        // ends with updateTabStyles.
        updateTabStyles();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Layout params are chosen only in addTab, so the tabs must be rebuilt for the change to
        // show.
        notifyDataSetChanged();
    }

    /** Height of the indicator bar in pixels. */
    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    /** Height of the underline in pixels. */
    public void setUnderlineHeight(int underlineHeightPx) {
        mUnderlineHeight = underlineHeightPx;
        invalidate();
    }

    /** Rebuilds one title view per page of the pager's adapter. */
    private void notifyDataSetChanged() {
        if (mPager == null) return;
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A page without a title shows its 1-based number, so page 0 reads "1".
            addTab(i, title == null ? String.valueOf(i + 1) : title);
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the item makes the pager call onPageSelected, which restyles the tabs
                // and scrolls this one into view.
                mPager.setCurrentItem(position);
            }
        });
        // Expanded tabs get width 0 and weight 1, so they share the container width equally;
        // otherwise each wraps its text plus 16dp of side padding.
        LinearLayout.LayoutParams lp = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tab.setPadding(mShouldExpand ? 0 : mTabPadding, 0, mShouldExpand ? 0 : mTabPadding, 0);
        // Inserting at position keeps child index equal to page index.
        mTabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(mTextColor);
            // The selected state lets a state-based background or text color mark the current
            // page.
            tab.setSelected(i == mCurrentPosition);
        }
    }

    private void scrollToChild(int position) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) return;
        // Centres the tab: strip width 1080, tab left 900 and tab width 200 give 900 - 440 = 460;
        // a negative target near the start is raised to 0.
        int target = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = mTabsContainer.getChildCount();
        // Skipped in the layout editor's preview and while there are no tabs.
        if (isInEditMode() || tabCount == 0) return;
        int height = getHeight();

        // Indicator under the current tab, moved towards the next tab while the pager scrolls.
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current != null) {
            float left = current.getLeft();
            float right = current.getRight();
            // Null on the last page, so there the indicator stays on the current tab.
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            if (mCurrentPositionOffset > 0f && next != null) {
                // Linear blend between the two tabs: offset 0.25 with lefts 0 and 200 gives 50.
                left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
                right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
            }
            mRectPaint.setColor(mIndicatorColor);
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);
        }

        // Drawn after the indicator, so the underline covers the indicator's bottom pixels where
        // they overlap.
        mRectPaint.setColor(mUnderlineColor);
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only the indicator follows scrolling; the selected tab's style changes in
            // onPageSelected.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            // Puts the indicator fully on the new tab; later scroll callbacks may move it again
            // while the pager settles.
            mCurrentPositionOffset = 0f;
            updateTabStyles();
            scrollToChild(position);
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager stops, any leftover fraction is cleared so the indicator rests on a
            // single tab.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mCurrentPositionOffset = 0f;
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
