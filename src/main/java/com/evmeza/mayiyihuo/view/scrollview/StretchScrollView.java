/*
 * Lets a vertical drag at the top or bottom edge move the single content child by translation
 * instead of scrolling it, then animates the child back on release. onInterceptTouchEvent claims
 * the gesture once the finger passes the touch slop towards an edge the view cannot scroll past.
 * onTouchEvent then moves the content by half of each step and hands back to normal scrolling when
 * the content returns to rest. mLastY is shared by both methods, so the first stretched step
 * starts where interception happened.
 */
package com.evmeza.mayiyihuo.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that lets its content be pulled past the top or the bottom (the content follows at
 * half the finger's travel) and springs back when the finger lifts.
 */
public class StretchScrollView extends ScrollView {

    private static final float STRETCH_RATIO = 0.5f;
    private static final long SPRING_BACK_MS = 300;

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    /** How far the content is moved out of place; positive when pulled down. */
    private float mOffset;
    private boolean mStretching;

    public StretchScrollView(Context context) {
        this(context, null);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The platform edge glow is turned off; the stretch takes its place.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Distance is measured from the down point, so small moves add up until they pass
                // the slop.
                if ((dy > mTouchSlop && !canScrollVertically(-1))
                        || (dy < -mTouchSlop && !canScrollVertically(1))) {
                    // Resets the reference point so the first stretched step does not include the
                    // slop distance.
                    mLastY = ev.getY();
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        if (content == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                if (!mStretching && ((dy > 0 && !canScrollVertically(-1))
                        || (dy < 0 && !canScrollVertically(1)))) {
                    mStretching = true;
                    // Stops a running spring-back so it does not fight the finger.
                    content.animate().cancel();
                }
                if (mStretching) {
                    // With mOffset 40 and dy -100 the sum is -10; the sign has flipped, so the
                    // offset is held at 0.
                    float offset = mOffset + dy * STRETCH_RATIO;
                    if (mOffset != 0 && Math.signum(offset) != Math.signum(mOffset)) {
                        // Pushed back past the resting place: normal scrolling takes over.
                        offset = 0;
                    }
                    mOffset = offset;
                    content.setTranslationY(mOffset);
                    if (mOffset == 0) {
                        mStretching = false;
                    }
                    // Consumed so the ScrollView does not also scroll while the content is out of
                    // place.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // mOffset is cleared at once while the content animates back over 300 ms.
                if (mStretching || mOffset != 0) {
                    mStretching = false;
                    mOffset = 0;
                    content.animate().translationY(0).setDuration(SPRING_BACK_MS).start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
