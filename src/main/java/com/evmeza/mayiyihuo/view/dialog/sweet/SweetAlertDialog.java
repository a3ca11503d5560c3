/*
 * Builds a centred alert dialog entirely in code. The constructor lays out an optional icon, a
 * title, a message and a row of two buttons inside a rounded white panel, then sizes the window.
 * Setters fill in texts and listeners after construction and return the dialog for chaining. The
 * title, message and cancel button stay hidden until they get non-empty text. Both buttons send
 * clicks to the dialog's own onClick, which tells them apart and either hands the dialog to the
 * matching listener or closes the dialog itself.
 */
package com.evmeza.mayiyihuo.view.dialog.sweet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;

/**
 * Alert dialog with an optional kind icon, a title, a message, a confirm button and an optional
 * cancel button (shown only once a cancel text is set). The setters return the dialog so calls can
 * be chained. The view is built in code.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /** Kind that shows an orange "!" above the title. */
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * Fixed at construction. Only WARNING_TYPE changes the layout; any other value gives a dialog
     * with no icon.
     */
    private final int mAlertType;
    private final TextView mTitleTextView;
    private final TextView mContentTextView;
    private final Button mConfirmButton;
    private final Button mCancelButton;
    /**
     * Null unless set. With no listener the confirm button dismisses the dialog itself; a set
     * listener takes over and must close the dialog if it should close.
     */
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        mAlertType = alertType;
        // Must come before setContentView below, since Dialog rejects window features requested
        // after content is added. It removes the platform title bar so only the built panel shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        // This rounded panel is the visible card; the window background is made transparent later
        // so its corners show.
        root.setBackground(rounded(Color.WHITE));

        // Checked only once, here, so the icon cannot be added or removed after construction.
        if (mAlertType == WARNING_TYPE) {
            TextView icon = new TextView(context);
            icon.setText("!");
            icon.setTextColor(0xFFF8BB86);
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            icon.setTypeface(Typeface.DEFAULT_BOLD);
            icon.setGravity(Gravity.CENTER);
            // An oval with only a stroke draws a ring around the glyph, and the equal 64 by 64 dp
            // size keeps it a circle.
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(dp(3), 0xFFF8BB86);
            icon.setBackground(ring);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(64), dp(64));
            lp.bottomMargin = dp(12);
            root.addView(icon, lp);
        }

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(0xFF333333);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        mTitleTextView.setGravity(Gravity.CENTER);
        // Starts hidden so a dialog without a title leaves no gap; setTitleText shows it.
        mTitleTextView.setVisibility(View.GONE);
        root.addView(mTitleTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentTextView = new TextView(context);
        mContentTextView.setTextColor(0xFF666666);
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mContentTextView.setGravity(Gravity.CENTER);
        mContentTextView.setVisibility(View.GONE);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = dp(10);
        root.addView(mContentTextView, contentLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsLp.topMargin = dp(20);
        root.addView(buttons, buttonsLp);

        // Added before the confirm button, so when shown it sits on the left. While it is GONE it
        // gives up its share of the row and the confirm button fills the whole width.
        mCancelButton = makeButton(context, 0xFFAAAAAA);
        mCancelButton.setVisibility(View.GONE);
        buttons.addView(mCancelButton, buttonParams());

        mConfirmButton = makeButton(context, 0xFFC7201A);
        // Default label from resources; setConfirmText replaces it.
        mConfirmButton.setText(context.getString(R.string.sure));
        buttons.addView(mConfirmButton, buttonParams());

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Without a transparent window background the platform frame would show around the
            // rounded panel.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 85% of the screen width, truncated to whole pixels: on a 1080 px wide
            // screen it is 918 px. Height follows the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleTextView.setText(text);
        // Null or empty text hides the title again instead of leaving a blank line.
        mTitleTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentTextView.setText(text);
        mContentTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        // Unlike the title and cancel button, the confirm button is always visible; empty text
        // just leaves it blank.
        mConfirmButton.setText(text);
        return this;
    }

    /** A non-empty text shows the cancel button; an empty one hides it. */
    public SweetAlertDialog setCancelText(String text) {
        mCancelButton.setText(text);
        mCancelButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so they are told apart by identity.
        if (v == mConfirmButton) {
            if (mConfirmClickListener != null) {
                // The listener gets the dialog and the dialog stays open; closing it is up to the
                // listener.
                mConfirmClickListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v == mCancelButton) {
            if (mCancelClickListener != null) {
                mCancelClickListener.onClick(this);
            } else {
                // Calls cancel rather than dismiss, so a cancel listener set on the Dialog runs
                // the same way it does for the back key.
                cancel();
            }
        }
    }

    private Button makeButton(Context context, int color) {
        Button button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setAllCaps(false);
        button.setBackground(rounded(color));
        button.setOnClickListener(this);
        return button;
    }

    private LinearLayout.LayoutParams buttonParams() {
        // Width 0 with weight 1 splits the row evenly between the visible buttons.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(42), 1f);
        lp.leftMargin = dp(6);
        lp.rightMargin = dp(6);
        return lp;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(6));
        return d;
    }

    /**
     * Converts dp to pixels for the current density, truncating: at density 2.75, dp(6) is 16.5
     * and becomes 16.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
