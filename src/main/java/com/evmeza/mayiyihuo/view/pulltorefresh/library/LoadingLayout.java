/*
 * Keeps three labels and the last pull state it was given, and sets the upper text to the label of
 * that state. Changing any label re-applies the current state, so the change shows at once.
 * PullToRefreshBase drives it through showState and sets its height. The smaller second line
 * appears only when it is given non-empty text.
 */
package com.evmeza.mayiyihuo.view.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header or footer of a {@link PullToRefreshBase}: a label that follows the pull state and an
 * optional "last updated" line. Its height is set by the pull.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final TextView mHeaderText;
    private final TextView mSubHeaderText;
    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    /**
     * Last state passed to showState; the label setters reuse it to redraw the text.
     */
    private PullToRefreshBase.State mState = PullToRefreshBase.State.RESET;

    LoadingLayout(Context context, CharSequence pullLabel, CharSequence refreshingLabel,
                  CharSequence releaseLabel) {
        super(context);
        mPullLabel = pullLabel;
        mRefreshingLabel = refreshingLabel;
        mReleaseLabel = releaseLabel;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(0xFF666666);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderText.setGravity(Gravity.CENTER);
        // Starts with the pull label, matching the initial RESET state.
        mHeaderText.setText(pullLabel);
        addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSubHeaderText = new TextView(context);
        mSubHeaderText.setTextColor(0xFF999999);
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubHeaderText.setGravity(Gravity.CENTER);
        // Hidden until setLastUpdatedLabel gets non-empty text.
        mSubHeaderText.setVisibility(View.GONE);
        addView(mSubHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the label of the given state. */
    void showState(PullToRefreshBase.State state) {
        mState = state;
        switch (state) {
            case RELEASE_TO_REFRESH:
                mHeaderText.setText(mReleaseLabel);
                break;
            case REFRESHING:
                mHeaderText.setText(mRefreshingLabel);
                break;
            // RESET and PULL_TO_REFRESH both show the pull label.
            default:
                mHeaderText.setText(mPullLabel);
                break;
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // Re-applies the current state. While refreshing, the new pull label is stored, but the
        // text on screen does not change.
        showState(mState);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        showState(mState);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        showState(mState);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubHeaderText.setText(label);
        // Null or empty text hides the line again.
        mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }
}
