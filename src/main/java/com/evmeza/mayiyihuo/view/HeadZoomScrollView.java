/*
 * Stretches a head view while the user drags down from the top of the scroll content, then
 * animates it back. onInterceptTouchEvent takes the gesture from children once a downward drag
 * past the touch slop starts at scroll position 0. onTouchEvent then sets the head's layout height
 * to its rest height plus half the drag. Lifting or cancelling starts a 300 ms ValueAnimator back
 * to the rest height, and a new drag cancels that animation first. Without setZoomView it behaves
 * as a plain ScrollView.
 */
package com.evmeza.mayiyihuo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose head view (set with {@link #setZoomView(View)}) grows taller while the content is
 * pulled down at the top, and shrinks back to its own height when the finger lifts.
 */
public class HeadZoomScrollView extends ScrollView {

    /** Share of the finger's travel that the head view grows by. */
    private static final float ZOOM_RATIO = 0.5f;
    private static final long RESTORE_MS = 300;

    private View mZoomView;
    /**
     * Rest height of the head, captured on the first zoom. 0 means it has not been taken yet.
     */
    private int mZoomViewHeight;
    /**
     * True from startZoom until the finger lifts, the gesture is cancelled, or the finger moves
     * back above the start point.
     */
    private boolean mZooming;
    private float mDownY;
    /**
     * The drag is measured from this Y. It is set to the down position, not to the move that
     * crossed the slop.
     */
    private float mZoomStartY;
    private final int mTouchSlop;
    private ValueAnimator mRestoreAnimator;

    public HeadZoomScrollView(Context context) {
        this(context, null);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Turns off the overscroll glow, so the stretched head is the only feedback at the top.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mZoomView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning true takes the rest of the gesture from the child that got the
                    // down event, so the following moves reach onTouchEvent.
                    if (getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop) {
                        startZoom();
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mZoomView == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The zoom also starts here when no child took the down event, because intercept
                // is then not called for later moves.
                if (!mZooming && getScrollY() == 0 && ev.getY() - mDownY > mTouchSlop) {
                    startZoom();
                }
                if (mZooming) {
                    // For example, with the finger down at y=100 and now at y=300, distance is
                    // (300-100)*0.5 = 100, so a 400px head becomes 500px.
                    float distance = (ev.getY() - mZoomStartY) * ZOOM_RATIO;
                    if (distance < 0) {
                        // Pushed back above the start: hand over to normal scrolling.
                        setZoomHeight(mZoomViewHeight);
                        mZooming = false;
                    } else {
                        setZoomHeight(mZoomViewHeight + (int) distance);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mZooming) {
                    mZooming = false;
                    restore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startZoom() {
        // Stops a restore that is still running, so it does not overwrite the heights the new drag
        // sets.
        if (mRestoreAnimator != null) mRestoreAnimator.cancel();
        // Heights are written through the layout params on every move, so a head without them
        // never zooms.
        if (!mZooming && mZoomView.getLayoutParams() != null) {
            // The view's own height, taken the first time, before any zoom is applied.
            if (mZoomViewHeight == 0) {
                mZoomViewHeight = mZoomView.getHeight();
            }
            // Measured from where the finger went down.
            mZoomStartY = mDownY;
            mZooming = true;
        }
    }

    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams lp = mZoomView.getLayoutParams();
        lp.height = height;
        mZoomView.setLayoutParams(lp);
    }

    private void restore() {
        int from = mZoomView.getLayoutParams().height;
        // Already at or below the rest height, so it snaps back without animating.
        if (from <= mZoomViewHeight) {
            setZoomHeight(mZoomViewHeight);
            return;
        }
        // Animates from the current stretched height to the rest height, writing each frame's
        // value into the layout params.
        mRestoreAnimator = ValueAnimator.ofInt(from, mZoomViewHeight);
        mRestoreAnimator.setDuration(RESTORE_MS);
        mRestoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoomHeight((Integer) animation.getAnimatedValue());
            }
        });
        mRestoreAnimator.start();
    }
}
