package com.evmeza.mayiyihuo.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling view you can pull: pulling down at its top shows a header and, pulled far enough
 * and let go, calls {@link OnRefreshListener2#onPullDownToRefresh}; pulling up at its end shows a
 * footer and calls {@link OnRefreshListener2#onPullUpToRefresh}. Which pulls are allowed is the
 * {@link Mode} (both by default). The header or footer stays, showing its refreshing text, until
 * {@link #onRefreshComplete()}.
 *
 * @param <T> the view that scrolls, see {@link #getRefreshableView()}
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down at the top only. */
        PULL_FROM_START,
        /** Pull up at the end only. */
        PULL_FROM_END,
        /** Both pulls. */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        /** Nothing pulled. */
        RESET,
        /** Pulled, not yet far enough to refresh on release. */
        PULL_TO_REFRESH,
        /** Pulled far enough: letting go refreshes. */
        RELEASE_TO_REFRESH,
        /** Refreshing until {@link #onRefreshComplete()}. */
        REFRESHING
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        /** Called on every state change; {@code direction} is PULL_FROM_START or PULL_FROM_END. */
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The content moves by half the finger's travel. */
    private static final float FRICTION = 2.0f;
    /** Pull distance, in dp, past which letting go refreshes; also the refreshing height. */
    private static final int TRIGGER_DP = 60;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTriggerHeight;
    private final int mTouchSlop;

    private Mode mMode = Mode.BOTH;
    private State mState = State.RESET;
    /** The pull being made or refreshing: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentDirection = Mode.PULL_FROM_START;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;

    private OnRefreshListener2<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRIGGER_DP,
                context.getResources().getDisplayMetrics());

        mHeaderLayout = new LoadingLayout(context, "下拉刷新", "正在刷新...", "松开刷新");
        mFooterLayout = new LoadingLayout(context, "上拉加载更多", "正在加载...", "松开加载更多");
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Makes the view that scrolls. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is at its top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content is at its end, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The frame that holds the refreshable view (and the empty view, for lists). */
    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            if (mState != State.REFRESHING) {
                setState(State.RESET);
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    /** The texts of both the header and the footer. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The texts of the header ({@code includeStart}) and/or the footer ({@code includeEnd}). */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) proxy.add(mHeaderLayout);
        if (includeEnd) proxy.add(mFooterLayout);
        return proxy;
    }

    /** Ends the refresh: the header or footer closes. */
    public final void onRefreshComplete() {
        if (mState != State.RESET) {
            setState(State.RESET);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfReady(event.getY())) {
                    // This event does not reach onTouchEvent, so it moves the pull here.
                    pullTo(event.getY());
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when nothing inside took the touch (e.g. the empty view).
                mInitialMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged || startDragIfReady(event.getY())) {
                    pullTo(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        setState(State.REFRESHING);
                    } else if (mState != State.REFRESHING) {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return true;
    }

    /** Starts a pull when the finger has moved past the slop in a direction the content allows. */
    private boolean startDragIfReady(float y) {
        if (mState == State.REFRESHING) return false;
        float dy = y - mInitialMotionY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentDirection = Mode.PULL_FROM_START;
            mIsBeingDragged = true;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentDirection = Mode.PULL_FROM_END;
            mIsBeingDragged = true;
        }
        return mIsBeingDragged;
    }

    /** Opens the header or footer by the pull distance and updates the state. */
    private void pullTo(float y) {
        float dy = (y - mInitialMotionY) / FRICTION;
        int distance = Math.max(0, Math.round(mCurrentDirection == Mode.PULL_FROM_START ? dy : -dy));
        setLoadingHeight(mCurrentDirection == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout, distance);
        State newState = distance >= mTriggerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (newState != mState) {
            setState(newState);
        }
    }

    private void setState(State state) {
        mState = state;
        LoadingLayout current = mCurrentDirection == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
        switch (state) {
            case RESET:
                setLoadingHeight(mHeaderLayout, 0);
                setLoadingHeight(mFooterLayout, 0);
                mHeaderLayout.showState(state);
                mFooterLayout.showState(state);
                break;
            case PULL_TO_REFRESH:
            case RELEASE_TO_REFRESH:
                current.showState(state);
                break;
            case REFRESHING:
                setLoadingHeight(current, mTriggerHeight);
                current.showState(state);
                break;
        }
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mCurrentDirection);
        }
        if (state == State.REFRESHING && mOnRefreshListener != null) {
            if (mCurrentDirection == Mode.PULL_FROM_START) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setLoadingHeight(LoadingLayout layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    /** Sets the texts of several loading layouts at once. */
    private static class LoadingLayoutProxy implements ILoadingLayout {
        private final List<LoadingLayout> mLayouts = new ArrayList<LoadingLayout>();

        void add(LoadingLayout layout) {
            mLayouts.add(layout);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : mLayouts) layout.setPullLabel(pullLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : mLayouts) layout.setRefreshingLabel(refreshingLabel);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : mLayouts) layout.setReleaseLabel(releaseLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : mLayouts) layout.setLastUpdatedLabel(label);
        }
    }
}
