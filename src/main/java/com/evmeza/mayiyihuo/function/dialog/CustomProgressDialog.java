/*
 * Loading dialog that shows a looping frame animation and an optional message. createDialog is the
 * only path that applies the themed style and the layout, so the other methods find their views
 * only on a dialog built that way. The animation starts from onWindowFocusChanged, once the window
 * is shown, rather than from onCreate.
 */
package com.evmeza.mayiyihuo.function.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;

/**
 * @ClassName: CustomProgressDialog
 * @Description: 自定义等待Dialog
 */
public class CustomProgressDialog extends Dialog {
    private Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the window do not close the dialog, so it stays up until code dismisses it
        // or the user cancels it.
        setCanceledOnTouchOutside(false);
    }

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Calling a constructor directly leaves the dialog without a layout, so the image and text
     * lookups below return null and do nothing.
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog customProgressDialog = new CustomProgressDialog(
                context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.customprogressdialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // This runs on focus loss as well as focus gain.
        ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);

        // A dialog without the layout has no image view, so it returns without animating.
        if (imageView == null) {
            return;
        }

        // The layout's image must hold an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();

        animationDrawable.start();
    }

    public CustomProgressDialog setTitile(String strTitle) {
        return this;
    }

    /**
     * The view is looked up on each call, so the dialog must already have its layout (see
     * createDialog). Without it the message is silently dropped, and it still returns this for
     * chaining.
     */
    public CustomProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);


        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }

        return this;
    }
}
