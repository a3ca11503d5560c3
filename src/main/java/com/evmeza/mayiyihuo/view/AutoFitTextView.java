/*
 * Keeps a single-line TextView's text within its width by lowering the text size. The constructor
 * records the size from the layout as the maximum and 8sp as the minimum. fitText runs again
 * whenever the text or the width changes, and each pass starts from the maximum, so shorter text
 * grows back to full size.
 */
package com.evmeza.mayiyihuo.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One-line TextView that shrinks its text size until the text fits its width. The size given in
 * the layout is the largest it uses.
 */
public class AutoFitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * Scratch paint for measuring, so trial sizes never touch the view's own paint.
     */
    private final Paint mTestPaint = new Paint();

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
        // 8sp converted to pixels on this screen, the same unit getTextSize returns.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        setMaxLines(1);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth is 0 and fitText returns at once. onSizeChanged fits
        // the text once the width is known.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width affects the fit, so changes to the height alone skip the work.
        if (w != oldw) fitText(w);
    }

    private void fitText(int viewWidth) {
        // Also runs from TextView's constructor, before this class has its sizes.
        if (mMaxTextSize <= 0 || viewWidth <= 0) return;
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) return;
        String text = getText().toString();
        mTestPaint.set(getPaint());
        float size = mMaxTextSize;
        mTestPaint.setTextSize(size);
        // Steps down 1px at a time until the text fits or the size reaches the minimum.
        while (size > mMinTextSize && mTestPaint.measureText(text) > available) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // Leaving an unchanged size alone avoids a needless setTextSize call.
        if (size != getTextSize()) {
            // The last step can go below the minimum. Starting at 20.5px with a 16px minimum, the
            // loop stops at 15.5px, and this clamps it to 16px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, mMinTextSize));
        }
    }
}
