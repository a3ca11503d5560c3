/*
 * Adapts PullToRefreshBase to a ListView. It creates the list, places an optional empty view over
 * it in the same frame, and answers the base class's two questions: is the list scrolled fully to
 * its top, and is it scrolled fully to its end? With no adapter, or an empty one, both answers are
 * true, so either pull can start on an empty list.
 */
package com.evmeza.mayiyihuo.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * {@link PullToRefreshBase} over a ListView: pulls at the first row's top or the last row's
 * bottom. An empty view set with {@link #setEmptyView(View)} takes the list's place while the
 * adapter has no rows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Shows {@code emptyView} in the list's place while the adapter is empty. */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (emptyView != null) {
            // A view can have only one parent, so it is detached from any earlier one before being
            // added to the frame, where it lies over the list.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // ListView switches between the list and this view as the adapter becomes empty or not;
        // null clears the link.
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) return true;
        // Any first visible position above 0 means rows are scrolled off the top.
        if (list.getFirstVisiblePosition() > 0) return false;
        View first = list.getChildAt(0);
        // The first row must sit at or below the top padding: with padding 0 and a top of -5, the
        // list is still scrolled by 5 px.
        return first == null || first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) return true;
        // The adapter has rows but none are laid out yet, so the end cannot be checked.
        if (list.getChildCount() == 0) return false;
        // For 20 rows the last position is 19. If 17 is the last visible position, rows remain
        // below and the pull cannot start.
        if (list.getLastVisiblePosition() < adapter.getCount() - 1) return false;
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last row's bottom must lie within the bottom padding, so the row is fully shown.
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
